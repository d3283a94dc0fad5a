/*
 * Checks credentials against the server. The LoginDTO is sent as Gson JSON under "login" and the
 * reply is parsed into LoginRespDTO. A not-found reply becomes the wrong-credentials message, and
 * other failures get ServidorJSON.mensaje texts.
 */
package com.lansator.queopAppSence.dboJSON;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.LoginDTO;
import com.lansator.queopAppSence.dto.LoginRespDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;
import com.lansator.queopAppSence.json.exception.JSONNotFoundException;

public class LoginJSON {

	/** Valida las credenciales en el servidor; una respuesta distinta de 200 es usuario o clave incorrectos. */
	public static LoginRespDTO login(LoginDTO login, Context context) throws LoginJSONException {
		Gson gson = new Gson();
		try {
			String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "login", gson.toJson(login), context);
			return gson.fromJson(respuesta, LoginRespDTO.class);
		} catch (JSONNotFoundException e) {
			Log.w("SERVIDOR", e.getMessage());
			throw new LoginJSONException("Usuario o contraseña incorrectos");
		} catch (JSONClientException | JsonParseException e) {
			throw new LoginJSONException(ServidorJSON.mensaje(e));
		}
	}
}
