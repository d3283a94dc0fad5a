/*
 * Mailbox item whose Base64 image is turned into a Bitmap on demand and cached; setImagen drops
 * the cache.
 */
package com.lansator.queopAppSence.dto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ItemBuzonDTO {

	/** Base64 PNG. */
	private String imagen;
	private String nomTipo;
	private String tipoIngles;
	private String tipoPortugues;
	private int idTipo;
	private int categoria;
	/**
	 * Marking the field transient keeps the Bitmap out of Gson, which neither writes nor fills it.
	 */
	private transient Bitmap bitmap;

	public String getImagen() {
		return imagen;
	}

	public void setImagen(String imagen) {
		this.imagen = imagen;
		this.bitmap = null;
	}

	public String getNomTipo() {
		return nomTipo;
	}

	public String getTipoIngles() {
		return tipoIngles;
	}

	public String getTipoPortugues() {
		return tipoPortugues;
	}

	public int getIdTipo() {
		return idTipo;
	}

	public int getCategoria() {
		return categoria;
	}

	/** The image decoded from Base64, decoded once on first use; null when there is no image. */
	public Bitmap getBitmap() {
		if (bitmap == null && imagen != null) {
			byte[] datos = Base64.decode(imagen, Base64.DEFAULT);
			// decodeByteArray returns null for bytes that are not an image, which leaves the cache
			// empty, so each later call decodes again. Malformed Base64 makes Base64.decode throw
			// IllegalArgumentException.
			bitmap = BitmapFactory.decodeByteArray(datos, 0, datos.length);
		}
		return bitmap;
	}
}
