package com.lansator.queopAppSence.helper;

import android.graphics.Bitmap;

public class ImageResize {

	/** Escala la imagen para que quepa en maxWidth x maxHeight sin deformarla. */
	public static Bitmap redimensionarImagenAspecto(Bitmap imagen, float maxWidth, float maxHeight) {
		float escala = Math.min(maxWidth / imagen.getWidth(), maxHeight / imagen.getHeight());
		int ancho = Math.max(1, Math.round(imagen.getWidth() * escala));
		int alto = Math.max(1, Math.round(imagen.getHeight() * escala));
		return Bitmap.createScaledBitmap(imagen, ancho, alto, true);
	}
}
