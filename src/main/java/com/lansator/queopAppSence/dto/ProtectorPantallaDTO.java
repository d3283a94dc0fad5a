package com.lansator.queopAppSence.dto;

/**
 * Screen-saver settings. The key starts as "" and the screen saver as inactive until a login sets them.
 */
public class ProtectorPantallaDTO {

	private String clave = "";
	private boolean protectorActivo;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public boolean isProtectorActivo() {
		return protectorActivo;
	}

	public void setProtectorActivo(boolean protectorActivo) {
		this.protectorActivo = protectorActivo;
	}
}
