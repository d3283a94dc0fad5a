package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.controller.EncuestaRemoteController;
import com.lansator.queopAppSence.dto.RedirectFSRDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.emiters.KeepAliveEmiter;
import com.lansator.queopAppSence.emiters.ResubirInfoEmiter;
import com.lansator.queopAppSence.helper.Autoupdater;
import com.lansator.queopAppSence.helper.BloqueoHelper;
import com.lansator.queopAppSence.helper.RootUtils;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;
import com.lansator.queopAppSence.receivers.AdminReceiver;
import com.lansator.queopAppSence.receivers.OnScreenOffReceiver;
import com.lansator.queopAppSence.services.KioskService;
import com.lansator.queopAppSence.services.WebSocketService;
import com.github.gcacace.signaturepad.views.SignaturePad;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Encuesta extends Activity {

	  /**
	   * Holds no state, so the single instance in reiniciaEncuestaRunnable can be posted
	   * repeatedly.
	   */
	  class ReiniciaEncuestaRunnable implements Runnable {
	    @Override
	    public void run() {
	      reiniciaEncuesta();
	    }
	  }

	  private Session sesion;

	  private int referenciaDesbloqueo=0;

	  public int NPS_DETRACTOR;
	  public int NPS_NEUTRO;
	  public int NPS_PROMOTOR;
	  /**
	   * Milliseconds: 120000 is two minutes of inactivity. The next line, 60000, is one minute.
	   */
	  private int timeOutInactividad=120000;
	  private int timeOutAbandono=60000;

	  private int actual = 0;

	  private boolean esFirmaObligatoria;
	  private boolean permitePausarApp;

	  private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<LayoutEncuestaAdapterInterface>();
	  private FrameLayout encuestaFrameLayout;
	  private ProgressDialog progressDialog;
	  private LinearLayout layoutContenedor;
	  private RedirectFSRDTO[] listaRedireccion;

	  private int widthPixels;
	  private int heightPixels;

	  private WebSocketService webSocketClient;
	  private EncuestaRemoteController encuestaRemoteController;
	  private BloqueoHelper bloqueoHelper;

	  private RespuestaDTO respuestaActual=null;

	  private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos=new ArrayList<CamposAbiertosLayoutInterface>();
	  private ArrayList<CamposAbiertosLayoutInterface> camposAbiertosAll=new ArrayList<CamposAbiertosLayoutInterface>();

	  private boolean hayMovimiento=false;

	  private boolean usaFirmaCampoAbierto;
	  private SignaturePad mSignaturePad;
	  private Button btnLimpiaFirma;
	  private Button botonSiguietenCA;

	  /**
	   * Created with the activity on the main thread, so runnables posted here run on the UI
	   * thread.
	   */
	  private Handler handler=new Handler();
	  private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable=new ReiniciaEncuestaRunnable();
	  private EncenderPantallaRunnable encenderPantallaRunnable= new EncenderPantallaRunnable();
	  private KeepAliveEmiter kae=new KeepAliveEmiter(this);
	  private ResubirInfoEmiter rie=new ResubirInfoEmiter(this);
	  private Bundle bundle;

	  protected PowerManager.WakeLock wakelock;

	  private static Autoupdater updater;

	  private Button bloquearAppBtn;
	  private Button desbloquearAppBtn;
	  private Button botonMenuVacio;
	  private Button misDatosPorSubirBtn;
	  private Button seleccionarOtraEncuestaBtn;
	  /**
	   * Milliseconds: 60*1000 is one minute. The next constants are 5 s, 12 s and 5 s, and
	   * timeBienvenidaCampos is 5*60*1000 = 300000, five minutes.
	   */
	  private static final int timeOutNormal=60*1000;
	  private static final int timeOutCerrarVerEncuesta=5*1000;
	  private static final int timeOutCerrarContra=12*1000;
	  private static final int timeoutAutoencendido=5*1000;
	  private static final int timeBienvenidaCampos=5*60*1000;

	  private LinearLayout encuestaContainer;

	  private FrameLayout fullEncuestaLayout;

	  private boolean esEnMovimiento=false;
	  private boolean isProgresChangedNps=false;
	  private boolean isSeleccionaBienvenida=false;
	  private boolean isBienvenida=false;
	  private boolean isCargoImagen=false;
	  private int valorNps=-1;
	  private AlertDialog alertaOmitirDatos=null;
	  boolean swTerm=false;
	  boolean swAvanzar=false;
	  boolean esTimeout=true;
	  private boolean terminoReiniciarEncuesta=false;
	  private boolean terminoDescargaEncuesta=false;
	  private boolean terminoActualizaDatos=false;
	  private AlertDialog _dialogTerminos=null;
	  private boolean directoSug=false;
	  private boolean npsPrimero=false;
	  private boolean npsPrimeroActivado=false;
	  private boolean moduloOrdenComponentesActivo=false;
	  private boolean isNps=false;
	  private int totalPreguntas=0;
	  private int controlNpsPrimeroAvance=0;
	  private boolean noRestarMostrar=false;
	  private boolean presentaMenu=false;
	  private boolean menuEstaVisible=false;
	  private boolean hayClickEncuesta=false;
	  private int id_vista_campos_abiertos=-1;
	  private boolean presenta_vista_campos_abiertos=false;
	  private boolean modoPantallaCompletaCamposAbiertos=false;
	  private boolean esUltimoLayout=false;
	  private boolean seMostroTerminos=false;

	  // Al terminar la descarga en segundo plano informa si hay una version nueva
	  private Runnable finishBackgroundDownload = new Runnable() {
	    @Override
	    public void run() {
	      // Only rooted devices are offered an install. Others are just told an update exists.
	      if (RootUtils.isDeviceRooted()) {
	        if (updater.isNewVersionAvailable()) {
	          AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
	          builder.setMessage(R.string.preguntaActualizar);
	          builder.setCancelable(false);
	          builder.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	              startActualizacion();
	            }
	          });
	          builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	              dialog.dismiss();
	            }
	          });
	          builder.create().show();
	          return;
	        }
	        AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
	        builder.setMessage(R.string.noHayActualizacion);
	        builder.setCancelable(true);
	        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	          }
	        });
	        builder.create().show();
	        return;
	      }
	      if (updater.isNewVersionAvailable()) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
	        builder.setMessage(R.string.existeUpdateNoRoot);
	        builder.setCancelable(true);
	        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            dialog.dismiss();
	          }
	        });
	        builder.create().show();
	        return;
	      }
	      AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
	      builder.setMessage(R.string.noHayActualizacion);
	      builder.setCancelable(true);
	      builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	          dialog.dismiss();
	        }
	      });
	      builder.create().show();
	    }
	  };

	  // Actualiza sin preguntar solo en dispositivos rooteados
	  private Runnable finishVerificarActualizacion = new Runnable() {
	    @Override
	    public void run() {
	      // Updates silently only when the device is rooted and a newer version is available.
	      // Otherwise it does nothing and shows nothing.
	      if (RootUtils.isDeviceRooted() && updater.isNewVersionAvailable()) {
	        startActualizacion();
	      }
	    }
	  };

	  public void setListaRedireccion(RedirectFSRDTO[] fsrdtos) {
	    // clone() copies only the array, so later changes to the caller's array don't show here,
	    // but the elements are still shared. getRedirect clones each element before handing it
	    // out. A null argument throws NullPointerException.
	    listaRedireccion = (RedirectFSRDTO[]) fsrdtos.clone();
	  }

	  // Devuelve una copia de la ultima redireccion asociada al boton
	  private RedirectFSRDTO getRedirect(int idBoton) {
	    RedirectFSRDTO redirect = null;
	    if (listaRedireccion != null) {
	      for (int i = 0; i < listaRedireccion.length; i++) {
	        if (listaRedireccion[i].getId_boton() == idBoton) {
	          redirect = listaRedireccion[i].clone();
	        }
	      }
	    }
	    return redirect;
	  }

	  public void esperaLiberarFocoMenu() {
	    if (presentaMenu) {
	      // Clears presentaMenu one second later. Each call while it is set queues another
	      // clearing runnable.
	      handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	          presentaMenu = false;
	        }
	      }, 1000L);
	    }
	  }

	  public boolean isMenuVisible() {
	    return menuEstaVisible;
	  }

	  @Override
	  public void onWindowFocusChanged( boolean hasFocus ) {
	    super.onWindowFocusChanged( hasFocus );

	  }

	  public void modoPantallaCompleta(boolean modoPantallaCompletaCamposAbiertos) {
	    this.modoPantallaCompletaCamposAbiertos = modoPantallaCompletaCamposAbiertos;
	    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
	    editor.putBoolean(Constantes.PREF_SUPER_FULLSCREEN, modoPantallaCompletaCamposAbiertos);
	    // commit() writes before returning, so a later hideSystemUI reads the new value.
	    editor.commit();
	  }

	  public void hideSystemUI(){

	    SharedPreferences prefs1 =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    // Defaults to true when the preference has never been written.
	    Boolean fullScreen = prefs1.getBoolean(Constantes.PREF_SUPER_FULLSCREEN, true);
	    getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );

	    if(RootUtils.esDispositivoRooteado()){
	      // IMMERSIVE_STICKY exists only from API 19, so older versions get this extra call before
	      // the common flags.
	      if( Build.VERSION.SDK_INT < 19) {
	        getWindow().getDecorView().setSystemUiVisibility( 8 );
	      }

	      final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	        | View.SYSTEM_UI_FLAG_FULLSCREEN
	        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

	      View decorView = getWindow().getDecorView();
	      decorView.setSystemUiVisibility(flags);
	      decorView.setFitsSystemWindows(true);

	      getActionBar().hide();
	    }else{
	      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	        WindowManager.LayoutParams.FLAG_FULLSCREEN);
	      final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	        | View.SYSTEM_UI_FLAG_FULLSCREEN
	        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	        | View.SYSTEM_UI_FLAG_LOW_PROFILE ;


	      View decorView = getWindow().getDecorView();
	      decorView.setSystemUiVisibility(flags);
	      getActionBar().hide();

	      decorView.setFitsSystemWindows(true);

	    }

	  }
	  private OnScreenOffReceiver onScreenOffReceiver;

	  private void registerKioskModeScreenOffReceiver() {
	    final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    onScreenOffReceiver = new OnScreenOffReceiver();
	    try{
	      unregisterReceiver(onScreenOffReceiver);
	      registerReceiver(onScreenOffReceiver, filter);
	    }catch(Exception e){

	    }
	  }

	  private void startKioskService() {
	    Log.i("Kiosko","PACKAGE NAME: " + getApplicationContext().getPackageName());

	    SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    SharedPreferences.Editor editorP =prefs.edit();
	    // commit() writes synchronously, so the kiosk flag is already stored when the service
	    // starts.
	    editorP.putBoolean(Constantes.PREF_KIOSK_MODE, true);
	    editorP.commit();

	    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
	    boolean servicioVivo = false;

	    // getRunningServices is deprecated and on newer Android reports only this app's own
	    // services. KioskService is started only when no running instance of that class is listed.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	      if (KioskService.class.getName().equals(service.service.getClassName())) {
	        servicioVivo = true;
	      }
	    }
	    if (!servicioVivo) {
	      startService(new Intent(getApplicationContext(), KioskService.class));
	    }
	  }

	  public void bloqueaApp(final boolean bloquear){
	    try {
	      Log.w("VERSION",""+Build.VERSION.SDK_INT);
	      DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

	      // isLockTaskPermitted, setLockTaskPackages and startLockTask need API 21, so on older
	      // versions this method only logs.
	      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

	        // minimal API needed is 21

	        if (dpm.isLockTaskPermitted(this.getPackageName())) {
	          Log.w("POLICY", "Esta permitido");
	        } else {
	          Log.w("POLICY", "No permitido");
	          // Ask for permission to set lock task packages

	          String[] packages = {this.getPackageName()};
	          ComponentName cn = new ComponentName(this, AdminReceiver.class);
	          // setLockTaskPackages throws SecurityException unless this app is the device owner
	          // through AdminReceiver. The outer catch then also skips the start or stop of lock
	          // task below.
	          dpm.setLockTaskPackages(cn, packages);


	          Log.w("POLICY", "Revisando de nuevo");

	          if (dpm.isLockTaskPermitted(this.getPackageName())) {
	            Log.w("POLICY", "Ahora si");
	          }else{
	            Log.w("POLICY", "Todavia no");
	          }

	        }

	        // If the package still isn't permitted, startLockTask falls back to screen pinning,
	        // which the user confirms and can leave.
	        if(bloquear)
	          startLockTask();
	        else
	            stopLockTask();

	      }
	    }catch (Exception e){
	      e.printStackTrace();
	    }

	  }

	  /**
	   * Static, so it is shared by every instance and outlives recreation of the activity while
	   * the process lives. The same holds for updater.
	   */
	  private static long lastAutopdate;
	  private Button verEncuestaActivaBtn;
	  private View viewMenuPopUp;
	  private Button menuBtn;
	  private PopupMenu menuEncuesta;
	  private Button menuConfigAdmin;
	  private Button volverBtn;
	  private Button cerrarSesionBtn;
	  private Button versionBtn;
	  private Button actualizarAppBtn;
	  private Button protectorPantallaBtn;

	  public int NPS_CARITA_DETRACTOR=3;
	  public int NPS_CARITA_NEUTRO=8;
	  public int NPS_CARITA_PROMOTOR=10;

	  private boolean isProtectorPantallaVisible=false;
	  private Handler handlerTimer=new Handler();

	  private Runnable timerInactividadRunnable;
	  private Runnable timerAbandonoRunnable;

	  // Receptor para finalizar encuesta cuando llega una nueva
	  private BroadcastReceiver finishSurveyReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // The action string must match exactly what the sender broadcasts. The survey is reset
	      // only while a response is in progress.
	      if ("FINALIZAR_ENCUESTA_ACTUAL".equals(intent.getAction())) {
	        Log.w("ENCUESTA", "Finalizando encuesta actual por nueva solicitud WebSocket");
	        if (respuestaActual != null) {
	          reiniciaEncuesta();
	        }
	      }
	    }
	  };

}
