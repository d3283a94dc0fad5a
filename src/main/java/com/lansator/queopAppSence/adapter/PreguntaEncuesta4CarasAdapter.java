package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Four-face question (survey type 1). Both happy faces vote opcionAlegre and both sad faces
 * opcionTriste, so the vote cannot tell which face was pressed: the vote listener has already
 * drawn the pressed face, and votar only sets the flag (opcionAlegre green, opcionTriste red).
 */
public class PreguntaEncuesta4CarasAdapter implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;

	public PreguntaEncuesta4CarasAdapter(View layout, ImageView flag, Context context) {
		this.layoutCointainer = layout;
		this.flag = flag;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		// -1 leaves the flag unchanged.
		if (tipoOpcion == -1) return;
		
		if (tipoOpcion == Constantes.opcionAlegre) {
			flag.setImageResource(R.drawable.flag_verde);
		} else {
			flag.setImageResource(R.drawable.flag_rojo);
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
