package com.lansator.queopAppSence.adapter;

import android.view.View;

import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Plain screen layout (welcome, double click, NPS, farewell...). It has no flag and only switches
 * its container's visibility.
 */
public class BasicLayoutEncuestaAdapter implements LayoutEncuestaAdapterInterface {
	private View layoutCointainer;
	
	public BasicLayoutEncuestaAdapter(View layout) {
		this.layoutCointainer = layout;
	}
	
	@Override
	public void mostrar() {
		layoutCointainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void ocultar() {
		layoutCointainer.setVisibility(View.GONE);
	}

	@Override
	public View getLayout() {
		return layoutCointainer;
	}

	@Override
	public boolean isPreguntaEncuesta() {
		// Returns false, unlike the face and star adapters.
		return false;
	}

	/**
	 * Intentionally empty; votes draw nothing here.
	 */
	@Override
	public void votar(int tipoOpcion) {
	}
}
