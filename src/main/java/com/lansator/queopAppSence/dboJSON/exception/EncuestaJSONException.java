package com.lansator.queopAppSence.dboJSON.exception;

/** No se pudo obtener una encuesta (o su configuración o versión) del servidor. getMessage() se muestra tal cual al usuario. */
public class EncuestaJSONException extends Exception {

	public EncuestaJSONException(String mensaje) {
		super(mensaje);
	}
}
