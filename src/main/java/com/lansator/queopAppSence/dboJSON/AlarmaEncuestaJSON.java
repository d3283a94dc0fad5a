/*
 * Sends one AlarmaDTO to the server as Gson JSON under the path "alarma" through
 * JSONClient.readJSON. Any JSONClientException becomes a LoginJSONException whose message
 * ServidorJSON.mensaje picks, such as "No hay conexión a internet".
 */
package com.lansator.queopAppSence.dboJSON;

import android.content.Context;

import com.google.gson.Gson;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.AlarmaDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

public class AlarmaEncuestaJSON {

	/** Sube la alarma de la asignación. LoginJSONException porque es la que capturan los llamadores. */
	public static void alarmaEncuesta(AlarmaDTO alarma, Context context) throws LoginJSONException {
		try {
			// Whatever readJSON returns is discarded; success means only that no exception was
			// thrown.
			new JSONClient().readJSON(Constantes.urlServidor, "alarma", new Gson().toJson(alarma), context);
		} catch (JSONClientException e) {
			throw new LoginJSONException(ServidorJSON.mensaje(e));
		}
	}
}
