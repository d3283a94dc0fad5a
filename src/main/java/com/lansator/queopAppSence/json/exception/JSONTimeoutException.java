package com.lansator.queopAppSence.json.exception;

/** El servidor no respondió dentro del tiempo límite. */
public class JSONTimeoutException extends JSONClientException {

	public JSONTimeoutException(String mensaje) {
		super(mensaje);
	}
}
