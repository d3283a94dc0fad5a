package com.lansator.queopAppSence.dboJSON.exception;

/** No se pudo obtener el listado de encuestas del servidor. getMessage() se muestra tal cual al usuario. */
public class ListarEncuestasJSONException extends Exception {

	public ListarEncuestasJSONException(String mensaje) {
		super(mensaje);
	}
}
