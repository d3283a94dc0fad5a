package com.lansator.queopAppSence.json.exception;

/** Falla de una llamada de JSONClient; base de las demás excepciones de este paquete. */
public class JSONClientException extends Exception {

	public JSONClientException(String mensaje) {
		super(mensaje);
	}
}
