package com.lansator.queopAppSence.helper;

import android.os.Build;

import java.io.File;

/**
 * Detecta si el equipo tiene acceso root.
 */
public class RootUtils {
	private static final String[] RUTAS_SU = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
			"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
			"/data/local/xbin/su", "/su/bin/su" };

	/** Root por firma de pruebas o por binario su. */
	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		return (tags != null && tags.contains("test-keys")) || esDispositivoRooteado();
	}

	/** Root por la presencia de un binario su en las rutas habituales. */
	public static boolean esDispositivoRooteado() {
		for (String ruta : RUTAS_SU) {
			if (new File(ruta).exists()) {
				return true;
			}
		}
		return false;
	}
}
