package com.lansator.queopAppSence.dboJSON.exception;

/** El servidor no aceptó la llamada (login o alarma). getMessage() se muestra tal cual al usuario. */
public class LoginJSONException extends Exception {

	public LoginJSONException(String mensaje) {
		super(mensaje);
	}
}
