package com.lansator.queopAppSence.receivers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.dbo.EncuestaDBO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.json.JSONClient;
import com.lansator.queopAppSence.json.exception.JSONClientException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/** Sube las respuestas guardadas que siguen pendientes. */
public class NetworkStateReceiver {

	// Un solo hilo para todas las subidas: nunca dos a la vez, así una respuesta no se envía dos veces.
	private static final ExecutorService subida = Executors.newSingleThreadExecutor();
	// true mientras hay una subida en espera de empezar; esa leerá también lo guardado después.
	private static final AtomicBoolean enEspera = new AtomicBoolean(false);

	/** Sube en segundo plano las respuestas pendientes, de la más antigua a la más nueva. */
	public void subirRespuesta(Context context) {
		final Context app = context.getApplicationContext();
		if (!enEspera.compareAndSet(false, true))
			return;
		subida.execute(new Runnable() {
			@Override
			public void run() {
				enEspera.set(false);
				subirPendientes(app);
			}
		});
	}

	// Se detiene en la primera falla: esa y las siguientes quedan pendientes para otro intento.
	private static void subirPendientes(Context context) {
		Gson gson = new Gson();
		for (Map.Entry<Integer, RespuestaDTO> pendiente : EncuestaDBO.getRespuestasPorSubir(context).entrySet()) {
			try {
				new JSONClient().readJSON(Constantes.urlServidor, "respuesta", gson.toJson(pendiente.getValue()), context);
			} catch (JSONClientException e) {
				Log.w("SUBIR RESPUESTA", "Respuesta " + pendiente.getKey() + " queda pendiente: " + e.getMessage());
				return;
			}
			EncuestaDBO.marcarRespuestaSubida(pendiente.getKey(), context);
		}
	}
}
