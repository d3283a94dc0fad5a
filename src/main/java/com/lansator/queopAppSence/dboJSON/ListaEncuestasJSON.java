/*
 * Fetches the surveys assigned to an instance id by sending {"idInstancia": n} under the path
 * "encuestas" and parsing the reply as a list of ListadoEncuestasDTO. Failures become
 * ListarEncuestasJSONException with a ServidorJSON.mensaje text.
 */
package com.lansator.queopAppSence.dboJSON;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.dboJSON.exception.ListarEncuestasJSONException;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

import java.util.ArrayList;

public class ListaEncuestasJSON {

	/** Encuestas asignadas a la instancia en el servidor. */
	public static ArrayList<ListadoEncuestasDTO> getEncuestasByIdentificador(int idInstancia, Context context) throws ListarEncuestasJSONException {
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("idInstancia", idInstancia);
		try {
			String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "encuestas", cuerpo.toString(), context);
			// The TypeToken subclass keeps the element type, so Gson builds ListadoEncuestasDTO
			// objects rather than maps. The reply must be a JSON array; anything else fails the
			// parse as a JsonParseException.
			return new Gson().fromJson(respuesta, new TypeToken<ArrayList<ListadoEncuestasDTO>>() {}.getType());
		} catch (JSONClientException | JsonParseException e) {
			throw new ListarEncuestasJSONException(ServidorJSON.mensaje(e));
		}
	}
}
