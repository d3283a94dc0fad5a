/*
 * Shows the contact screen and the logo in opposite directions, so one is visible whenever the
 * other is hidden.
 */
package com.lansator.queopAppSence.adapter;

import android.view.View;

import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Contact data screen (open questions). It has no flag; while it is shown the logo is hidden.
 */
public class PreguntaAbiertaAdapter implements LayoutEncuestaAdapterInterface {
	private View layoutCointainer;
	private View linearLogo;
	
	public PreguntaAbiertaAdapter(View layout, View linearLogo) {
		this.layoutCointainer = layout;
		this.linearLogo = linearLogo;
	}
	
	@Override
	public void mostrar() {
		layoutCointainer.setVisibility(View.VISIBLE);
		// mostrar and ocultar each set both views, so the logo's state depends only on the last
		// call.
		linearLogo.setVisibility(View.GONE);
	}

	@Override
	public void ocultar() {
		layoutCointainer.setVisibility(View.GONE);
		linearLogo.setVisibility(View.VISIBLE);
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
