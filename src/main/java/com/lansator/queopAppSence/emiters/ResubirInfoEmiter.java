package com.lansator.queopAppSence.emiters;

import android.content.Context;

import com.lansator.queopAppSence.receivers.NetworkStateReceiver;

/** Entre run() y stop() reintenta cada 5 minutos subir las respuestas pendientes. */
public class ResubirInfoEmiter extends EmisorPeriodico {

	public ResubirInfoEmiter(Context context) {
		super(context, 5 * 60 * 1000);
	}

	// subirRespuesta trabaja en segundo plano; aquí solo se programa.
	@Override
	protected void emitir() {
		new NetworkStateReceiver().subirRespuesta(context);
	}
}
