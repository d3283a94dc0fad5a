/*
 * Runs the self-update. Autoupdater first fetches the update data, then its success callback
 * starts a background task that downloads the package to internal storage and installs it through
 * a root shell. The Autoupdater error callback and a failed download or install both end in the
 * same error return to Encuesta.
 */
package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.helper.Autoupdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version found by Autoupdater and installs it with root. On success the
 * installer replaces the app; on any failure Encuesta reopens with contieneError=1.
 */
public class ActualizaApp extends Activity {
	private Autoupdater updater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actualiza_app);
		updater = new Autoupdater(this, this, false);
		// The first Runnable continues with the download; the second returns to Encuesta with an
		// error.
		updater.DownloadData(finDescargaDatos, errorActualizacion);
	}

	private Runnable finDescargaDatos = new Runnable() {
		@Override
		public void run() {
			// The download URL is read only now, after the update data has arrived.
			new InstalaApkAsync().execute(updater.getDownloadUrl());
		}
	};

	private Runnable errorActualizacion = new Runnable() {
		@Override
		public void run() {
			volverConError();
		}
	};

	private void volverConError() {
		Intent intent = new Intent(this, Encuesta.class);
		intent.putExtra("isStartApp", true);
		intent.putExtra("contieneError", 1);
		startActivity(intent);
		// finish keeps this screen out of the back stack.
		finish();
	}

	class InstalaApkAsync extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection conexion = null;
			try {
				// The file name is fixed, so each attempt overwrites the package from the previous
				// one.
				File apk = new File(getFilesDir(), "actualizacion.apk");
				conexion = (HttpURLConnection) new URL(params[0]).openConnection();
				// 15 s × 1000 = 15000 ms. This limits only the connect, not the reads.
				conexion.setConnectTimeout(Constantes.timeoutConection * 1000);
				InputStream input = conexion.getInputStream();
				FileOutputStream output = new FileOutputStream(apk);
				byte[] data = new byte[4096];
				int count;
				// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.close();
				input.close();
				// pm install -r replaces the installed app while keeping its data; running it
				// through su needs a rooted device.
				Process proceso = new ProcessBuilder("su", "-c",
						"pm install -r " + apk.getAbsolutePath()).start();
				// waitFor blocks this background thread; an exit code of 0 is the only success.
				return proceso.waitFor() == 0;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Runs on success and on failure alike.
				if (conexion != null)
					conexion.disconnect();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result)
				volverConError();
		}
	}
}
