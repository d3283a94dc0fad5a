/*
 * Plain holder of a user, a password and a Calendar closing date. getFechaCierre returns the
 * stored Calendar itself, so changing that Calendar changes this object.
 */
package com.lansator.queopAppSence.dto;

import java.util.Calendar;

public class LogDTO {

	private String usuario;
	private String pass;
	private Calendar fechaCierre;

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public Calendar getFechaCierre() {
		return fechaCierre;
	}

	public void setFechaCierre(Calendar fechaCierre) {
		this.fechaCierre = fechaCierre;
	}
}
