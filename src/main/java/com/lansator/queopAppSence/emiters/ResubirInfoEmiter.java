package com.lansator.queopAppSence.emiters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansator.queopAppSence.receivers.NetworkStateReceiver;

/** Entre run() y stop() reintenta cada 5 minutos subir las respuestas pendientes. */
public class ResubirInfoEmiter implements Runnable {

	private static final long intervalo = 5 * 60 * 1000;

	// Se crea como campo de la Activity, antes de que tenga contexto base: aquí solo se guarda.
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean activo = false;

	public ResubirInfoEmiter(Context context) {
		this.context = context;
	}

	/** Inicia el reintento periódico; si ya está activo no hace nada. */
	@Override
	public void run() {
		if (activo)
			return;
		activo = true;
		handler.post(reintento);
	}

	public void stop() {
		activo = false;
		handler.removeCallbacks(reintento);
	}

	// subirRespuesta trabaja en segundo plano; aquí solo se programa.
	private final Runnable reintento = new Runnable() {
		@Override
		public void run() {
			new NetworkStateReceiver().subirRespuesta(context);
			handler.postDelayed(this, intervalo);
		}
	};
}
