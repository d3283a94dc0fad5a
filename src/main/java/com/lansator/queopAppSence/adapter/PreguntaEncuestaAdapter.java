/*
 * Drives a three-face question whose icon set is chosen by the current survey's getTipoIconos,
 * read from the Session application object on each vote. votar first paints all three faces
 * unselected, then highlights the chosen one and sets the flag to green, yellow or red. mostrar
 * and ocultar toggle the container and scale the flag up while it shows and back down when hidden.
 */
package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

public class PreguntaEncuestaAdapter implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;
	private Context context;

	public PreguntaEncuestaAdapter(View layout, ImageView flag, Context context) {
		this.layoutCointainer = layout;
		this.flag = flag;
		this.context = context;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		EncuestaDTO encuesta = ((Session) this.context.getApplicationContext()).getEncuestaActual();
		final Button caritaAlegre = (Button)layoutCointainer.findViewById(R.id.caritaAlegre);
		final Button caritaNormal = (Button)layoutCointainer.findViewById(R.id.caritaNormal);
		final Button caritaTriste = (Button)layoutCointainer.findViewById(R.id.caritaTriste);

		// Only icon types 1 and 2 are handled; any other value leaves the buttons and the flag
		// untouched.
		if(encuesta.getTipoIconos() == 1){
			caritaAlegre.setBackgroundResource(R.drawable.face_bien);
			caritaNormal.setBackgroundResource(R.drawable.face_reg);
			caritaTriste.setBackgroundResource(R.drawable.face_mal);
			
			// Because the faces are reset before this check, -1 clears any previous highlight
			// without changing the flag colour.
			if (tipoOpcion == -1) return;
			
			if (tipoOpcion == Constantes.opcionAlegre) {
				caritaAlegre.setBackgroundResource(R.drawable.face_bien_sel);
				flag.setImageResource(R.drawable.flag_verde);
			} else if (tipoOpcion == Constantes.opcionNormal) {
				caritaNormal.setBackgroundResource(R.drawable.face_reg_sel);
				flag.setImageResource(R.drawable.flag_amarillo);
			} else {
				caritaTriste.setBackgroundResource(R.drawable.face_mal_sel);
				flag.setImageResource(R.drawable.flag_rojo);
			}
		}else if(encuesta.getTipoIconos() == 2){
			
			// Same flow as type 1 with the v2 drawables, so both branches must be kept in step
			// when an option or colour changes.
			caritaAlegre.setBackgroundResource(R.drawable.face_bien_v2);
			caritaNormal.setBackgroundResource(R.drawable.face_reg_v2);
			caritaTriste.setBackgroundResource(R.drawable.face_mal_v2);
			
			if (tipoOpcion == -1) return;
			
			if (tipoOpcion == Constantes.opcionAlegre) {
				caritaAlegre.setBackgroundResource(R.drawable.face_bien_sel_v2);
				flag.setImageResource(R.drawable.flag_verde);
			} else if (tipoOpcion == Constantes.opcionNormal) {
				caritaNormal.setBackgroundResource(R.drawable.face_reg_sel_v2);
				flag.setImageResource(R.drawable.flag_amarillo);
			} else {
				caritaTriste.setBackgroundResource(R.drawable.face_mal_sel_v2);
				flag.setImageResource(R.drawable.flag_rojo);
			}
		}
	}
	
	@Override
	public void mostrar() {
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
