package com.lansator.queopAppSence.emiters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.UsuarioDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

/** Entre run() y stop() avisa al servidor cada minuto que esta tablet sigue viva (keepalive). */
public class KeepAliveEmiter implements Runnable {

	private static final long intervalo = 60 * 1000;

	// Se crea como campo de la Activity, antes de que tenga contexto base: aquí solo se guarda.
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean activo = false;

	public KeepAliveEmiter(Context context) {
		this.context = context;
	}

	/** Inicia el aviso periódico; si ya está activo no hace nada. */
	@Override
	public void run() {
		if (activo)
			return;
		activo = true;
		handler.post(latido);
	}

	public void stop() {
		activo = false;
		handler.removeCallbacks(latido);
	}

	private final Runnable latido = new Runnable() {
		@Override
		public void run() {
			enviar();
			handler.postDelayed(this, intervalo);
		}
	};

	private void enviar() {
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
