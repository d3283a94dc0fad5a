package com.lansator.queopAppSence.emiters;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.UsuarioDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

/** Entre run() y stop() avisa al servidor cada minuto que esta tablet sigue viva (keepalive). */
public class KeepAliveEmiter extends EmisorPeriodico {

	public KeepAliveEmiter(Context context) {
		super(context, 60 * 1000);
	}

	@Override
	protected void emitir() {
		UsuarioDTO usuario = ((Session) context.getApplicationContext()).getUsuario();
		if (usuario == null)
			return;
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("idInstancia", usuario.getIdInstancia());
		cuerpo.addProperty("idSucursal", usuario.getIdSucursal());
		cuerpo.addProperty("medio", Constantes.medio);
		final String json = cuerpo.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new JSONClient().readJSON(Constantes.urlServidor, "keepalive", json, context);
				} catch (JSONClientException e) {
					Log.w("KEEPALIVE", e.getMessage());
				}
			}
		}).start();
	}
}
