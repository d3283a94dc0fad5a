package com.lansator.queopAppSence.json.exception;

/** No se pudo conectar con el servidor. */
public class JSONNoRouteToHostException extends JSONClientException {

	public JSONNoRouteToHostException(String mensaje) {
		super(mensaje);
	}
}
