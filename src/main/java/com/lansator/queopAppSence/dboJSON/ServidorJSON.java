package com.lansator.queopAppSence.dboJSON;

import android.util.Log;

import com.lansator.queopAppSence.json.exception.JSONNoInternetException;
import com.lansator.queopAppSence.json.exception.JSONNoRouteToHostException;
import com.lansator.queopAppSence.json.exception.JSONNotFoundException;
import com.lansator.queopAppSence.json.exception.JSONTimeoutException;

/** Mensajes para el usuario de las fallas de una llamada al servidor. */
class ServidorJSON {

	static final String sinInternet = "No hay conexión a internet";
	static final String sinServidor = "No se pudo contactar al servidor";
	static final String sinRespuesta = "El servidor no respondió a tiempo";
	static final String rechazada = "El servidor rechazó la solicitud";
	static final String respuestaInvalida = "La respuesta del servidor no es válida";

	/** e es una excepción de JSONClient o un error de Gson al leer la respuesta. */
	static String mensaje(Exception e) {
		Log.w("SERVIDOR", String.valueOf(e));
		if (e instanceof JSONNoInternetException)
			return sinInternet;
		if (e instanceof JSONTimeoutException)
			return sinRespuesta;
		if (e instanceof JSONNoRouteToHostException)
			return sinServidor;
		if (e instanceof JSONNotFoundException)
			return rechazada;
		return respuestaInvalida;
	}
}
