/*
 * Drives a five-star rating question. votar repaints the star buttons inside the container and
 * sets the flag image to a colour for the chosen rating. mostrar and ocultar toggle the container
 * and enlarge or restore the flag along with it. isPreguntaEncuesta returns true, marking this as
 * a question screen.
 */
package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

public class PreguntaEncuesta5EstrellasAdapter implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;
	private Context context;

	public PreguntaEncuesta5EstrellasAdapter(View layout, ImageView flag, Context context) {
		this.layoutCointainer = layout;
		this.flag = flag;
		this.context = context;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		((Session)context.getApplicationContext()).getEncuestaActual();
		final Button estrella1 = (Button) layoutCointainer.findViewById(R.id.estrella1);
		final Button estrella2 = (Button) layoutCointainer.findViewById(R.id.estrella2);
		final Button estrella3 = (Button) layoutCointainer.findViewById(R.id.estrella3);
		final Button estrella4 = (Button) layoutCointainer.findViewById(R.id.estrella4);
		final Button estrella5 = (Button) layoutCointainer.findViewById(R.id.estrella5);
		Button[] estrellas = new Button[]{estrella1,estrella2,estrella3,estrella4,estrella5} ;
		
		// Stars fill cumulatively: every star whose index is below tipoOpcion gets the selected
		// drawable. So tipoOpcion 3 selects stars 1-3 and clears 4-5, and -1 or 0 clears all five.
		for(int i = 0;i<estrellas.length;i++){
			if(i<tipoOpcion){
				estrellas[i].setBackgroundResource(R.drawable.star_sel);
			}else{
				estrellas[i].setBackgroundResource(R.drawable.star);
			}
		}
		// -1 only resets the stars and leaves the flag as it was. Values such as 0 or above 5
		// match no branch, so they also leave the flag unchanged.
		if(tipoOpcion == -1){
			return;
		}else if(tipoOpcion == 4 || tipoOpcion == 5){
			flag.setImageResource(R.drawable.flag_verde);
		}else if(tipoOpcion == 3){
			flag.setImageResource(R.drawable.flag_amarillo);
		}else if(tipoOpcion == 1 || tipoOpcion == 2){
			flag.setImageResource(R.drawable.flag_rojo);
		}
	}
	

	@Override
	public void mostrar() {
		// The flag is doubled while this question shows and ocultar sets it back to 1, so a hidden
		// question leaves the flag at normal size.
		flag.setScaleX(2);
		flag.setScaleY(2);
		layoutCointainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void ocultar() {
		flag.setScaleX(1);
		flag.setScaleY(1);
		layoutCointainer.setVisibility(View.GONE);
	}

	@Override
	public View getLayout() {
		return layoutCointainer;
	}

	@Override
	public boolean isPreguntaEncuesta() {
		return true;
	}

}
