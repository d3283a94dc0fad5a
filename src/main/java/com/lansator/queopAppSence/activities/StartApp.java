/*
 * Opens a survey from a link whose path holds a survey hash and, after the first dash, Base64 text
 * of '|'-separated key=value pairs. onCreate starts an automatic login from a saved JSON file and
 * parses the link into Constantes.MAP_RA and MAP_RA_FULL. It then queues a task that takes the
 * survey from the local database, or downloads it when it is missing or its configuration changed.
 * PostEjecucionEncuesta then hands the result to Encuesta or closes the activity. The activity
 * also holds a screen wake lock, creates a device identifier file on first run, offers updates
 * from onStart, consumes the power key and collapses the status bar on focus loss.
 */
package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.controller.EncuestaRemoteController;
import com.lansator.queopAppSence.dbo.EncuestaDBO;
import com.lansator.queopAppSence.dbo.UsuarioDBO;
import com.lansator.queopAppSence.dboJSON.EncuestaJSON;
import com.lansator.queopAppSence.dboJSON.IdentificadorJSON;
import com.lansator.queopAppSence.dboJSON.LoginJSON;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;
import com.lansator.queopAppSence.dto.LoginDTO;
import com.lansator.queopAppSence.dto.LoginRespDTO;
import com.lansator.queopAppSence.dto.ProtectorPantallaDTO;
import com.lansator.queopAppSence.dto.UsuarioDTO;
import com.lansator.queopAppSence.helper.Autoupdater;
import com.lansator.queopAppSence.helper.BloqueoHelper;
import com.lansator.queopAppSence.helper.Medio;
import com.lansator.queopAppSence.helper.RootUtils;
import com.lansator.queopAppSence.interfaces.PosCargaInterface;
import com.lansator.queopAppSence.view.BlockStatusBar;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StartApp extends Activity {
	private AutoCompleteTextView usuarioTxt;
	private String usuario;
	private String password;
	private ProgressDialog progressDialog;
	/**
	 * Acquired in onCreate and released in startActualizacion and onDestroy.
	 */
	protected PowerManager.WakeLock wakelock;
	private ProgressDialog dialogoCargando;
	private BloqueoHelper bloqueoHelper;
	private Context context;
	private LocationManager locationManager;
	private Bundle bundle;

	private EncuestaRemoteController encuestaRemoteController;
	/**
	 * Receives the survey that CargaEncuestaAsync produces; only its onPostGetEncuestaPos does any
	 * work.
	 */
	private PosCargaInterface posCargas = new PostEjecucionEncuesta();
	private Autoupdater updater;
	/**
	 * Holds the update prompt built in finishBackgroundDownload; it is reset to null before each
	 * new prompt is built.
	 */
	AlertDialog alerta2 = null;

	/**
	 * Passing true shows an indeterminate dialog. Passing false cancels it and clears the
	 * reference, so a later false call does nothing.
	 */
	public void muestraDialogoCarga(boolean muestra) {
		if (muestra) {
			dialogoCargando = ProgressDialog.show(this, "Queop", "Cargando...",
					true);
		} else {
			if (dialogoCargando != null) {
				dialogoCargando.cancel();
				dialogoCargando = null;
			}
		}
	}

	/**
	 * The isAuto flag is not used by the download itself; it only travels through to
	 * PostEjecucionEncuesta and from there into Encuesta's intent extras.
	 */
	public void cargaEncuestaAsync(Context context, String hash, boolean isAuto) {
		CargaEncuestaAsync asyncDescarga = new CargaEncuestaAsync(context,
				isAuto, posCargas);
		asyncDescarga.execute(hash);
	}

	/**
	 * The survey goes to the Session application object rather than into the intent, which carries
	 * only the two flags. finish() removes StartApp from the back stack once Encuesta starts.
	 */
	private void cargaEncuesta(EncuestaDTO encuestaDTO, boolean isAuto) {
		Session session = (Session) this.getApplicationContext();
		session.setEncuestaActual(encuestaDTO);
		Intent intent = new Intent(this, Encuesta.class);
		intent.putExtra("isAuto", isAuto);
		intent.putExtra("isStartApp", true);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		startActivity(intent);
		this.finish();
	}

	/**
	 * Loads a survey by hash off the main thread and passes the result, possibly null, to a
	 * PosCargaInterface.
	 */
	class CargaEncuestaAsync extends AsyncTask<String, String, EncuestaDTO> {
		private Context context;
		private PosCargaInterface posCarga;
		private boolean isAuto;

		public CargaEncuestaAsync(Context context, boolean isAuto,
				PosCargaInterface posCarga) {
			this.context = context;
			this.isAuto = isAuto;
			this.posCarga = posCarga;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected EncuestaDTO doInBackground(String... params) {
			EncuestaDTO encuestaDTO = null;
			EncuestaDTO encuestaDTOVieja = null;
			Session session = (Session) context.getApplicationContext();
			encuestaDTOVieja = EncuestaDBO
					.getEncuestaByHash(params[0], context);
			encuestaDTO = encuestaDTOVieja;
			boolean cambiaConfiguracion;
			try {
				cambiaConfiguracion = EncuestaJSON.checkConfiguracionEncuesta(
						encuestaDTOVieja, session.getUsuario().getIdInstancia(),
						context);
				Log.w("LOG", "cambiaConfiguracion: " + cambiaConfiguracion);
				// Example: the first opening of a hash finds no stored copy and downloads it. A
				// later opening with an unchanged configuration returns the stored copy without
				// downloading.
				if (encuestaDTOVieja == null || cambiaConfiguracion) {
					encuestaDTO = EncuestaJSON.getEncuesta(params[0], context);
					// descargar

					EncuestaDBO.eliminarEncuestaById(
							encuestaDTO.getIdEncuesta(), context);
					EncuestaDBO.guardaEncuestaByEncuesta(encuestaDTO,
							session.getUsuario(), context);
					// The survey is reread by id so that the returned object is the form the
					// database holds and carries the id used for the assignment below.
					encuestaDTO = EncuestaDBO.getEncuestaById(
							encuestaDTO.getIdEncuesta(), context);

					EncuestaDBO.asignaEncuesta2(encuestaDTO.getIdEncuesta(),
							params[0], session.getUsuario(), context,
							encuestaDTO.getIdAsignacion());
				} else {

					encuestaDTO = encuestaDTOVieja;
				}

			} catch (Exception e) {
				e.printStackTrace();

			}
			return encuestaDTO;
		}

		@Override
		protected void onPostExecute(EncuestaDTO result) {
			super.onPostExecute(result);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// This runs even when result is null; PostEjecucionEncuesta then says that the survey is
			// not available and closes.
			posCarga.onPostGetEncuestaPos(result, isAuto);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Error callback for the updater; a failed update check does nothing.
	 */
	private Runnable finishBackgroundErrorDownload = new Runnable() {

		@Override
		public void run() {

		}
	};

	/**
	 * Success callback for the updater. The prompt appears only on a rooted device that has a
	 * newer version available. It cannot be cancelled, so the user must answer yes, which starts
	 * ActualizaApp, or no.
	 */
	private Runnable finishBackgroundDownload = new Runnable() {

		@Override
		public void run() {
			if (RootUtils.isDeviceRooted()) {
				if (updater.isNewVersionAvailable()) {
					alerta2 = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							StartApp.this);
					builder.setMessage(R.string.preguntaActualizar);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.si,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									startActualizacion();
								}
							});
					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
					alerta2 = builder.create();
					alerta2.show();

				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		crearArchivosConfiguracion();
		super.onCreate(savedInstanceState);
		try {
			// Runs through su; on a device without su, start() throws, and the error is printed
			// and ignored.
			String command = "am startservice -n com.android.systemui/.SystemUIService";
			new ProcessBuilder(new String[] { "su", "-c",
					command }).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// start() launches the command without waiting, so whether the receiver became device
			// owner is never checked here.
			new ProcessBuilder(new String[] { "dpm", "set-device-owner",
					"com.lansator.queopAppSence/.receivers.AdminReceiver" }).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

		Uri data = this.getIntent().getData();
		Log.w("LOG", "entro a StartApp.onCreate");
		Log.w("LOG", "data: " + data);
		Log.w("LOG", "Llamando a loginAutomatico");
		// execute() queues AsyncTasks on one serial executor. The login's background work
		// therefore runs before the survey task queued below, which reads session.getUsuario().
		this.loginAutomatico();

		String hash = "";
		String hashCA = "";
		
		Map<String, String> mapRa = new HashMap<String, String>();

		boolean isMapRaComplete = false;
		Log.w("WEBSERVICE StartApp", data.toString());
		// Example: path "/abc123-XYZ" becomes "abc123-XYZ" after substring(1), then hash "abc123"
		// and hashCA "XYZ". Only the first dash splits, so any later dash stays in hashCA.
		String encuestaIdentificador = data.getPath();

		// Verificar que la URL no sea nula y contenga el guion
		if (encuestaIdentificador != null && encuestaIdentificador.contains("-")) {
			try {
				// Dividir en máximo 2 partes
				String encuesta = encuestaIdentificador.substring(1);
				String[] parts = encuesta.split("-", 2); 
								
				// Verificar que hayamos obtenido 2 partes
				if (parts.length == 2) {
					hash = parts[0];
					hashCA = parts[1];
					
					// Proteger la decodificación del segundo fragmento
					if (hashCA != null && !hashCA.trim().isEmpty()) {
						try {
							// Se usa directamente el fragmento para decodificación
							byte[] decodedBytes = Base64.decode(hashCA.getBytes(), Base64.DEFAULT);
							String metadata = new String(decodedBytes);
							
							Log.i("LOG", "Metadata decodificado: " + metadata);
							
							// Verificar que metadata no esté vacío
							if (metadata.trim().isEmpty()) {
								Log.e("LOG", "Metadata decodificado está vacío");
							} else {
								// Dividir metadata en pares clave-valor
								String[] keyValuePairs = metadata.split("\\|");
								isMapRaComplete = true; // Inicialmente asumimos que el mapa está completo
								
								// Procesar cada par clave-valor
								for (String pair : keyValuePairs) {
									// Only entry[1] is read, so a pair such as "a=1=2" stores
									// value "1". A pair "=5" has an empty key: it is not stored,
									// but it still marks the map incomplete.
									String[] entry = pair.split("=");
									String key = "";
									String value = "";
									
									if (entry.length > 0) {
										key = entry[0].trim();
									}
									
									if (entry.length > 1) {
										value = entry[1].trim();
									}
									
									// Verificar que ambos valores estén presentes y no vacíos
									if (key.length() == 0 || value.length() == 0) {
										Log.w("LOG", "Par clave-valor incompleto: key='" + key + "', value='" + value + "'");
										isMapRaComplete = false;
									}
									
									// Solo agregar si la clave no está vacía
									if (key.length() > 0) {
										mapRa.put(key, value);
										Log.i("LOG", "Metadata agregado: " + key + " = " + value);
									}
								}
								
								Log.i("LOG", "MAP_RA completado con " + mapRa.size() + " elementos. MAP_RA_FULL: " + isMapRaComplete);
							}
							
						} catch (IllegalArgumentException e) {
							Log.e("LOG", "Error al decodificar Base64 en metadata: " + e.getMessage());
							Log.e("LOG", "hashCA problemático: " + hashCA);
							isMapRaComplete = false;
						}
					} else {
						Log.e("LOG", "Metadata vacío en URL: " + encuestaIdentificador);
					}
				} else {
					Log.e("LOG", "URL no contiene metadata después del guion: " + encuestaIdentificador);
				}
			} catch (Exception e) {
				Log.e("LOG", "Error inesperado procesando metadata de URL: " + e.getMessage());
				e.printStackTrace();
				isMapRaComplete = false;
			}
		} else {
			Log.e("LOG", "Formato de URL inválido (no contiene '-'): " + encuestaIdentificador);
		}

	    Log.w("WEBSERVICEHASH", "hash: " + hash);
	    Log.w("WEBSERVICEHASHCA", "hashCA: " + hashCA);
	    // Both fields are written even when parsing failed, leaving an empty map and false. They
	    // are set before the survey task is queued.
	    Constantes.MAP_RA = mapRa;
	    Constantes.MAP_RA_FULL = isMapRaComplete;
		this.cargaEncuestaAsync(this, hash, false);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen and keyboard lit, ACQUIRE_CAUSES_WAKEUP turns the screen
		// on when acquired, and ON_AFTER_RELEASE keeps it on briefly after release.
		wakelock = pm
				.newWakeLock(
						(PowerManager.FULL_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE | PowerManager.ACQUIRE_CAUSES_WAKEUP),
						Constantes.etiquetaWakeUp);
		// Not reference counted, so one release (startActualizacion, onDestroy) frees the lock no
		// matter how many times it was acquired.
		wakelock.setReferenceCounted(false);
		wakelock.acquire();

		// Apagamos Modo Kiosco
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		boolean isKioskOn = false;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(Constantes.PREF_KIOSK_MODE, isKioskOn);
		editor.commit();

		// Iniciando brillo de pantalla, brillo de sistema
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE hands the window back to the system brightness setting.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);

		setContentView(R.layout.protector_pantalla);

		File path = getFilesDir();
		File file = new File(path, Constantes.fileIdentificador);
		// Without an identifier file, ConfigurarAppAsyncTask creates one and sets Constantes.medio
		// from Medio. With the file, its trimmed contents become Constantes.medio directly.
		if (!file.exists()) {
			ConfigurarAppAsyncTask conff = new ConfigurarAppAsyncTask(this);
			conff.execute();
		} else {
			StringBuilder content = new StringBuilder();
			BufferedReader br;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				String line;
				while ((line = br.readLine()) != null) {
					content.append(line);
					content.append("\n");
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Constantes.medio = content.toString().trim();
		}
	}

	/**
	 * Parses the saved login file as JSON into a LoginDTO. A missing file throws with a localized
	 * message. A read error is printed, and whatever was read is still parsed. Gson returns null
	 * for empty input, so an empty file yields null.
	 */
	private LoginDTO cargaLogin() throws Exception {
		Session session = (Session) StartApp.this.getApplicationContext();
		LoginDTO loginDTO = null;
		Gson gson = new Gson();

		String autoLoginString = "";
		File path = getFilesDir();
		File file = new File(path, Constantes.fileLoginTemp);
		if (!file.exists()) {
			throw new Exception(
					getString(R.string.noExisteFileLoginTemp));
		} else {
			StringBuilder content = new StringBuilder();
			BufferedReader br;
			try {
				br = new BufferedReader(new InputStreamReader(
						new FileInputStream(file)));
				String line;
				while ((line = br.readLine()) != null) {
					content.append(line);
					content.append("\n");
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			autoLoginString = content.toString().trim();
			loginDTO = gson.fromJson(autoLoginString, LoginDTO.class);
		}
		return loginDTO;
	}

	/**
	 * Every failure, including a missing file or a null result, ends in the catch. No login is
	 * started then, and the activity carries on.
	 */
	private void loginAutomatico() {
		LoginDTO loginDTO = null;
		try {
			loginDTO = cargaLogin();
			this.usuario = loginDTO.getUser();
			this.password = loginDTO.getPass();
			this.login(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the usuario and password fields as they are at call time. isAuto is true for saved
	 * credentials and false when the login button is pressed.
	 */
	private void login(boolean isAuto) {
		LoginAsync loginAsync = new LoginAsync(this, isAuto);
		LoginDTO dto = new LoginDTO();
		dto.setUser(usuario);
		dto.setPass(password);
		loginAsync.execute(dto);
	}

	/**
	 * First-run setup: obtains a device identifier from the server, stores it in the identifier
	 * file and derives Constantes.medio.
	 */
	class ConfigurarAppAsyncTask extends AsyncTask<String, Void, Boolean> {

		private Context context;

		public ConfigurarAppAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Toast toast = Toast.makeText(context,
					getString(R.string.configuracionInicialTitulo),
					Toast.LENGTH_SHORT);
			toast.show();

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean resp = false;
			try {
				// ANDROID_ID is sent to IdentificadorJSON. FileWriter overwrites the file. resp
				// becomes true only if fetching and writing both succeed.
				String androidId = Settings.Secure.getString(
						getContentResolver(), Settings.Secure.ANDROID_ID);
				String identificador = IdentificadorJSON.getNewIdentificador(
						context, androidId);
				File path = getFilesDir();
				File file = new File(path, Constantes.fileIdentificador);
				FileWriter writer = new FileWriter(file);
				writer.write(identificador);
				writer.close();
				resp = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				try {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
				}

				Constantes.medio = Medio.getMedio(this.context);
			} else {
				Toast toast = Toast
						.makeText(context, getString(R.string.configuracionInicialFalla),
								Toast.LENGTH_SHORT);
				toast.show();
				StartApp.this.finish();
			}
		}

	}

	/**
	 * Routes the loaded survey to Encuesta, or closes with a message when nothing could be loaded.
	 * The other callbacks are empty.
	 */
	class PostEjecucionEncuesta implements PosCargaInterface {

		@Override
		public void onPostGetEncuestaPos(EncuestaDTO result, boolean isAuto) {
			if (result == null) {
				Toast.makeText(StartApp.this, R.string.encuestaNoDisponible, Toast.LENGTH_SHORT).show();
				StartApp.this.finish();
				return;
			}
			StartApp.this.cargaEncuesta(result, isAuto);
		}

		@Override
		public void onPostCargaLayoutSucursal() {

		}

		@Override
		public void onCargaListadoEncuestasPost(
				ArrayList<ListadoEncuestasDTO> listEncuestas) {
		}

		@Override
		public void onPostDescargaEncuestas(
				ArrayList<ListadoEncuestasDTO> listaEncuestas) {

		}

		@Override
		public void onPostGetLastEncuesta(EncuestaDTO lastEncuesta) {

		}

	}

	/**
	 * Writes two one-line shell scripts into the app's private files directory. overscanOn.sh
	 * shrinks the left and right overscan by 50, and overscanOff.sh resets all four to zero.
	 */
	public void crearArchivosConfiguracion() {

		ContextWrapper cw = new ContextWrapper(this);

		cw.getFilesDir().getPath();

		try {
			File apagarOverscan = new File("overscanOn.sh");
			if (!apagarOverscan.exists()) {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						cw.openFileOutput("overscanOn.sh",
								cw.MODE_PRIVATE));

				outputStreamWriter.write("wm overscan -50,0,-50,0");

				outputStreamWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			File apagarOverscan = new File("overscanOff.sh");
			if (!apagarOverscan.exists()) {
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
						cw.openFileOutput("overscanOff.sh", cw.MODE_PRIVATE));

				outputStreamWriter.write("wm overscan 0,0,0,0");

				outputStreamWriter.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new Autoupdater is created on each start. DownloadData receives the success runnable
		// first and the error runnable second.
		updater = new Autoupdater(this, this, false);
		updater.DownloadData(finishBackgroundDownload,
				finishBackgroundErrorDownload);
		// Analytics tracking is started here and stopped in onStop, so the two calls stay paired.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		wakelock.release();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the power key, so this activity does not pass it on.
		if (keyCode == KeyEvent.KEYCODE_POWER) {
			return true;
		}

		// Back marks kiosk mode on, closes every activity in the task, then ends the process. Each
		// step's exception is ignored so the next step still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
			boolean isKioskOn = true;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(Constantes.PREF_KIOSK_MODE, isKioskOn);
			editor.commit();
			try {
				finishAffinity();
			} catch (Exception e) {
			}

			try {
				System.exit(0);
			} catch (Exception e) {
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The lock is released before leaving so that it does not outlive this activity while
	 * ActualizaApp runs.
	 */
	private void startActualizacion() {

		Intent intent = new Intent(this, ActualizaApp.class);
		wakelock.release();
		startActivity(intent);
		StartApp.this.finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {

			// From Android 12 on, an app targeting 31 or higher may not send this broadcast.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
				sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			// Each focus loss, such as a pulled-down status bar, asks BlockStatusBar to collapse
			// it immediately.
			new BlockStatusBar(this, false).collapseNow();
		}

	}

	/**
	 * Logs in off the main thread. On success it fills Session with the login, the stored user and
	 * the screen-protector settings.
	 */
	private class LoginAsync extends AsyncTask<LoginDTO, String, EncuestaDTO> {

		private Context context;
		private boolean autologin;

		public LoginAsync(Context context, boolean autologin) {
			this.context = context;
			this.autologin = autologin;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Toast toast = Toast.makeText(context,
					getString(R.string.progresString), Toast.LENGTH_SHORT);
			toast.show();
		}

		/**
		 * Always returns null; the result is stored in Session. If the server rejects the login
		 * but UsuarioDBO finds the credentials locally, the login and the stored user go into
		 * Session and the task is cancelled silently. Otherwise the message is shown as a toast
		 * first.
		 */
		@Override
		protected EncuestaDTO doInBackground(LoginDTO... params) {
			LoginRespDTO loginRespDTO = new LoginRespDTO();
			UsuarioDTO usuarioDTO = null;
			Session session = (Session) this.context.getApplicationContext();
			try {
				// On success, the id returned by UsuarioDBO.guardarUsuario becomes the user's id.
				loginRespDTO = LoginJSON.login(params[0], this.context);
				session.setLogin(params[0]);
				usuarioDTO = new UsuarioDTO();
				usuarioDTO.setIdInstancia(loginRespDTO.getIdInstancia());
				usuarioDTO.setSucursal(loginRespDTO.getSucursal());
				usuarioDTO.setIdSucursal(loginRespDTO.getIdSucursal());
				usuarioDTO.setTipoListado(loginRespDTO.getTipoListado());
				usuarioDTO.setIdUsuario(UsuarioDBO
						.guardarUsuario(params[0], usuarioDTO, context));
				session.setUsuario(usuarioDTO);
				
				ProtectorPantallaDTO protector = new ProtectorPantallaDTO();
				protector.setClave(loginRespDTO.getClaveProtectorPantalla());
				// Any value above 0 turns the protector on; for example 1 is active and 0 is
				// inactive.
				protector.setProtectorActivo(loginRespDTO.getProtectorPantallaActivo() > 0);
				session.setProtectorPantalla(protector);

			} catch (LoginJSONException e) {
				UsuarioDTO usuarioLocal = UsuarioDBO.LoginDBO(params[0], this.context);
				if (usuarioLocal != null) {
					session.setLogin(params[0]);
					session.setUsuario(usuarioLocal);
					// Cancelling means onCancelled runs instead of onPostExecute; here that only
					// dismisses the dialog.
					if (!isCancelled())
						cancel(true);
				} else {
					publishProgress(e.getMessage());
					if (!isCancelled())
						cancel(true);
				}
			
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Toast toast = Toast.makeText(context, values[0], Toast.LENGTH_SHORT);
			toast.show();
		}

		/**
		 * Also reached on the local-credential fallback, since doInBackground cancels itself in
		 * both failure branches.
		 */
		@Override
		protected void onCancelled() {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

	}

	/**
	 * Reads the typed user and password from the views and starts a manual login. The soft
	 * keyboard is toggled first.
	 */
	private class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			TextView passEdiText = (TextView) findViewById(R.id.passEditTextLogin);
			usuario = usuarioTxt.getText().toString();
			password = passEdiText.getText().toString();
			login(false);
		}
	}
	
}
