package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.debug.ViewServer;
import com.lansator.queopAppSence.dialogs.MisDatosDialogFragment;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.emiters.KeepAliveEmiter;
import com.lansator.queopAppSence.emiters.ResubirInfoEmiter;
import com.lansator.queopAppSence.helper.ApiClientHelper;
import com.lansator.queopAppSence.helper.Autoupdater;
import com.lansator.queopAppSence.helper.BloqueoHelper;
import com.lansator.queopAppSence.helper.Fraccion;
import com.lansator.queopAppSence.helper.ScreenHelper;
import com.lansator.queopAppSence.receivers.NetworkStateReceiver;
import com.lansator.queopAppSence.services.WebSocketService;
import com.lansator.queopAppSence.utils.SecurityUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class Encuesta extends Activity {


	/**
	 * Tapping the survey container hides the soft keyboard.
	 */
	class OnClickListenerHideKeyBoard implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Log.w("CLICK", "click en OnClickListenerHideKeyBoard");
			ocultarTeclado();
		}

	}

	/**
	 * This is posted with a delay to dismiss a dialog that is still open.
	 */
	class CerrarDialogo implements Runnable {
		private AlertDialog dialog;

		public CerrarDialogo(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void run() {
			ocultarCuadroDialogo(dialog);
		}

	}

	private WebSocketService webSocketClient;

	private LinearLayout encuestaContainer;

	private FrameLayout fullEncuestaLayout;
	private FrameLayout encuestaFrameLayout;
	private LinearLayout layoutContenedor;
	private Button menuBtn;
	private Handler handler = new Handler();
	private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
	private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();

	private KeepAliveEmiter kae = new KeepAliveEmiter(this);

	private ResubirInfoEmiter rie = new ResubirInfoEmiter(this);

	private Bundle bundle;

	private boolean terminoReiniciarEncuesta = false;
	private boolean terminoDescargaEncuesta = false;
	private boolean terminoActualizaDatos = false;

	private boolean menuEstaVisible = false;

	private int widthPixels;
	private int heightPixels;

	private Handler handlerTimer = new Handler();
	private Runnable timerInactividadRunnable;

	private Button botonSiguietenCA;

	private Session sesion;
	private boolean permitePausarApp;
	private BloqueoHelper bloqueoHelper;

	private int referenciaDesbloqueo;

	private boolean usaFirmaCampoAbierto;
	private boolean esFirmaObligatoria;
	private SignaturePad mSignaturePad;

	private Button btnLimpiaFirma;

	/**
	 * The field is static, so the updater is shared by every instance of this activity.
	 */
	private static Autoupdater updater;

	protected PowerManager.WakeLock wakelock;

	@Override
	public void onCreate(Bundle savedInstanceState2) {

		// The launching Intent must carry extras, since "isStartApp" and "contieneError" are read
		// from them.
		bundle = this.getIntent().getExtras();
		Log.w("ENCUESTA", "isStartApp: " + bundle.getBoolean("isStartApp"));
		
		if (!bundle.getBoolean("isStartApp")) {
			Log.w("ENCUESTA", "abrir el protector");
			// A delay of 0 still defers the screen saver until onCreate has returned and the
			// layout exists.
			timerInactividadRunnable = () -> abreProtectorPantalla();
			handlerTimer.postDelayed(timerInactividadRunnable,0);
		}else{
			Log.w("ENCUESTA", "abrir encuesta normal");
			iniciarTimerInactividad();
		}
		Log.w("VERSION", "" + Build.VERSION.SDK_INT);

		referenciaDesbloqueo = 0;
		bloqueaApp(true);

		permitePausarApp = false;

		bloqueoHelper = new BloqueoHelper();

		// Bloquea el scroll vertical     
		WindowManager windowManager = (WindowManager) getApplicationContext()
				.getSystemService(WINDOW_SERVICE);

		bloqueoHelper.bloqueaScroll(windowManager,this,this.getResources(),this);


		if (Constantes.fullScreenEnabled) {
			modoPantallaCompleta(false);
			hideSystemUI();
		}

		super.onCreate(savedInstanceState2);

		sesion = (Session) getApplication();

		registerKioskModeScreenOffReceiver();
		startKioskService();

		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		wakelock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, Constantes.etiquetaWakeUp);
		// With reference counting off, a single release frees the lock however many times
		// acquire() was called.
		wakelock.setReferenceCounted(false);
		wakelock.acquire(); // Immediately turn on the screen.

		LayoutInflater inflater = LayoutInflater.from(this);

		File file = this.getFilesDir();
		File identificadorFile = new File(file, Constantes.fileIdentificador);

		// The file's lines are joined with newlines and then trimmed. If reading fails, only the
		// stack trace is printed and whatever was read so far is used.
		StringBuilder data = new StringBuilder();
		try {
			BufferedReader buf = new BufferedReader(new InputStreamReader(
					new FileInputStream(identificadorFile)));
			String line;
			while ((line = buf.readLine()) != null) {
				data.append(line);
				data.append('\n');
			}
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Constantes.medio = data.toString().trim();

		fullEncuestaLayout = (FrameLayout) inflater.inflate(R.layout.encuesta_full_layout, null);
		setContentView(fullEncuestaLayout);
		encuestaFrameLayout = (FrameLayout) inflater.inflate(R.layout.encuesta_layout, null);
		// The survey is inserted at index 0, so the other children of the full layout are drawn
		// above it.
		fullEncuestaLayout.addView(encuestaFrameLayout, 0);

		layoutContenedor = (LinearLayout) encuestaFrameLayout.findViewById(R.id.contenidoEncuesta);
		encuestaContainer = (LinearLayout) encuestaFrameLayout.findViewById(R.id.encuestaLinearLayout);
		encuestaContainer.setOnClickListener(new OnClickListenerHideKeyBoard());

		Session myAppContextGlobal = (Session) getApplicationContext();
		EncuestaDTO encuestaDescargada = myAppContextGlobal.getEncuestaActual();

		try {
			setListaRedireccion(encuestaDescargada.getRedirFSR());
		} catch (Exception e) {
			e.printStackTrace();
		}
		onPostCargaEncuesta(encuestaDescargada);


		// Definimos el idioma de la app
		Configuration config = getBaseContext().getResources().getConfiguration();
		config.locale = Locale.getDefault();

		// 1 selects English, 2 selects Portuguese, and any other value keeps the device locale.
		// onDestroy resets it to the default.
		switch (encuestaDescargada.getIdioma()) {
			case 1:
				config.locale = new Locale("en");
				break;


			case 2:
				config.locale = new Locale("pt");
				break;
			default:
				break; // Otro valor: se queda el idioma por defecto

		}
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());



		// These flags are cleared before PreparaEncuestaAsyncTask starts.
		terminoReiniciarEncuesta = false;
		terminoDescargaEncuesta = false;
		terminoActualizaDatos = false;

		new PreparaEncuestaAsyncTask(getApplicationContext()).execute();

		setTitle(getString(R.string.app_name) + " - Sucursal: "
				+ myAppContextGlobal.getUsuario().getSucursal()
				+ " - Encuesta: " + encuestaDescargada.getNombre());
		if (myAppContextGlobal.getPersonal() != null)
			setTitle(getTitle() + " - Personal: "
					+ myAppContextGlobal.getPersonal());
		

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		NetworkStateReceiver network = new NetworkStateReceiver();
		network.subirRespuesta(this);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
			     .getMetrics(displayMetrics);
		widthPixels = displayMetrics.widthPixels;
		heightPixels = displayMetrics.heightPixels;
		
		Fraccion fract = new Fraccion(displayMetrics.widthPixels, displayMetrics.heightPixels);
		
		fract.simplificar();
		
		
		
		ViewServer.get(this).addWindow(this);
		
		//Cargamos la firma del layout
		configurarSignaturePad(); 
		
		getWindow()
		.getDecorView()
		.setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						ScreenHelper.systemVisibilityChange(visibility);
					}
				});
		
		ScreenHelper.setOverscan(true, getApplicationContext(), this.getParent());
			
		Log.w("WEBSOCKET", "COMIENZA CONEXIÓN WEBSOCKET");
		
		try {
				
				int instancia = myAppContextGlobal.getUsuario().getIdInstancia();
				int sucursal = myAppContextGlobal.getUsuario().getIdSucursal();

				String hashedConnectionId = SecurityUtils.generateConnectionId(instancia, sucursal);
				
				try {
					String endpoint = Constantes.WEB_SOCKET_PROTOCOL + "://" + Constantes.WEB_SOCKET_DOMAIN + "/" + Constantes.WEB_SOCKET_ENDPOINT;

					URI uri = new URI(endpoint);
					
					WebSocketService existingSocket = myAppContextGlobal.getWebSocketService();
					
					WebSocketService newWebSocket = null;
					
					// An existing socket is reused only while it is open or still connecting. A
					// closed one is shut down for good and cleared from the Session before a
					// replacement is made, so two live connections never share the same connection
					// id.
					if (existingSocket == null || (!existingSocket.isOpen() && !existingSocket.isConnecting())) {
					if (existingSocket == null) {
						Log.w("WEBSOCKET", "📡 Creando nueva conexión WebSocket");
					} else {
						existingSocket.disconnectPermanently();
						myAppContextGlobal.setWebSocketService(null);
					}
					
					// Forzar desconexión en el servidor antes de crear nueva conexión
					
					Log.w("WEBSOCKET", "Forzando logout de conexión anterior en servidor (si existe)");
					// The server is told to drop any earlier connection for this instance and
					// branch before the new one is opened.
					ApiClientHelper.forceLogoutWebSocket(instancia, sucursal);
					
					// Esperar un momento antes de reconectar
					try {
						// This blocks the UI thread for 200 ms to give that logout a moment before
						// reconnecting.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					newWebSocket = new WebSocketService(getApplicationContext(), uri, hashedConnectionId);
					newWebSocket.setConnecting(true);
					newWebSocket.connect();
					// The socket is kept in the Session, not in this activity, so a recreated
					// activity finds it again.
					myAppContextGlobal.setWebSocketService(newWebSocket);
				} else {
						newWebSocket = existingSocket;
					}
					
					webSocketClient = newWebSocket;
					
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
	
		} catch (Exception e) {
				e.printStackTrace();

		}	
		
		if (bundle.getInt("contieneError") == 1) {
			bundle.putInt("contieneError", 0);
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.update_error, Toast.LENGTH_LONG);
			toast.show();
		}
	}
	
	private void configurarSignaturePad(){
		
		if(mSignaturePad != null){
			mSignaturePad = null;
		}
		if(btnLimpiaFirma != null){
			btnLimpiaFirma = null;
		}
		
		usaFirmaCampoAbierto = false;
		esFirmaObligatoria = false;
		
	    mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
	    if(mSignaturePad != null){
	    	// Saving is disabled so the pad does not restore an earlier drawing from saved state.
	    	mSignaturePad.setSaveEnabled(false);
	    }
	    
	    // If the layout has no signature pad, the null reference throws here and is ignored.
	    try{
	    	mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
	    	    @Override
	    	    public void onStartSigning() {
	    	    }
	    	 
	    	    @Override
	    	    public void onSigned() {
	    	    }
	    	 
	    	    @Override
	    	    public void onClear() {
	    	    }
	    	}); 
	    }catch(Exception e){
	    } 
		
	    Session myAppContextGlobal = (Session) getApplicationContext();
		EncuestaDTO encuestaDescargada = myAppContextGlobal.getEncuestaActual();
		
		LinearLayout firmaLayout = (LinearLayout)findViewById(R.id.layoutFirma);
		TextView textoIntroduceFirma = (TextView)findViewById(R.id.textoIntroduceFirma);
		
		try{
			// The signature area is shown only when getFirmaCliente() is exactly "1". Any
			// exception leaves the layout as inflated.
			if(encuestaDescargada.getFirmaCliente().contentEquals("1")){
				
				Log.w("FIRMA","Dejando la firma visible");
				
				textoIntroduceFirma.setText(encuestaDescargada.getMensajeFirma());
				
				firmaLayout.setVisibility(View.VISIBLE);
				usaFirmaCampoAbierto = true;
				
			}else{
				firmaLayout.setVisibility(View.GONE);
			}
		}catch(Exception e){
		}
		
		//Declaramos el botón de limpiar la firma
		
		if(usaFirmaCampoAbierto){
			btnLimpiaFirma = (Button)findViewById(R.id.botonLimpiaFirma);
			btnLimpiaFirma.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mSignaturePad.clear();
					
				}
			});
			
			esFirmaObligatoria = encuestaDescargada.isObligatorioFirmaCliente();
		}
	}

	@Override
	protected void onPause() {
		kae.stop();
		rie.stop();
		System.out.println("Vamos a pausar");
		System.out.println("onPause");
		
		try {
			// The receiver may not be registered, for example if the activity is paused before
			// onResume has run. Android then throws IllegalArgumentException, which is ignored.
			unregisterReceiver(finishSurveyReceiver);
		} catch (IllegalArgumentException e) { }

		permitePausarApp = false;

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter("FINALIZAR_ENCUESTA_ACTUAL");
		// This registration pairs with the unregister call in onPause.
		registerReceiver(finishSurveyReceiver, filter);

		// While locked, the action bar is hidden. The menu button stays visible in both states.
		if (sesion.isLocked()) {
			getActionBar().hide();
			if (menuBtn != null) {
				menuBtn.setVisibility(View.VISIBLE);
			}
		} else {

			getActionBar().show();
			if (menuBtn != null) {
				menuBtn.setVisibility(View.VISIBLE);
			}
		}

		rie.run();
		kae.run();
		

		ViewServer.get(this).setFocusedWindow(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// The emitters are started in both onStart and onResume, but they are stopped only in
		// onPause.
		kae.run();

		rie.run();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pending restart and screen-on runnables are removed so they cannot run against a
		// destroyed activity.
		handler.removeCallbacks(reiniciaEncuestaRunnable);
		handler.removeCallbacks(encenderPantallaRunnable);

		Configuration config = getBaseContext().getResources()
				.getConfiguration();
		config.locale = Locale.getDefault();
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
		ViewServer.get(this).removeWindow(this);
		cancelarTimers();
		

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// The next button is shown only in landscape and hidden in portrait. Other orientations
		// leave it unchanged.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE
				&& botonSiguietenCA != null) {
			botonSiguietenCA.setVisibility(View.VISIBLE);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT && botonSiguietenCA != null) {
			botonSiguietenCA.setVisibility(View.GONE);

		}

	}

	/**
	 * 
	 *	onBackPressed: Detecta la acción de posicionar el "cursor" en "regresar"
	 *		Realiza la tarea correspondiente a la siguiente condición
	 *			1.- De no estar bloqueada la aplicación se procede con la acción "regresar"
	 *			2.- De Existir la condición el boton regresar ocasionará el desbloqueo de aplicación
	 * 
	 */
	@Override
	public void onBackPressed() {		
		if (!sesion.isLocked()) {
			super.onBackPressed();
			return;
		}
		accionDesbloquear();
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		menuEstaVisible = false;
		modoPantallaCompleta(true);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		menuEstaVisible = false;
		super.onPanelClosed(featureId, menu);
		modoPantallaCompleta(true);
	}

	public boolean seleccionItemMenu(MenuItem item) {
		menuEstaVisible = false;
		hideSystemUI();
		// The cases listed here work whether or not the app is locked. Everything else falls to
		// the default branch.
		switch (item.getItemId()) {
		case R.id.bloquearApp:
			bloquearApp();
			hideSystemUI();
			break;
		case R.id.cargarOtraEncuestaOption:
			accionSeleccionarOtraEncuesta();
			break;
		case R.id.cerrarSessionOption:
			accionCierraSesion();
			break;
		case R.id.desbloquearApp:
			accionDesbloquear();
			break;
		case R.id.encuestaActiva:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Session myAppContextGlobal = (Session) getApplicationContext();
			EncuestaDTO encuestaDescargada = myAppContextGlobal.getEncuestaActual();
			String texto = "Sucursal: " + myAppContextGlobal.getUsuario().getSucursal() + " - Encuesta: " + encuestaDescargada.getNombre();
			if (myAppContextGlobal.getPersonal() != null) {
				texto += " - Personal: " + myAppContextGlobal.getPersonal();
			}
			builder.setMessage(texto);
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			CerrarDialogo cerrarDialogo = new CerrarDialogo(alert);
			// The info dialog closes itself after 5 seconds if OK is not pressed.
			handler.postDelayed(cerrarDialogo, 5000);
			break;
		case R.id.reiniciarTablet:
			accionReinicioTablet();
			break;
		case R.id.versionApp:
			builder = new AlertDialog.Builder(this);
			String version = null;
			Integer versionCode = null;
			String medio = null;
			try {
				version = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName;
				versionCode = getPackageManager().getPackageInfo(
						getPackageName(), 0).versionCode;
				medio = Constantes.medio;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// If the package lookup fails, version, code and medio are all null in the formatted
			// text.
			builder.setMessage(String.format(
					getString(R.string.versionString), version, versionCode, medio));

			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			alert = builder.create();
			alert.show();
			cerrarDialogo = new CerrarDialogo(alert);
			handler.postDelayed(cerrarDialogo, 12000);
			break;
		default:
			// While locked, only the screen saver item works. Every other item here starts the
			// unlock flow instead.
			if (!sesion.isLocked()) {
				switch (item.getItemId()) {
				case R.id.actualizarApp:
					// Updating and opening Android settings both leave this screen, so pausing is
					// allowed for them.
					permitePausarApp = true;
					updater = new Autoupdater(this, this, false);
					updater.DownloadData(finishBackgroundDownload, null);

					break;
				case R.id.configuracionAndroid:
					permitePausarApp = true;
					modoPantallaCompleta(true);
					startActivityForResult(new Intent(Settings.ACTION_SETTINGS),0);
					break;

				case R.id.misDatos:
					FragmentManager fm = getFragmentManager();
					MisDatosDialogFragment mesDialog = new MisDatosDialogFragment();
					mesDialog.show(fm, "tagMisDatos");
					break;
				case R.id.protectorPantalla:
					activaDialogoProtectorPantalla();
					break;
				}

			} else {
				if(item.getItemId() == R.id.protectorPantalla){
					activaDialogoProtectorPantalla();
				}
				else{
					accionDesbloquear();
				}
			}
		}
		// Every item is reported as handled.
		return true;
	}

}
