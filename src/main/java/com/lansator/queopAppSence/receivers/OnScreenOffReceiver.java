package com.lansator.queopAppSence.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.lansator.queopAppSence.Constantes;

/**
 * En modo kiosco, si se apaga la pantalla la vuelve a encender.
 */
public class OnScreenOffReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())
				&& PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Constantes.PREF_KIOSK_MODE, false)) {
			despertar(context);
		}
	}

	// ACQUIRE_CAUSES_WAKEUP enciende la pantalla al tomar el bloqueo; ON_AFTER_RELEASE la deja
	// encendida el tiempo normal tras soltarlo.
	private void despertar(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, Constantes.etiquetaWakeUp);
		wakeLock.acquire();
		wakeLock.release();
	}
}
