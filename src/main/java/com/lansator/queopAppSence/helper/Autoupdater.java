package com.lansator.queopAppSence.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.json.JSONClient;

/** Consulta en el servidor la última versión de la app (app/version). */
public class Autoupdater {

	private final Context context;
	private VersionApp ultimaVersion;

	public Autoupdater(Context context, Activity activity, boolean opcion) {
		this.context = context;
	}

	/**
	 * Descarga en segundo plano los datos de la última versión; luego ejecuta onFinish en el hilo
	 * principal, o onError (puede ser null) si la consulta falla.
	 */
	public void DownloadData(final Runnable onFinish, final Runnable onError) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable siguiente = onFinish;
				try {
					String respuesta = new JSONClient().readJSON(Constantes.urlServidor, "app/version", "{}", context);
					ultimaVersion = new Gson().fromJson(respuesta, VersionApp.class);
				} catch (Exception e) {
					Log.w("Autoupdater", "No se pudo consultar la versión: " + e);
					siguiente = onError;
				}
				if (siguiente != null)
					new Handler(Looper.getMainLooper()).post(siguiente);
			}
		}).start();
	}

	/** true si el versionCode del servidor es mayor que el instalado. */
	public boolean isNewVersionAvailable() {
		return ultimaVersion != null && ultimaVersion.versionCode > getVersionInstalada();
	}

	/** Dirección del APK de la última versión (null si aún no se consulta). */
	public String getDownloadUrl() {
		return ultimaVersion == null ? null : ultimaVersion.url;
	}

	private int getVersionInstalada() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info == null ? 0 : info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Respuesta de app/version. */
	private static class VersionApp {
		int versionCode;
		String url;
	}
}
