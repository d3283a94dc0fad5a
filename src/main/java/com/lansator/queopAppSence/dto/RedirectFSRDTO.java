/*
 * Redirect entry of EncuestaDTO.redirFSR, with the JSON members id_boton, url and token.
 */
package com.lansator.queopAppSence.dto;

public class RedirectFSRDTO implements Cloneable {

	private int id_boton;
	private String url;
	private String token;

	public int getId_boton() {
		return id_boton;
	}

	public String getUrl() {
		return url;
	}

	public String getToken() {
		return token;
	}

	/** Shallow copy. */
	@Override
	public RedirectFSRDTO clone() {
		// The fields are an int and two immutable Strings, so the shallow copy shares nothing
		// mutable. The catch cannot run, because the class implements Cloneable.
		try {
			return (RedirectFSRDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
