package com.lansator.queopAppSence.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Pantalla completa inmersiva y overscan del modo kiosco.
 */
public class ScreenHelper {
	// Última actividad conocida; systemVisibilityChange no recibe contexto.
	private static WeakReference<Activity> ultimaActividad = new WeakReference<Activity>(null);

	static void recordarActividad(Activity actividad) {
		if (actividad != null) {
			ultimaActividad = new WeakReference<Activity>(actividad);
		}
	}

	/** Si las barras del sistema vuelven a verse, las oculta otra vez. */
	public static void systemVisibilityChange(int visibility) {
		if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
			Activity actividad = ultimaActividad.get();
			if (actividad != null) {
				aplicarInmersivo(actividad);
			}
		}
	}

	/** Ejecuta como root overscanOn.sh u overscanOff.sh, que StartApp deja en filesDir. */
	public static void setOverscan(boolean activar, Context appContext, Activity actividad) {
		recordarActividad(actividad);
		String script = appContext.getFilesDir() + (activar ? "/overscanOn.sh" : "/overscanOff.sh");
		try {
			Runtime.getRuntime().exec(new String[] { "su", "-c", "sh " + script });
		} catch (Exception e) {
			Log.w("ScreenHelper", "No se pudo aplicar el overscan: " + e.getMessage());
		}
	}

	public static void hideSystemUI(Context context, Activity actividad) {
		recordarActividad(actividad);
		if (actividad != null) {
			aplicarInmersivo(actividad);
		}
	}

	// Como Encuesta.hideSystemUI, oculta siempre también la barra de navegación.
	private static void aplicarInmersivo(Activity actividad) {
		actividad.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
