/*
 * Runs the survey requests to the server: the configuration check, the full download by hash and
 * the version lookup. Each one builds a JsonObject body, passes it to JSONClient.readJSON with its
 * own path and reads the reply with Gson. Transport failures and malformed replies both become
 * EncuestaJSONException. ServidorJSON.mensaje picks its message by exception type, for example "El
 * servidor no respondió a tiempo" for a JSONTimeoutException.
 */
package com.lansator.queopAppSence.dboJSON;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.dboJSON.exception.EncuestaJSONException;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.VersionEncuestaDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

public class EncuestaJSON {

	/**
	 * true cuando no hay encuesta guardada (null) o el servidor informa que su configuración cambió,
	 * es decir, cuando hay que descargarla de nuevo.
	 */
	public static boolean checkConfiguracionEncuesta(EncuestaDTO encuesta, int idInstancia, Context context) throws EncuestaJSONException {
		// A missing stored survey needs no server round trip; returning true sends the caller
		// straight to a download.
		if (encuesta == null)
			return true;
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("idEncuesta", encuesta.getIdEncuesta());
		cuerpo.addProperty("idInstancia", idInstancia);
		// The survey id, the instance id and the stored version make up the whole request, and the
		// decision is left to the reply's "cambia" member.
		cuerpo.addProperty("version", encuesta.getVersion());
		try {
			String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "encuesta/configuracion", cuerpo.toString(), context);
			// The reply must be a JSON object with a boolean member "cambia". Malformed JSON
			// raises JsonParseException, which the catch turns into "La respuesta del servidor no
			// es válida".
			return JsonParser.parseString(respuesta).getAsJsonObject().get("cambia").getAsBoolean();
		} catch (JSONClientException | JsonParseException e) {
			throw new EncuestaJSONException(ServidorJSON.mensaje(e));
		}
	}

	/** Descarga la encuesta completa del hash. */
	public static EncuestaDTO getEncuesta(String hash, Context context) throws EncuestaJSONException {
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("hash", hash);
		try {
			String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "encuesta", cuerpo.toString(), context);
			return new Gson().fromJson(respuesta, EncuestaDTO.class);
		} catch (JSONClientException | JsonParseException e) {
			throw new EncuestaJSONException(ServidorJSON.mensaje(e));
		}
	}

	/** Versión de la encuesta en el servidor. */
	public static VersionEncuestaDTO getVersionEncuestaById(int idEncuesta, Context context) throws EncuestaJSONException {
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("idEncuesta", idEncuesta);
		try {
			String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "encuesta/version", cuerpo.toString(), context);
			return new Gson().fromJson(respuesta, VersionEncuestaDTO.class);
		} catch (JSONClientException | JsonParseException e) {
			throw new EncuestaJSONException(ServidorJSON.mensaje(e));
		}
	}
}
