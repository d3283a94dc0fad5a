package com.lansator.queopAppSence.adapter;

import android.view.View;
import android.widget.EditText;

import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Comment form. Like BasicLayoutEncuestaAdapter it has no flag; on leaving it also drops the focus
 * of the comment box, so the focus listener of the box shows the logo again.
 */
public class DejarComentarioAdapter implements LayoutEncuestaAdapterInterface {
	private View layoutCointainer;
	private EditText txtComentario;
	
	public DejarComentarioAdapter(View layout, EditText txtComentario) {
		this.layoutCointainer = layout;
		this.txtComentario = txtComentario;
	}
	
	@Override
	public void mostrar() {
		layoutCointainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void ocultar() {
		txtComentario.clearFocus();
		layoutCointainer.setVisibility(View.GONE);
	}

	@Override
	public View getLayout() {
		return layoutCointainer;
	}

	@Override
	public boolean isPreguntaEncuesta() {
		return false;
	}

	@Override
	public void votar(int tipoOpcion) {
	}
}
