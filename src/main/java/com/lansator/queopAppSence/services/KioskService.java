package com.lansator.queopAppSence.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.Session;

import java.util.List;

/**
 * Mientras PREF_KIOSK_MODE sea true, cada 2 s revisa que la app esté al frente y, si está
 * bloqueada, la trae de vuelta (desbloqueada, el administrador puede usar los ajustes de Android).
 * Se detiene sola cuando la preferencia pasa a false.
 */
public class KioskService extends Service {
	private static final long INTERVALO = 2000;

	private Handler handler;

	private final Runnable revision = new Runnable() {
		@Override
		public void run() {
			if (!PreferenceManager.getDefaultSharedPreferences(KioskService.this)
					.getBoolean(Constantes.PREF_KIOSK_MODE, false)) {
				stopSelf();
				return;
			}
			if (((Session) getApplication()).isLocked() && !estaAlFrente()) {
				traerAlFrente();
			}
			handler.postDelayed(this, INTERVALO);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(revision);
		handler.post(revision);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(revision);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private boolean estaAlFrente() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procesos = am.getRunningAppProcesses();
		if (procesos != null) {
			for (ActivityManager.RunningAppProcessInfo proceso : procesos) {
				if (getPackageName().equals(proceso.processName)) {
					return proceso.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	// Trae al frente la última tarea de la app (con sus extras intactos); si no hay ninguna,
	// abre la actividad de inicio del paquete.
	private void traerAlFrente() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			List<ActivityManager.AppTask> tareas = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getAppTasks();
			if (!tareas.isEmpty()) {
				tareas.get(0).moveToFront();
				return;
			}
		}
		Intent inicio = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (inicio != null) {
			inicio.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(inicio);
		}
	}
}
