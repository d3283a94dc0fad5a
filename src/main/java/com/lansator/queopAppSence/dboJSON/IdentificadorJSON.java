package com.lansator.queopAppSence.dboJSON;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

public class IdentificadorJSON {

	/**
	 * Registra el dispositivo (ANDROID_ID) en el servidor y devuelve su identificador. Sin excepción
	 * propia: el único llamador captura Exception y muestra su propio mensaje.
	 */
	public static String getNewIdentificador(Context context, String androidId) throws JSONClientException {
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("androidId", androidId);
		String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "identificador", cuerpo.toString(), context);
		return JsonParser.parseString(respuesta).getAsJsonObject().get("identificador").getAsString();
	}
}
