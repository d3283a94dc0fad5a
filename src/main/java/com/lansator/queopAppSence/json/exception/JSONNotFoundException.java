package com.lansator.queopAppSence.json.exception;

/** El servidor respondió con un status distinto de 200; el mensaje lleva el status y el cuerpo. */
public class JSONNotFoundException extends JSONClientException {

	public JSONNotFoundException(String mensaje) {
		super(mensaje);
	}
}
