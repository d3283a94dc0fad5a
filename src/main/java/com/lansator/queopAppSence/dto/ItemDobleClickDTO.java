package com.lansator.queopAppSence.dto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ItemDobleClickDTO {

	private int tipo;
	/** Base64 PNG. */
	private String imagen;
	private String texto;
	private int ie;
	private transient Bitmap bitmap;

	public int getTipo() {
		return tipo;
	}

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
		this.bitmap = null;
	}

	public String getTexto() {
		return texto;
	}

	public int getIe() {
		return ie;
	}

	/** The image decoded from Base64, decoded once on first use; null when there is no image. */
	public Bitmap getBitmap() {
		if (bitmap == null && imagen != null) {
			byte[] datos = Base64.decode(imagen, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length);
		}
		return bitmap;
	}
}
