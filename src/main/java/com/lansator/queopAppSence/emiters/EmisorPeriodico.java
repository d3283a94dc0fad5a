package com.lansator.queopAppSence.emiters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entre run() y stop() repite emitir() cada intervalo; un segundo run() no inicia otro ciclo. */
abstract class EmisorPeriodico implements Runnable {

	// Se crea como campo de la Activity, antes de que tenga contexto base: aquí solo se guarda.
	protected final Context context;
	private final long intervalo;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean activo = false;

	EmisorPeriodico(Context context, long intervalo) {
		this.context = context;
		this.intervalo = intervalo;
	}

	/** Inicia el ciclo, con una primera emisión inmediata; si ya está activo no hace nada. */
	@Override
	public void run() {
		if (activo)
			return;
		activo = true;
		handler.post(ciclo);
	}

	public void stop() {
		activo = false;
		handler.removeCallbacks(ciclo);
	}

	/** Corre en el hilo principal: el trabajo de red va en segundo plano. */
	protected abstract void emitir();

	private final Runnable ciclo = new Runnable() {
		@Override
		public void run() {
			emitir();
			handler.postDelayed(this, intervalo);
		}
	};
}
