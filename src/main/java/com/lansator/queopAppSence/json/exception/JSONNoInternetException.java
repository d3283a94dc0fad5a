package com.lansator.queopAppSence.json.exception;

/** El dispositivo no tiene conexión a internet. */
public class JSONNoInternetException extends JSONClientException {

	public JSONNoInternetException(String mensaje) {
		super(mensaje);
	}
}
