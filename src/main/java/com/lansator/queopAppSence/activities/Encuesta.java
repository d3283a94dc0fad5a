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
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;
import com.lansator.queopAppSence.debug.ViewServer;
import com.lansator.queopAppSence.dialogs.MisDatosDialogFragment;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.helper.ApiClientHelper;
import com.lansator.queopAppSence.helper.Fraccion;
import com.lansator.queopAppSence.helper.ScreenHelper;
import com.lansator.queopAppSence.receivers.NetworkStateReceiver;
import com.lansator.queopAppSence.utils.SecurityUtils;
import com.google.analytics.tracking.android.EasyTracker;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import android.app.ActionBar;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.controller.BloqueoApp;
import com.lansator.queopAppSence.controller.LoginController;
import com.lansator.queopAppSence.dbo.LogDBO;
import com.lansator.queopAppSence.dto.LogDTO;
import com.lansator.queopAppSence.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.EventInput;
import java.util.Calendar;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import com.lansator.queopAppSence.dbo.EncuestaDBO;
import com.lansator.queopAppSence.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.AlarmaDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.Medio;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import com.lansator.queopAppSence.helper.FileUtils;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import android.content.res.Resources;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import com.lansator.queopAppSence.adapter.BasicLayoutEncuestaAdapter;
import com.lansator.queopAppSence.adapter.DejarComentarioAdapter;
import com.lansator.queopAppSence.adapter.PreguntaAbiertaAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta2CarasSiNoAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta2CarasSiNoVbgAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta4CarasAcidoAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta4CarasAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta5CarasVersion2Adapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta5CarasVersion3Adapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuesta5EstrellasAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuestaAdapter;
import com.lansator.queopAppSence.adapter.PreguntaEncuestaAdapter7caritas;
import com.lansator.queopAppSence.adapter.camposAbiertos.BasicCampoAbiertoAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.EdadAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.EmailAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.FechaNacimientoAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.ListaAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.NombreAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.NumericoAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.NumeroBoletaAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.RutAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.SexoAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.SionoAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.TelefonoAdapter;
import com.lansator.queopAppSence.dto.ItemBuzonDTO;
import com.lansator.queopAppSence.dto.OrdenComponentesDTO;
import com.lansator.queopAppSence.dto.PreguntaEncuestaDTO;
import com.lansator.queopAppSence.helper.DesordenaArray;
import com.lansator.queopAppSence.helper.ImageResize;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import com.lansator.queopAppSence.dialogs.ErrorCamposDialogFragment;
import com.lansator.queopAppSence.dto.RespuestaPreguntaEncuestaDTO;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import com.lansator.queopAppSence.dto.ItemDobleClickDTO;
import com.lansator.queopAppSence.dto.RespuestaDcDTO;
import com.lansator.queopAppSence.dto.RespuestaNpsDTO;
import java.io.ByteArrayOutputStream;

/**
 * Activity that turns the current EncuestaDTO into a stack of screens inside layoutContenedor.
 * Each screen has one adapter in listaVistas, and the list order is the order in which the survey
 * steps through them. Listeners such as OcultarImgBienvenidaClickListener pass an index into this
 * list to avanzar.
 * The nested listeners share this activity's state: each records its piece of the answer into
 * respuestaActual and restarts the abandonment timer before it moves. The activity runs full
 * screen, and its wake-up and timer runnables run on the main thread.
 */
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

    /**
     * Counts menu openings whose 5 s close timer has not fired yet. The survey layout is restored
     * only when it falls back to 0.
     */
	  private int referenciaDesbloqueo=0;

    /**
     * Upper scores of the NPS groups, set from getTipoNps in onPostGetEncuesta: 6/8/10 for types 0
     * and 1, and 4/5/7 for type 2. Any other type keeps the values of the previous load, which are
     * 0 before the first one.
     * NPS bands: a score up to NPS_DETRACTOR is detractor, up to NPS_NEUTRO is neutral, anything
     * above is promoter. With 6 and 8, a 7 is neutral and a 9 is promoter. NPS_DETRACTOR must stay
     * below NPS_NEUTRO or the neutral band is empty.
     */
	  public int NPS_DETRACTOR;
	  public int NPS_NEUTRO;
	  public int NPS_PROMOTOR;
	  /**
	   * Milliseconds: 120000 is two minutes of inactivity. The next line, 60000, is one minute.
	   * Both are screen-saver delays; the second one runs after the survey is abandoned.
	   */
	  private int timeOutInactividad=120000;
	  private int timeOutAbandono=60000;

    /**
     * Index into listaVistas of the view on screen; the NPS-first listeners overwrite it before
     * calling avanzar.
     */
	  private int actual = 0;

	  private boolean esFirmaObligatoria;
	  private boolean permitePausarApp;

    /**
     * One adapter per screen, in step order. It is replaced by an empty list at the start of every
     * onPostGetEncuesta.
     */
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

    /**
     * Created lazily by whichever listener acts first, so every listener checks for null before
     * writing.
     */
	  private RespuestaDTO respuestaActual=null;

    /**
     * The open fields whose answers the save and skip listeners work on. It is rebuilt on every
     * load and can hold both the welcome screen's initial fields and the contact screen's
     * unanswered fields.
     */
	  private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos=new ArrayList<CamposAbiertosLayoutInterface>();
    /**
     * Every contact field that was built, including those hidden because an answer is already
     * stored. onPostGetEncuesta adds to it without clearing it first.
     */
	  private ArrayList<CamposAbiertosLayoutInterface> camposAbiertosAll=new ArrayList<CamposAbiertosLayoutInterface>();

	// Deteccion de abandono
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
    /**
     * Single instances, so handler.removeCallbacks can find and cancel the runnable that was
     * posted earlier, such as a pending restart before it is posted again.
     */
	  private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable=new ReiniciaEncuestaRunnable();
	  private EncenderPantallaRunnable encenderPantallaRunnable= new EncenderPantallaRunnable();
	  private KeepAliveEmiter kae=new KeepAliveEmiter(this);
	  private ResubirInfoEmiter rie=new ResubirInfoEmiter(this);
	  private Bundle bundle;

	  protected PowerManager.WakeLock wakelock;

	/**
	 * Each instance creates its own updater before a check, and its callbacks read that one.
	 */
	  private Autoupdater updater;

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
    /**
     * Reset to false every time the NPS block is built.
     */
	  private boolean isProgresChangedNps=false;
    /**
     * Lets only the first tap on a welcome-image button advance. It is reset to false each time
     * the image welcome is built.
     */
	  private boolean isSeleccionaBienvenida=false;
	  private boolean isBienvenida=false;
	  private boolean isCargoImagen=false;
    /**
     * -1 means no NPS score has been chosen. It is reset at the start of every load and again
     * before the NPS screens are built. ResponderNPSClickListener relies on it for the mandatory
     * check.
     */
	  private int valorNps=-1;
	  private AlertDialog alertaOmitirDatos=null;
	  boolean swTerm=false;
	  boolean swAvanzar=false;
	  boolean esTimeout=true;
	  private boolean terminoReiniciarEncuesta=false;
	  private boolean terminoDescargaEncuesta=false;
	  private boolean terminoActualizaDatos=false;
	  private AlertDialog _dialogTerminos=null;
    /**
     * True when getDirectoSug is 1. The comment-box choice screen is then left out of listaVistas,
     * and the form's text is formatted with nombreDespedida.
     */
	  private boolean directoSug=false;
    /**
     * npsPrimero is the survey's own setting. npsPrimeroActivado also requires an NPS and at least
     * one question or double-click view, so there is something to jump over.
     */
	  private boolean npsPrimero=false;
	  private boolean npsPrimeroActivado=false;
    /**
     * Set once the survey sends a non-empty component order. While it is true, question,
     * double-click and NPS views are collected in mapaLayout and added in component order instead
     * of as they are built.
     */
	  private boolean moduloOrdenComponentesActivo=false;
	  private boolean isNps=false;
    /**
     * The question count plus 3 when the double-click block is on, because that block always adds
     * three views. It is used as the index of the NPS view. Example: 4 questions with double-click
     * give 7.
     */
	  private int totalPreguntas=0;
	  private int controlNpsPrimeroAvance=0;
	  private boolean noRestarMostrar=false;
	  private boolean presentaMenu=false;
	  private boolean menuEstaVisible=false;
	  private boolean hayClickEncuesta=false;
    /**
     * Index in listaVistas of the contact-fields screen. It stays -1 until that screen is added.
     */
	  private int id_vista_campos_abiertos=-1;
	  private boolean presenta_vista_campos_abiertos=false;
	  private boolean modoPantallaCompletaCamposAbiertos=false;
    /**
     * If the menu is opened while this is true, the survey is restarted first.
     */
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
	    listaRedireccion = fsrdtos.clone();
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
	    }catch(Exception e){

	    }
	    registerReceiver(onScreenOffReceiver, filter);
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
	          // through AdminReceiver; the start or stop of lock task below still runs.
	          try {
	            dpm.setLockTaskPackages(cn, packages);
	          } catch (SecurityException e) {
	            e.printStackTrace();
	          }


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
	   * the process lives.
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

    /**
     * Scores recorded by the three-face NPS (type 0): the sad face counts as 3, the neutral as 8
     * and the happy as 10. Against the 6/8/10 thresholds, 3 is below NPS_DETRACTOR, 8 equals
     * NPS_NEUTRO and 10 equals NPS_PROMOTOR.
     */
	  public int NPS_CARITA_DETRACTOR=3;
	  public int NPS_CARITA_NEUTRO=8;
	  public int NPS_CARITA_PROMOTOR=10;

	  private boolean isProtectorPantallaVisible=false;
    // protección de pantalla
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


	@Override
	public void onCreate(Bundle savedInstanceState) {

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

		super.onCreate(savedInstanceState);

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
			getIntent().putExtra("contieneError", 0);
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
			handler.postDelayed(cerrarDialogo, timeOutCerrarVerEncuesta);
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

	/**
	 * Runnable that dismisses the given dialog when it runs. Posted with a delay so information
	 * and password dialogs close themselves if nobody answers.
	 */
	class CerrarDialogo implements Runnable{

		private AlertDialog dialog;
		
		public CerrarDialogo(AlertDialog dialog){
			this.dialog=dialog;
		}
		@Override
		public void run() {
			ocultarCuadroDialogo(dialog);
		}
		
	}

	/**
	 * Handles menu options by number: 1 other survey, 2 info, 3 my data, 4 lock, 5 unlock, 6 log
	 * out, 7 version, 8 update, 11 Android settings. Menu visibility is cleared and system UI
	 * hidden before any action. Always returns true.
	 */
	public boolean seleccionOpcionV2(int opcion){
		menuEstaVisible = false;
		hideSystemUI();
		switch(opcion){
			case 1://Seleccionar otra encuesta
				accionSeleccionarOtraEncuesta();
				break;
			case 2://Informacion
				AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
		        Session applicationContext = (Session)getApplicationContext();
				EncuestaDTO encuestaActual=applicationContext.getEncuestaActual();
				String message="Sucursal: "+applicationContext.getUsuario().getSucursal()+" - "+"Encuesta: "+encuestaActual.getNombre();
				if(applicationContext.getPersonal()!=null)
					message+=" - "+"Personal: "+applicationContext.getPersonal();
				    
				builder.setMessage(message)
		         .setCancelable(true).setNegativeButton(R.string.ok,
		        		 new DialogInterface.OnClickListener() {
		             	public void onClick(DialogInterface dialog, int id) {
		             		dialog.dismiss();
		             	}
				 });
				AlertDialog dialog=builder.create();
				dialog.show();
				CerrarDialogo cerrarDialogo = new CerrarDialogo(dialog);
				// The info dialog closes on its own after 5000 ms.
				handler.postDelayed(cerrarDialogo, timeOutCerrarVerEncuesta);
				break;
			case 3:
				FragmentManager fragmentManager= getFragmentManager();
				DialogFragment misDatos= new MisDatosDialogFragment();
				misDatos.show(fragmentManager, "tagMisDatos");
				break;
			case 4://Bloquear
				bloquearApp();
				bloquearAppBtn.setVisibility(View.GONE);
				desbloquearAppBtn.setVisibility(View.VISIBLE);
				break;
			case 5://Desbloquear
				accionDesbloquear();
				desbloquearAppBtn.setVisibility(View.GONE);
				bloquearAppBtn.setVisibility(View.VISIBLE);
				break;
			case 6: 
				accionCierraSesion();
				break;
			case 7: 		 								
				AlertDialog.Builder builder_ = new AlertDialog.Builder(Encuesta.this);				
				// If the package lookup throws, the first two entries stay null and are formatted
				// as they are.
				Object[] args=new Object[3];
				try {
					args[0]=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					args[1]=getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
					args[2]=Constantes.medio;
		        } catch(PackageManager.NameNotFoundException e) {
		            e.printStackTrace();

		        }
				builder_.setMessage(String.format(getString(R.string.versionString), args))
		         .setCancelable(false);
				builder_.setPositiveButton(R.string.ok,
		        		 new DialogInterface.OnClickListener() {
		             	public void onClick(DialogInterface dialog, int id) {
		             		dialog.dismiss();
		             	}
				 });
				AlertDialog dialog_=builder_.create();								
				dialog_.show();
				CerrarDialogo cerrarDialogo_ = new CerrarDialogo(dialog_);
				// The version dialog is not cancelable, so it stays until OK or the 12000 ms
				// timer.
				handler.postDelayed(cerrarDialogo_, 12000);
				break;
			case 8:
				// Allows the pause caused by the updater before it starts.
				permitePausarApp = true;
				updater = new Autoupdater(this, this,false);		
				updater.DownloadData(finishBackgroundDownload,null);
				break;	
			case 11://Configuracion android
				final View customTitle = getLayoutInflater().inflate(R.layout.input_password_layout, null);
				final TextView texto = (TextView) customTitle.findViewById(R.id.passwordDesbloquearAppTxt);					
				final String passStored=((Session)getApplicationContext()).getLogin().getPass();
				AlertDialog.Builder builderPass = new AlertDialog.Builder(Encuesta.this);
				builderPass.setView(customTitle);
				builderPass.setPositiveButton(
						  R.string.ok,
				         new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog,
				                     int which) {							
				            	 String pass=texto.getText().toString().trim();
								// Trimmed and compared ignoring case with the stored login
								// password. A wrong password closes the dialog with no message.
								if (pass.equalsIgnoreCase(passStored)) {		
									bloqueaApp(false);
									BloqueoApp.desbloquearAppSinPassword(Encuesta.this);
									ocultarTeclado();
									permitePausarApp = true;								
									// The lock and full-screen mode are lifted first so the system
									// settings screen can be used.
									modoPantallaCompleta(false);
									startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
								}
				             }
				         });				
				builderPass.setNegativeButton(R.string.no,
				         new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog,
				                     int which) {
				                 dialog.dismiss();
				             }
				         });
				builderPass.setOnCancelListener(
				        new DialogInterface.OnCancelListener() {
				            public void onCancel(DialogInterface dialog){
				            	ocultarTeclado();	            	
				            }
				        });
				AlertDialog dialogPass = builderPass.create();	
				try{
					dialogPass.show();
					CerrarDialogo cerrarDialogoTmp = new CerrarDialogo(dialogPass);
					handler.postDelayed(cerrarDialogoTmp, timeOutCerrarContra);
				}catch(Exception e){}
				
				break;
			// Option 9 always asks for the screen-saver key. Any other unmatched option opens the
			// unlock dialog only while the session is locked. Otherwise it does nothing.
			default:
				if(!sesion.isLocked() ){
					if(opcion==9){
						activaDialogoProtectorPantalla();
					}														
				}
				else{
					if(opcion==9){
						activaDialogoProtectorPantalla();
					}else{
						accionDesbloquear();
					}					
				}
					
				break;
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		return seleccionItemMenu(item);
	}

	private void accionReinicioTablet() {
		
		// Any exception here is only logged, not rethrown.
		try{
			long now = SystemClock.uptimeMillis();
			KeyEvent homeDown = new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HOME, 0, 0, 0, 0, 0);
			// The touch up is injected 3000 ms after the down, at the same point.
			KeyEvent homeUp = new KeyEvent(now + 3000, now + 3000,
					KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, 0, 0, 0, 0, 0);
			EventInput eventInput = new EventInput();
			eventInput.injectMotionEvent(InputDevice.SOURCE_TOUCHSCREEN,
					MotionEvent.ACTION_DOWN,now, 0, 0, 1);
			eventInput.injectMotionEvent(InputDevice.SOURCE_TOUCHSCREEN,
					MotionEvent.ACTION_UP,now+3000, 0, 0, 1);
			
		}catch(Exception e){
			e.printStackTrace();
			Log.d("LOGTAG", "SendKeyEvent exception:"+e.getMessage());
		}
		
	}

	/**
	 * Asks for the screen-saver key. Unlike the other password dialogs, it posts no auto-close
	 * timer.
	 */
	private void activaDialogoProtectorPantalla(){
		final View customTitle = getLayoutInflater().inflate(R.layout.input_protector_layout, null);
		final TextView texto = (TextView) customTitle.findViewById(R.id.passwordDesbloquearAppTxt);
		
		
		AlertDialog.Builder builder_ = new AlertDialog.Builder(Encuesta.this);
		builder_.setView(customTitle);
		
		builder_.setPositiveButton(
				R.string.ok,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,
		                     int which) {
		            	 ocultarTeclado(); 	            	
		            	 Session applicationContext = (Session)getApplicationContext();            	
		    			 String pass=texto.getText().toString().trim();
						// The key is trimmed and compared ignoring case. A wrong key just closes
						// the dialog.
						if (pass.equalsIgnoreCase(applicationContext.getProtectorPantalla().getClave())) {
							abreProtectorPantalla();
						}
		             }
		         });
		
		builder_.setNegativeButton(R.string.no,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,
		                     int which) {		            	
		            	 ocultarTeclado();
		            	 dialog.dismiss();
		            	 hideSystemUI();
		             }
		         });
		
		builder_.setOnCancelListener(
		        new DialogInterface.OnCancelListener() {
		            public void onCancel(DialogInterface dialog){
		            	ocultarTeclado();
		            	hideSystemUI();
		            }
		        });
		
		
		AlertDialog dialog_ = builder_.create();
		// show() can throw if the activity window is already gone. The dialog is then skipped.
		try{
			dialog_.show();
		}catch(Exception e){
			
		}
	}

	private void abreProtectorPantalla(){
		Log.w("ENCUESTA", "abreProtectorPantalla()");
		// The current answer is saved before leaving, even if the screen saver is already open.
		reiniciaEncuesta();
		// Guard so the screen saver is launched at most once. This activity finishes after
		// starting it.
		if(!isProtectorPantallaVisible){
			isProtectorPantallaVisible=true;
			permitePausarApp = true;	
			Intent i = new Intent(this, ProtectorPantalla.class);
			startActivity(i);
			finish();
		}	
		hayMovimiento = false;
	}

	private void cerrarProtectorPantalla(){
		Log.w("ENCUESTA", "cerrarProtectorPantalla()");
		permitePausarApp = false;
		// The action string must match the one the screen saver listens for.
		Intent intent = new Intent("CERRAR_PROTECTOR_PANTALLA");		
       	sendBroadcast(intent);
	}

	@Override
	protected void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		// Lets scrolling work again once the activity is no longer visible.
		bloqueoHelper.desbloqueaScroll();
		
	}

	/**
	 * Draws text centred on the button mark image. The bitmap is 6 px larger than requested in
	 * each dimension.
	 */
	private Drawable getDrawerThumbText(int width,int height,String texto){
		Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marca_boton),width+6,height+6, true);
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		// Density is cut to an int before scaling. 1.5 gives 1, so 20 px. 2.0 gives 40 px.
		int textSize = (int)getResources().getDisplayMetrics().density;
		paint.setTextSize(textSize * 20);
		paint.setAntiAlias(true);
		Canvas canvas = new Canvas(bitmap);
		Rect bounds = new Rect();
		paint.getTextBounds(texto, 0, texto.length(), bounds);
		int h = bounds.height();
		int w = bounds.width();
		
		// x is the centre minus half the text width. For a 106 px bitmap and 40 px text, x = 33. y
		// is the baseline, placed half the text height below the centre.
		canvas.drawText(texto, bitmap.getWidth()/2-w/2, bitmap.getHeight()/2+h/2, paint);
		BitmapDrawable bit=new BitmapDrawable(getResources(), bitmap);
		bit.setAntiAlias(true);
		return bit;
	}

	/**
	 * Dismiss errors are swallowed so a timer firing on a dialog that is already gone does not
	 * crash.
	 */
	private void ocultarCuadroDialogo(AlertDialog dialog) {
		try{
			dialog.dismiss();
		}catch(Exception e){}
	}

	private void ocultarFragmentoDialogo(DialogFragment dialogFragment) {
		dialogFragment.dismiss();	
	}

	private void accionSeleccionarOtraEncuesta(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View customTitle = getLayoutInflater().inflate(R.layout.input_password_layout, null);
		final TextView texto = (TextView) customTitle.findViewById(R.id.passwordDesbloquearAppTxt);
		TextView titulo = (TextView) customTitle.findViewById(R.id.tituloLayout);
		builder.setView(customTitle);
		builder.setPositiveButton(
				"OK",
		         new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,
		                    int which) {
		            	ocultarTeclado();
		            	String pass=texto.getText().toString().trim();
						// On a match: overscan off, unlock, allow the pause, drop the stored
						// survey, then open the survey list and finish this screen.
						if (pass.equalsIgnoreCase(sesion.getLogin().getPass())) {
							ScreenHelper.setOverscan(false,getApplicationContext(),getParent());
							bloqueaApp(false);
							permitePausarApp = true;
							LoginController.deleteEncuestaActual(Encuesta.this);
							Intent i=new Intent(Encuesta.this, ListaEncuesta.class);
							startActivity(i);
							finalizar();
						}
		            }
		        });
		
		builder.setNegativeButton(R.string.no,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,
		                     int which) {
		                 dialog.dismiss();
		             }
		         });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog){
				ocultarTeclado();
			}
		});
		AlertDialog dialog = builder.create();	
		dialog.show();
	}

	/**
	 * Log-out after password check. The order is: close the web socket, close the remote session,
	 * lift overscan and the lock, record the closing time, delete the stored login and survey,
	 * then go to Login.
	 */
	private void accionCierraSesion(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View customTitle = getLayoutInflater().inflate(R.layout.input_password_layout, null);
		final TextView texto = (TextView) customTitle.findViewById(R.id.passwordDesbloquearAppTxt);
		TextView titulo = (TextView) customTitle.findViewById(R.id.tituloLayout);
		titulo.setText(R.string.cerrarSessionString);
		builder.setView(customTitle);
		builder.setPositiveButton(
				  R.string.ok,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,
		                     int which) {
		                 ocultarTeclado();
		            	 String pass=texto.getText().toString().trim();
						if (pass.equalsIgnoreCase(sesion.getLogin().getPass())) {
							Log.w("CerrarSession========>","CerrarSession Encuesta.java");
							Session app = (Session)getApplicationContext();
							app.terminateWebSocketConnection();
							ApiClientHelper.closeRemoteSession(sesion.getUsuario().getIdInstancia(),sesion.getUsuario().getIdSucursal());						
	                        permitePausarApp = true;
	                        ScreenHelper.setOverscan(false, getApplicationContext(), getParent());
							bloqueaApp(false);
							LogDTO log = new LogDTO();
							// This local shadows the field of the same name. Both read the
							// application context.
							Session sesion=(Session) Encuesta.this.getApplicationContext();
							log.setUsuario(sesion.getLogin().getUser());
							log.setPass(sesion.getLogin().getPass());
							log.setFechaCierre(Calendar.getInstance());
							LogDBO.guardarCierre(log, getApplicationContext());
							LoginController.deleteLogin(Encuesta.this);
							LoginController.deleteEncuestaActual(Encuesta.this);
							Intent i=new Intent(Encuesta.this, Login.class);
							startActivity(i);
							finalizar();							
						} 							
		             }
		         });
		
		builder.setNegativeButton(R.string.no,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog,
		                     int which) {
		                 dialog.dismiss();
		             }
		         });
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog){
				ocultarTeclado();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}	

	/**
	 * Does nothing when the session is not locked.
	 */
	private void accionDesbloquear() {
		if(sesion.isLocked()){
			final View customTitle = getLayoutInflater().inflate(R.layout.input_password_layout, null);
			final TextView texto = (TextView) customTitle.findViewById(R.id.passwordDesbloquearAppTxt);		
			AlertDialog.Builder builder_ = new AlertDialog.Builder(Encuesta.this);	
			builder_.setView(customTitle);
			builder_.setPositiveButton(
					  R.string.ok,
			         new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog,
			                     int which) {
			            	 ocultarTeclado();
			            	 String pass=texto.getText().toString().trim();
			            	 desbloquearApp(pass);		    	 						
			             }
			         });
				
			builder_.setNegativeButton(R.string.no,
			         new DialogInterface.OnClickListener() {
			             public void onClick(DialogInterface dialog,
			                     int which) {
			                 dialog.dismiss();
			             }
			         });
			builder_.setOnCancelListener(
				        new DialogInterface.OnCancelListener() {
				            public void onCancel(DialogInterface dialog){
				            	ocultarTeclado();	            	
				            }
				        });
			AlertDialog dialog = builder_.create();
			try{
				dialog.show();
				CerrarDialogo cerrarDialogo = new CerrarDialogo(dialog);
				// The unlock dialog closes itself after 12000 ms.
				handler.postDelayed(cerrarDialogo, timeOutCerrarContra);
			}catch(Exception e){}
		}					
	}

	/**
	 * Locks through BloqueoApp, shows the menu button, hides the action bar and uses the locked
	 * top padding. Menu items are flipped only if the popup menu exists.
	 */
	private void bloquearApp(){
		BloqueoApp.bloquearApp(Encuesta.this);
		menuBtn.setVisibility(View.VISIBLE);
		encuestaContainer.setPadding(0, (int)getResources().getDimension(R.dimen.paddingTopMarcoLoqued), 0, 0);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		bloqueaApp(true);
		if(menuEncuesta!=null){
			menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
			menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
			// The restart item is hidden in both the locked and the unlocked state.
			menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
		}
	}

	/**
	 * BloqueoApp decides whether the password is right. The UI is restored only if the session
	 * then reports unlocked, so a wrong password leaves everything locked.
	 */
	private void desbloquearApp(String pass){
		Session ses1 = (Session)getApplicationContext();
		BloqueoApp.desbloquearApp(pass.trim(), Encuesta.this);
		if(!ses1.isLocked()){
			ActionBar actionBar = getActionBar();
			actionBar.show();
			bloqueaApp(false);
			encuestaContainer.setPadding(0, (int)getResources().getDimension(R.dimen.paddingTopMarco), 0, 0);
			// The size check avoids looking up items in a menu that has not been inflated yet.
			if(menuEncuesta!=null && menuEncuesta.getMenu().size()>0){
				menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
				menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
				menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
			}
				
		}
	}

	/**
	 * Dismisses the progress dialog, hands over the survey, then locks the app if it is not
	 * locked yet (the lock needs the menu button that the survey build creates). Exceptions are
	 * only printed.
	 */
	private void onPostCargaEncuesta(EncuestaDTO encuesta) {	
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		try {
			onPostGetEncuesta(encuesta);
			if(!sesion.isLocked()){
				bloquearApp();
			}
			
		} catch (Exception e) {		
			e.printStackTrace();
		}
	}

	/**
	 * Ends the current answer, stores it and resets the flags for the next respondent. Any
	 * exception skips the remaining steps.
	 */
	private void reiniciaEncuesta(){
		Log.w("ENCUESTA", "reiniciaEncuesta()");
		Log.w("ENCUESTA", "isProtectorPantallaVisible: "+isProtectorPantallaVisible);
		Log.w("ENCUESTA", "hayMovimiento: "+hayMovimiento);
		try{  
			// hide() keeps the terms dialog for reuse instead of dismissing it.
			if(_dialogTerminos!=null && _dialogTerminos.isShowing()){
				_dialogTerminos.hide();
			}
			// Only on timeout, and only while the answer has no open responses yet, so the fields
			// are not copied in twice.
			if(esTimeout && respuestaActual!=null && respuestaActual.getrPreguntasAbiertas()!=null && respuestaActual.getrPreguntasAbiertas().size()==0){
				
				for (CamposAbiertosLayoutInterface cali : camposAbiertos) {
					
					// Blank values and values that fail validation for the comment type are
					// skipped.
					if (cali.getValue() != null && !cali.getValue().trim().equals("")) {
						if (cali.isValido(TipoComentario.fromInt(respuestaActual.getTipoComentario()))) {
							RespuestaPreguntaAbiertaDTO rPregA = new RespuestaPreguntaAbiertaDTO();
							rPregA.setIdPregunta(cali.getPreguntaAbierta().getIdPregunta());
							rPregA.setRespuesta(cali.getValue());
							respuestaActual.getrPreguntasAbiertas().add(rPregA);
						} 
					} 
					
					
				}	
			}
			// Every field in camposAbiertosAll adds its mapped response when that response is not
			// empty.
			if (respuestaActual != null && camposAbiertosAll.size() > 0) {
				for (int i = 0; i < camposAbiertosAll.size(); i++){					
					CamposAbiertosLayoutInterface cali = camposAbiertosAll.get(i);
					String resp=getRespuestaMap(cali.getPreguntaAbierta().getHtml());
					if(resp.length()>0){
						RespuestaPreguntaAbiertaDTO rPregA = new RespuestaPreguntaAbiertaDTO();
						rPregA.setIdPregunta(cali.getPreguntaAbierta().getIdPregunta());
						rPregA.setRespuesta(resp);
						respuestaActual.getrPreguntasAbiertas().add(rPregA);
					}
					
				}				  								
			}
			
			// Save first, then clear the answer, so the saved copy is the filled one.
			guardaRespuestaActual();
			respuestaActual =null;
			configurarSignaturePad();
			
			esUltimoLayout = false;
			seMostroTerminos = false;
			hayMovimiento = false;			
		}
		catch (Exception e) {				
		e.printStackTrace();		
		}
		
	}

    // ----------------- PROTECTOR DE PANTALLA -------------------------
    private void iniciarTimerInactividad() {

        Log.w("ENCUESTA", "iniciarTimerInactividad()");

        // Cancelling first leaves only one screen-saver timer pending at a time.
        cancelarTimers();
        timerInactividadRunnable = () -> abreProtectorPantalla();
        handlerTimer.postDelayed(timerInactividadRunnable, timeOutInactividad);
    }

    private void iniciarTimerAbandono() {

        Log.w("ENCUESTA", "iniciarTimerAbandono()");
        cancelarTimers();
        timerAbandonoRunnable = () -> abreProtectorPantalla();
        handlerTimer.postDelayed(timerAbandonoRunnable, timeOutAbandono);
    }

    private void cancelarTimers() {
        if (timerInactividadRunnable != null) handlerTimer.removeCallbacks(timerInactividadRunnable);
        if (timerAbandonoRunnable != null) handlerTimer.removeCallbacks(timerAbandonoRunnable);

        // The restart runnable can be posted on either handler, so it is removed from both.
        if(reiniciaEncuestaRunnable!=null) {
            handlerTimer.removeCallbacks(reiniciaEncuestaRunnable);
            handler.removeCallbacks(reiniciaEncuestaRunnable);
        }
    }

    private void guardaRespuestaActual(){
        if(respuestaActual != null){
            Session sesion = (Session) getApplication();
            EncuestaDTO encuestaActualGuardada = sesion.getEncuestaActual();
            boolean permiteGuardar = true;
            // If no open answers exist, any mandatory open question blocks saving. Otherwise each
            // mandatory question must have an answer with its id.
            for(PreguntaAbiertaDTO preguntaAbiertaDTO : encuestaActualGuardada.getPreguntasAbiertas()){
                if(respuestaActual.getrPreguntasAbiertas() != null) {
                    if (preguntaAbiertaDTO.isObligatorio()) {
                        RespuestaPreguntaAbiertaDTO rpadto = new RespuestaPreguntaAbiertaDTO();
                        rpadto.setIdPregunta(preguntaAbiertaDTO.getIdPregunta());
                        // contains() finds a match only if RespuestaPreguntaAbiertaDTO equality
                        // goes by question id, because this probe object has nothing else set.
                        if(!respuestaActual.getrPreguntasAbiertas().contains(rpadto)){
                            permiteGuardar = false;
                            break;
                        }
                    }
                }else{
                    if (preguntaAbiertaDTO.isObligatorio()) {
                        permiteGuardar = false;
                        break;
                    }
                }
            }

            //Verifica tipo de comentario (recomendación, sugerencia, reclamo)

            if(permiteGuardar){
                int tipoComentario = respuestaActual.getTipoComentario();
                // A comment type above 0 needs its type-specific mandatory questions answered. If
                // one is missing, the comment, type and category are cleared, but the response is
                // still saved.
                if(tipoComentario>0){
                    //para todas las preguntas
                    for(PreguntaAbiertaDTO preguntaAbiertaDTO : encuestaActualGuardada.getPreguntasAbiertas()){
                        if(preguntaAbiertaDTO.isObligatorio(TipoComentario.fromInt(tipoComentario))){

                            RespuestaPreguntaAbiertaDTO rpadto = new RespuestaPreguntaAbiertaDTO();
                            rpadto.setIdPregunta(preguntaAbiertaDTO.getIdPregunta());
                            if(respuestaActual.getrPreguntasAbiertas() == null || !respuestaActual.getrPreguntasAbiertas().contains(rpadto)){
                                respuestaActual.setComentario(null);
                                respuestaActual.setTipoComentario(0);
                                respuestaActual.setCategoriaComentario(0);
                                break;
                            }
                        }
                    }
                }
            }

            if(permiteGuardar) {
                respuestaActual.setIdEncuesta(encuestaActualGuardada.getIdEncuesta());
                respuestaActual.setIdAsignacion(encuestaActualGuardada.getIdAsignacion());
                // The medium is looked up once and then cached in Constantes.medio for later
                // responses.
                if ("".equals(Constantes.medio))
                    Constantes.medio = Medio.getMedio(getApplicationContext());
                respuestaActual.setMedio(Constantes.medio);
                respuestaActual.setFechaRespuesta(Calendar.getInstance());
                respuestaActual.setIdInstancia(sesion.getUsuario().getIdInstancia());
                // Location is always sent as 0.0, 0.0.
                respuestaActual.setLatitud(0.0);
                respuestaActual.setLongitud(0.0);
                Calendar calendar = Calendar.getInstance();
                // The response is stored locally before the upload is attempted.
                EncuestaDBO.guardaRespuesta(respuestaActual, this);
                NetworkStateReceiver nsr = new NetworkStateReceiver();
                nsr.subirRespuesta(this);

            }

        }
    }

    private void lanzarAlarma(){
        EncuestaDTO encuestaDTO = ((Session) getApplicationContext()).getEncuestaActual();
        AlarmaDTO alarmaDTO = new AlarmaDTO();
        alarmaDTO.setIdAsignacion(encuestaDTO.getIdAsignacion());
        // Survey types 4 and 5 report the seven-face IQ, type 8 the four-face acid IQ, and all
        // others the generic IQ.
        if(encuestaDTO.getTipoEncuesta() == 4 || encuestaDTO.getTipoEncuesta() == 5)
            alarmaDTO.setIqRespuesta(respuestaActual.getIQ7Caritas());
        else if(encuestaDTO.getTipoEncuesta() == 8)
            alarmaDTO.setIqRespuesta(respuestaActual.getIQ4CaritasAcido());
        else
            alarmaDTO.setIqRespuesta(respuestaActual.getIQ());
        new SubirAlarma(getApplicationContext()).execute(alarmaDTO);
    }

    private void ocultarTeclado() {
        // Hide the keyboard if some view has focus
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void avanzar(int valor) {
        // Only forward moves count as the user having interacted with the survey.
        if(valor>0)
            hayClickEncuesta = true;

        ocultarTeclado();

        final EncuestaDTO encuesta = ((Session) getApplication()).getEncuestaActual();
        // Full screen is turned off only when the target is the open-fields view. This runs before
        // the range check, so it applies even when the move is rejected.
        if((actual+valor)==id_vista_campos_abiertos){
            presenta_vista_campos_abiertos = true;
        }else{
            presenta_vista_campos_abiertos = false;
        }

        modoPantallaCompleta(!presenta_vista_campos_abiertos);
        hideSystemUI();

        // The target index must lie inside listaVistas and no move may be in progress.
        // esEnMovimiento is set here to block overlapping moves.
        if(actual+valor>=0 && !esEnMovimiento && listaVistas.size()>actual+valor) {

            esEnMovimiento = true;
            if(valor>0 && npsPrimeroActivado){
                if(controlNpsPrimeroAvance == 0 && actual == 0 && encuesta.isBienvenida()){
                    animar(listaVistas.get(actual).getLayout(), false);
                    listaVistas.get(actual).ocultar();
                    // With NPS first and a welcome view, the first forward step from the welcome
                    // goes straight to index totalPreguntas+1 instead of actual+1.
                    animar(listaVistas.get(totalPreguntas+1).getLayout(), true);
                    listaVistas.get(totalPreguntas+1).mostrar();
                }else{
                    //ocultamos todas las vistas
                    for(int i=0;i<listaVistas.size();i++){
                        listaVistas.get(i).ocultar();
                    }

                    //captura pregunta despues de senti
                    boolean isNpsCorregido = false;
                    // Leaving the NPS-first view at index totalPreguntas skips two slots. With
                    // totalPreguntas 5, actual 5 and valor 1, actual becomes 7 and rest 8. Without
                    // a welcome view they become 6 and 7.
                    if(actual == totalPreguntas){
                        actual = actual + 2;
                        isNpsCorregido = true;
                    }
                    int rest = actual+valor;
                    if(isNpsCorregido){
                        //sin bienvenida se retrocede una vista
                        if (!encuesta.isBienvenida()) {
                            actual = actual-1;
                            rest = rest - 1;
                        }
                        // Once the NPS jump has applied its own correction, later forward steps
                        // must not subtract one again for the missing welcome view.
                        noRestarMostrar = true;
                    }else if(!encuesta.isBienvenida()){
                        if(!noRestarMostrar)
                            rest = rest - 1;
                    }
                    animar(listaVistas.get(rest).getLayout(), true);
                    listaVistas.get(rest).mostrar();

                    if(encuesta.isDc()) {
                        // For DC surveys, the logo is hidden on the two views after the last scale
                        // value. With getMaximo() 10 these are 11 and 12, or 12 and 13 when a
                        // welcome view shifts the indexes.
                        int posLogo = encuesta.getMaximo() + 1;
                        int posLogo2 = posLogo + 1;
                        if (encuesta.isBienvenida()) {
                            posLogo = encuesta.getMaximo() + 2;
                            posLogo2 = posLogo + 1;
                        }
                        if (rest == posLogo || rest == posLogo2)
                            encuestaFrameLayout.findViewById(R.id.linearLogo).setVisibility(View.GONE);
                    }
                }

            }else {
                if (valor > 0) {
                    animar(listaVistas.get(actual).getLayout(), false);
                    listaVistas.get(actual).ocultar();
                    animar(listaVistas.get(actual + valor).getLayout(), true);
                    listaVistas.get(actual + valor).mostrar();
                } else {
                    animarContrario(listaVistas.get(actual).getLayout(), false);
                    listaVistas.get(actual).ocultar();
                    animarContrario(listaVistas.get(actual + valor).getLayout(), true);
                    listaVistas.get(actual + valor).mostrar();
                }
            }

            // This must run before actual is updated. An alarm is sent only when moving from a
            // question view to a non-question view past index 0 with an answer in progress.
            if (listaVistas.get(actual).isPreguntaEncuesta() && !listaVistas.get(actual + valor).isPreguntaEncuesta() && actual + valor > 0 && respuestaActual != null) {
                lanzarAlarma();
            }

            actual += valor;

            // On the last view, a restart countdown of getTimeoutReinicio() seconds is posted. For
            // example, 30 becomes 30000 ms.
            if (listaVistas.size() == (actual + 1)) {
                ocultarTeclado();
                validaTextosDespedida();
                noRestarMostrar = false;
                esTimeout = false;
                hayMovimiento = false;
                esUltimoLayout = true;
                cancelarTimers();
                timerAbandonoRunnable = () -> abreProtectorPantalla();
                handlerTimer.postDelayed(timerAbandonoRunnable, encuesta.getTimeoutReinicio() * 1000);
            }

            // This reduces to actual == 0 with a welcome type other than 2. Only then is the menu
            // rebuilt and its items set from the lock state.
            if (actual == 0 && !(encuesta.getTipoBienvenida()==2 && actual == 0)) {
                if (menuEncuesta != null) {
                    menuEncuesta.getMenu().clear();
                    menuEncuesta.inflate(R.menu.encuesta);
                    menuBtn.setVisibility(View.VISIBLE);

                    if (sesion.isLocked()) {
                        menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
                        menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
                        menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                    } else {
                        menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);
                        menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(true);
                        menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                    }

                    if (!sesion.getProtectorPantalla().isProtectorActivo()) {
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(false);
                    }
                }
            }else{
                menuBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void validaTextosDespedida(){
        EncuestaDTO encuestaActual = ((Session) getApplication()).getEncuestaActual();
        String despedida;
        TextView despedidaTxt = (TextView) findViewById(R.id.despedidaTxt);
        try {
            // Priority order: complaint (3), suggestion (2), NPS detractor, NPS neutral, generic,
            // built-in default. The detractor check comes before neutral so the stricter threshold
            // wins.
            if (encuestaActual.getDespedidaReclamo() != null && encuestaActual.getDespedidaReclamo().length() > 0 &&
                    respuestaActual.getTipoComentario() == Constantes.opcionReclamo && respuestaActual.getComentario().length() > 0) {
                despedida = encuestaActual.getDespedidaReclamo();
            } else if (encuestaActual.getDespedidaSugerencia() != null && encuestaActual.getDespedidaSugerencia().length() > 0 &&
                    respuestaActual.getTipoComentario() == Constantes.opcionSugerencia && respuestaActual.getComentario().length() > 0) {
                despedida = encuestaActual.getDespedidaSugerencia();
            } else if (encuestaActual.getDespedidaNegativo() != null && encuestaActual.getDespedidaNegativo().length() > 0 && respuestaActual.getRespuestaNps() != null &&
                    (respuestaActual.getRespuestaNps().getValor() <= NPS_DETRACTOR && respuestaActual.getRespuestaNps().getComentario().length() > 0)) {
                despedida = encuestaActual.getDespedidaNegativo();
            } else if (encuestaActual.getDespedidaNeutro() != null && encuestaActual.getDespedidaNeutro().length() > 0 && respuestaActual.getRespuestaNps() != null &&
                    (respuestaActual.getRespuestaNps().getValor() <= NPS_NEUTRO && respuestaActual.getRespuestaNps().getComentario().length() > 0)) {
                despedida = encuestaActual.getDespedidaNeutro();
            }else if (encuestaActual.getDespedida() != null && encuestaActual.getDespedida().length() > 0){
                despedida = encuestaActual.getDespedida();
            } else {
                despedida = getString(R.string.despedidaDefault);
            }
        }catch (Exception ex){
            despedida = "¡Muchas gracias!";
            ex.printStackTrace();
        }

        despedidaTxt.setText(despedida);
    }

    private void mostrarTerminos2(){
        Log.w("ENCUESTA","mostrarTerminos2()");
        seMostroTerminos = true;
        final EncuestaDTO encuesta = ((Session) getApplication()).getEncuestaActual();
        if(respuestaActual==null)
            respuestaActual = new RespuestaDTO();
        // Terms codes used here: 3 means shown with no choice yet, 1 means accepted and 2 means
        // rejected.
        respuestaActual.setTerminos(3);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getString(R.string.tituloMensajeTerminos));
        View mView = LayoutInflater.from(this).inflate(R.layout.dialogo_terminos, null);
        // Touching the dialog restarts the abandon timer. Returning false lets the touch still
        // reach child views.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.w("CLICK", "Click en layout TYC 2");
                hayMovimiento = true;
                iniciarTimerAbandono();
                return false;
            }
        });
        TextView terminos = (TextView) mView.findViewById(R.id.lblTerminos);
        String textoTerminos = sesion.getEncuestaActual().getTerminos();
        // Carriage returns in the terms text become the platform line separator.
        textoTerminos = textoTerminos.replaceAll("\r", System.getProperty("line.separator"));
        terminos.setText(textoTerminos);
        builder.setView(mView);
        builder.setPositiveButton(getString(R.string.aceptoTerminos), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                respuestaActual.setTerminos(1);//aceptó
                // On the last layout there is nothing to advance to, so the restart countdown is
                // reset instead.
                if(!esUltimoLayout) {
                    avanzar(1);
                }else{
                    handler.removeCallbacks(reiniciaEncuestaRunnable);
                    handler.postDelayed(reiniciaEncuestaRunnable, encuesta.getTimeoutReinicio() * 1000);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.noAceptoTerminos), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                respuestaActual.setTerminos(2);//no aceptó
                if(!esUltimoLayout) {
                    avanzar(1);
                }else{
                    handler.removeCallbacks(reiniciaEncuestaRunnable);
                    handler.postDelayed(reiniciaEncuestaRunnable, encuesta.getTimeoutReinicio() * 1000);
                }
            }
        });
        _dialogTerminos = builder.create();
        _dialogTerminos.show();
        // The buttons exist only after show(), so styling must come after it. The null checks
        // guard the case where a button is not created.
        Button btnDecline = _dialogTerminos.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button btnAcept = _dialogTerminos.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnDecline != null) {
            btnDecline.setBackgroundDrawable(getResources().getDrawable(R.drawable.no_acepto));
            btnDecline.setTextColor(getResources().getColor(android.R.color.white));
        }
        if (btnAcept != null) {
            btnAcept.setBackgroundDrawable(getResources().getDrawable(R.drawable.acepto));
            btnAcept.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    private void cargarImagenBienvenida(){
        EncuestaDTO encuestaActual = ((Session) getApplication()).getEncuestaActual();
        if(encuestaActual.isBienvenida() && encuestaActual.getTipoBienvenida()==2 && isCargoImagen && encuestaActual.isBienvenida()){
            ImageView imgBackgroundBienvenida = (ImageView)findViewById(R.id.imgBackgroundBienvenida);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int anchoPx = dm.widthPixels;
            int altoPx = dm.heightPixels;

            float x, y;
            // Diagonal in inches, rounded. For example, 1280x800 at 213 dpi gives about 6.01 by
            // 3.76 inches, so the file is "<idEncuesta>_7.png" in the app files directory.
            x = anchoPx / (float)dm.densityDpi;
            y = altoPx / (float)dm.densityDpi;
            double screenInches =  Math.round(Math.sqrt(x * x + y * y));

            String imagePath = encuestaActual.getIdEncuesta()+"_"+(int)screenInches+".png";
            File fileImagePath = getFilesDir();
            File mypath=new File(fileImagePath, imagePath);

            // If no size-specific image is stored, the bundled welcome drawable is used.
            if ((mypath.exists()) && imgBackgroundBienvenida != null){
                imgBackgroundBienvenida.setImageBitmap(BitmapFactory.decodeFile(mypath.getAbsolutePath()));
            }else{
                imgBackgroundBienvenida.setImageResource(R.drawable.bienvenida);
            }
            // Both flags are cleared so the image loads only once until they are set again.
            isBienvenida = false;
            isCargoImagen = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    class AnimacionEncuestaListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation arg0) {
            // Marks the slide as finished and lets touches reach the window again.
            esEnMovimiento = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }

        @Override
        public void onAnimationStart(Animation arg0) {
            // Blocks every touch while a screen slides in or out. Touches come back only in
            // onAnimationEnd, so an animation that never ends leaves the window untouchable.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }

    }

    /**
     * Clase con la que activamos la pantalla al presionar cualquier boton o
     * bien se encuentra en movimiento.
     */
    class EncenderPantallaRunnable implements Runnable {

        @Override
        public void run() {
            // The wake-up loop only runs while the menu is hidden. Once the menu shows, it stops
            // rescheduling itself.
            if (!isMenuVisible()) {
                //Si no estoy en el menu que muestre la pantalla en full
                if (Constantes.fullScreenEnabled)
                    hideSystemUI();

                // The lock is released and acquired again only if it is already held. A lock that
                // is not held is left as it is.
                if (wakelock.isHeld()) {
                    wakelock.release();
                    Log.w("EncenderPantalla", "Adquiriendo pantalla");
                    Log.w("EncenderPantalla", "isProtectorPantallaVisible: "+isProtectorPantallaVisible);
                    Log.w("EncenderPantalla", "hayMovimiento: "+hayMovimiento);
                    wakelock.acquire();

                } else {
                    Log.w("EncenderPantalla", "La pantalla esta encendida");
                }

                // Removing first keeps a single pending copy, so repeated calls do not start
                // parallel 5000 ms loops.
                handler.removeCallbacks(encenderPantallaRunnable);
                handler.postDelayed(encenderPantallaRunnable, timeoutAutoencendido);
            }
        }
    }

    private void finalizar() {
        // Cancels any pending restart so it cannot run after finish(). The isHeld check keeps
        // release() from being called on a lock that is not held.
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        if (wakelock.isHeld()) {
            wakelock.release();
        }
        finish();
    }

    /**
     * Entering slides in from one full view width to the right (+1.0 of itself) into place.
     * Leaving slides from place to one width to the left. Each slide takes 500 ms and blocks
     * touches while it runs.
     */
    private void animar(View pantalla, boolean entrar) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = null;
        if (entrar) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, +1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, +0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, +0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setDuration(500);
        animation.setAnimationListener(new AnimacionEncuestaListener());
        set.addAnimation(animation);

        pantalla.startAnimation(animation);
    }

    /**
     * Mirror of animar: entering comes in from the left, leaving goes out to the right.
     */
    private void animarContrario(View pantalla, boolean entrar) {
        AnimationSet set = new AnimationSet(true);
        Animation animation = null;
        if (entrar) {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, +0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        } else {
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, +0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
        }
        animation.setDuration(500);
        animation.setAnimationListener(new AnimacionEncuestaListener());
        set.addAnimation(animation);

        pantalla.startAnimation(animation);
    }

    /**
     * The survey is read from Session when the task is built, on the calling thread. Later changes
     * to the session survey do not affect this run.
     */
    private class PreparaEncuestaAsyncTask extends AsyncTask<Void, Void, String> {

        private Context context;
        private EncuestaDTO encuesta;

        public PreparaEncuestaAsyncTask(Context context) {
            this.context = context;
            this.encuesta = ((Session) this.context.getApplicationContext()).getEncuestaActual();
        }

        @Override
        protected String doInBackground(Void... voids) {
            //Si tiene imagen de bienvenida
            //Descargo imagen
            if (encuesta.isBienvenida() && encuesta.getTipoBienvenida() == 2) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int widthPixels = metrics.widthPixels;
                int heightPixels = metrics.heightPixels;

                // Dividing pixels by densityDpi gives inches. Example: 1280x800 at 160 dpi is 8 x
                // 5 in, and sqrt(64+25) = 9.43, which rounds to 9.
                float scaleFactor = metrics.densityDpi;

                float widthInches = widthPixels / scaleFactor;
                float heightInches = heightPixels / scaleFactor;
                double screenDiagonal = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

                screenDiagonal = Math.round(screenDiagonal);

                // The remote name and the local file name are both "<idEncuesta>_<inches>.png", so
                // every screen size gets its own image.
                String strUrl = Constantes.dirImgBienvenida + encuesta.getIdEncuesta() + "_" + (int) screenDiagonal + ".png";
                String strNombre = encuesta.getIdEncuesta() + "_" + (int) screenDiagonal + ".png";
                downloadImage(strUrl, strNombre);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            //Cargar imagen de bienvenida
            if (encuesta.isBienvenida() && encuesta.getTipoBienvenida() == 2) {
                // Runs on the UI thread. It loads the image even when the download failed, because
                // the download result is not passed on.
                cargarImagenBienvenida();
            }
        }
    }

    public void GuardaDatosTempSeleccionMultiple(
            Context context,
            int tipo,
            LinearLayout lnrImages,
            LinearLayout lnrComentarioDisc,
            boolean[] image2bool,
            boolean avanza,
            boolean isNps,
            OnPressKeyListener keyListener) {
        String valRspActual = "";
        String changeValORResult = "";
        boolean isOtro = false;
        int nroOpcionSelect = 0;

        for (int i = 0; i < 15; i++) {
            // Si falla la lectura se conserva el valor de la iteracion anterior
            switch (i) {
                case 0:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image1).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 1:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image2).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 2:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image3).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 3:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image4).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 4:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image5).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 5:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image6).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 6:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image7).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 7:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image8).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 8:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image9).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 9:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image10).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 10:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image11).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 11:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image12).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 12:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image13).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 13:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image14).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

                case 14:
                    try {
                        changeValORResult = lnrImages.findViewById(R.id.image15).getContentDescription().toString();
                    } catch (Exception ex) {
                    }
                    break;

            }
            if (image2bool[i] == true) {
                // La descripcion tiene la forma "opcion:valor"
                String[] arrayOpcion = changeValORResult.split(":");
                changeValORResult = arrayOpcion[0];
                String valorOpcion = arrayOpcion[1];
                // Selected values are joined with ':'. Example: "A:3" and "Otro:7" selected gives
                // "3:7", and because of "Otro", nroOpcionSelect becomes 7.
                valRspActual += ":" + valorOpcion;
                if ("Otro".equalsIgnoreCase(changeValORResult)) {
                    // Throws NumberFormatException if the value after "Otro:" is not an integer.
                    nroOpcionSelect = Integer.parseInt(valorOpcion);
                    isOtro = true;
                }
            }
        }
        // Drops the leading ':' left by the loop. With no selection the value stays "".
        if (valRspActual.length() > 0) {
            valRspActual = valRspActual.substring(1);
        }
        // respuestaActual starts as null and must be set before this method is called.
        respuestaActual.getRespuestaDc().setValor(valRspActual);
        respuestaActual.getRespuestaDc().setComentario("");

        if (avanza) {
            LinearLayout logo = (LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo);
            if (isOtro) {//Avanza al nueva diasilla
                String label = null;
                int pasoDefault = 1;
                EncuestaDTO encuesta = ((Session) context.getApplicationContext()).getEncuestaActual();
                // tipo 0, 1 and 2 choose the detractor, neutral and promoter prompts. Any other
                // tipo leaves the label null.
                if (tipo == 0) {
                    label = encuesta.getPreguntaOtroDetractorDc();
                } else if (tipo == 1) {
                    label = encuesta.getPreguntaOtroNeutroDc();
                } else if (tipo == 2) {
                    label = encuesta.getPreguntaOtroPromotorDc();
                }


                TextView txtPregunta = (TextView) lnrComentarioDisc.findViewById(R.id.dcTextViewOtro);
                EditText txtComentario = (EditText) lnrComentarioDisc.findViewById(R.id.txtComentarioDc);
                txtPregunta.setText(label);
                LinearLayout lnrButtons = (LinearLayout) lnrComentarioDisc.findViewById(R.id.botonesLayout1);
                LinearLayout lnrButtons2 = (LinearLayout) lnrComentarioDisc.findViewById(R.id.botonesLayout2);

                Button btnComentar = (Button) lnrComentarioDisc.findViewById(R.id.btnComentarForm1);
                Button btnComentar2 = (Button) lnrComentarioDisc.findViewById(R.id.btnComentarForm2);
                Button btnOmitir = (Button) lnrComentarioDisc.findViewById(R.id.btnOmitirComentarioForm1);
                Button btnOmitir2 = (Button) lnrComentarioDisc.findViewById(R.id.btnOmitirComentarioForm2);
                btnComentar.setOnClickListener(new ResponderOtroDC(context, nroOpcionSelect, true, txtComentario, true, isNps));
                btnComentar2.setOnClickListener(new ResponderOtroDC(context, nroOpcionSelect, true, txtComentario, true, isNps));

                if (npsPrimeroActivado) {
                    btnOmitir.setOnClickListener(new ResponderOtroDC(context, nroOpcionSelect, true, txtComentario, false, isNps));
                    btnOmitir2.setOnClickListener(new ResponderOtroDC(context, nroOpcionSelect, true, txtComentario, false, isNps));
                } else {
                    btnOmitir.setOnClickListener(new AvanzarClickListener(pasoDefault));
                    btnOmitir2.setOnClickListener(new AvanzarClickListener(pasoDefault));
                }

                txtComentario.setOnFocusChangeListener(new OnFocusTextComentarioDCListener(context, logo, lnrButtons, btnComentar2, btnOmitir2));
                txtComentario.removeTextChangedListener(keyListener);
                txtComentario.addTextChangedListener(keyListener);
                if (isNps) {
                    if (npsPrimeroActivado) {
                        pasoDefault = 4;
                    } else {
                        pasoDefault = 2;
                    }
                }
                avanzar(pasoDefault);
            } else {
                logo.setVisibility(TextView.VISIBLE);
                if (npsPrimeroActivado) {
                    avanzar(4);
                } else {
                    avanzar(2);
                }
            }
        }
    }

    /**
     * Linear scan over trimmed keys. The argument itself is not trimmed and must match exactly. If
     * several keys match, the last one wins. With no match the result is "".
     */
    public String getRespuestaMap(String respuesta) {
        String result = "";
        for (Map.Entry<String, String> entry : Constantes.MAP_RA.entrySet()) {
            String key = entry.getKey().trim();
            String val = entry.getValue().trim();
            if (key.equals(respuesta)) {
                result = val;
            }
        }
        return result;
    }

    /**
     * Returns nombre on success and null on any failure. isCargoImagen is false while the download
     * runs and true afterwards, even on failure.
     */
    private String downloadImage(String strUrl, String nombre) {
        Log.i("imgLayout", strUrl);
        isCargoImagen = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL u = new URL(strUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            // timeoutConection is in seconds. Only the connect phase is limited, so a stalled read
            // can still block this background thread.
            conn.setConnectTimeout(Constantes.timeoutConection * 1000);

            File dirFile = getFilesDir();
            File fileTemp = new File(dirFile, nombre + ".tmp");
            File dest = new File(dirFile, nombre);
            Log.i("queop almacenar en", dest.getAbsolutePath());

            conn.connect();
            Log.i("Version File",String.valueOf(conn.getLastModified()));
            // A copy named "<nombre>.<Last-Modified>" serves as a version cache. If the server
            // sends no Last-Modified header, the value is 0, so every such download shares the
            // ".0" copy.
            File fileVersionamiento = new File(dirFile, nombre + "." + conn.getLastModified());
            if (fileVersionamiento.exists()) {
                if (dest.exists()) {
                    dest.delete();
                }
                FileUtils.copy(fileVersionamiento, dest);
                Log.i("Descargando", "No descargara porque existe esta version del archivo");
            } else {
                Log.i("Descargando", strUrl);
                is = conn.getInputStream();
                // Writing to a ".tmp" file first means a failed transfer never leaves a partial
                // image under the final name.
                os = new FileOutputStream(fileTemp);
                byte[] data = new byte[1024];

                int count;
                while ((count = is.read(data)) > 0) {
                    os.write(data, 0, count);
                }
                Log.i("Fin descarga", strUrl);
                // Replaces the previous image with the complete download, then keeps a versioned
                // copy so the next call can skip the download.
                dest.delete();
                fileTemp.renameTo(dest);

                FileUtils.copy(dest, fileVersionamiento);

            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
            nombre = null;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (os != null)
                    os.close();
            } catch (IOException ioe) {
            }
            if (conn != null)
                conn.disconnect();
        }
        isCargoImagen = true;
        return nombre;
    }

    /**
     * Clase que se encarga de hacer la llamada al servicio
     */
    class SubirAlarma extends AsyncTask<AlarmaDTO, Void, Void> {

        private Context context;

        public SubirAlarma(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(AlarmaDTO... params) {
            try {
                // Only the first alarm is sent. A LoginJSONException is logged and swallowed,
                // while other exceptions are not caught.
                AlarmaEncuestaJSON.alarmaEncuesta(params[0], context);
            } catch (LoginJSONException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Marca como terminada la descarga de la encuesta y verifica si se puede terminar el activity
     */
    private void postActualizaEncuesta() {
        terminoDescargaEncuesta = true;
        finalizarActivity();
    }

    private void postActualizaDatos() {
        terminoActualizaDatos = true;
        finalizarActivity();
    }

    /**
     * Siempre e introduce un if para verificar si ya termino los procesos para poder terminar el activity
     */
    private void finalizarActivity() {
        // Finishing waits until the restart, the survey download and the data update have all
        // completed. Whichever completes last triggers finalizar().
        if (terminoReiniciarEncuesta && terminoDescargaEncuesta && terminoActualizaDatos) {
            // Set before finalizar() so it already holds when finishing pauses the activity.
            permitePausarApp = true;
            finalizar();
        }
    }

    private void startActualizacion() {
        Intent i = new Intent(this, ActualizaApp.class);
        try {
            // release() on a lock that is not held throws. The try lets the update screen open
            // regardless of the lock's state.
            wakelock.release();
        } catch (Exception e) {
        }
        startActivity(i);
        finish();
    }

    private void abreUrlRedireccion(String url, String token) {
        Log.w("REDIR", "Vamos a abrir URL "+url);
        // Starting WebviewActivity pauses this activity, so the pause is allowed beforehand. This
        // activity is not finished and remains in the back stack.
        permitePausarApp = true;
        Intent i = new Intent(this, WebviewActivity.class);
        i.putExtra("url", url);
        i.putExtra("token", token);
        startActivity(i);
    }

    /**
     * A tap on the background of a screen closes the soft keyboard.
     */
    class OnClickListenerHideKeyBoard implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            Log.w("CLICK","click en OnClickListenerHideKeyBoard");
            ocultarTeclado();
        }
    }

    /**
     * Any text change in a watched field counts as user activity and restarts the abandonment
     * timer. All three callbacks do this, so one keystroke restarts it more than once, which only
     * moves the deadline later.
     */
    class OnPressKeyListener implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable editable)
        {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after)
        {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count)
        {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }
    }

    /**
     * Hides the welcome image and goes to the screen at index flag in listaVistas. The start
     * button passes 0. The comments and contact buttons pass the index their screen received when
     * it was added.
     */
    class OcultarImgBienvenidaClickListener implements View.OnClickListener
    {
        private FrameLayout frameImg;
        private int flag;

        public OcultarImgBienvenidaClickListener(FrameLayout frameImg, int flag)
        {
            this.frameImg = frameImg;
            this.flag = flag;
        }

        @Override
        public void onClick(View view)
        {
            // Without this guard, a second tap during the fade would call avanzar again.
            if(!isSeleccionaBienvenida)
            {
                isSeleccionaBienvenida = true;
                hayMovimiento = true;
                iniciarTimerAbandono();
                animar(frameImg, false);
                frameImg.setVisibility(View.GONE);
                animar(encuestaFrameLayout, true);
                encuestaFrameLayout.setVisibility(View.VISIBLE);
                avanzar(flag);
            }
        }
    }

    /**
     * A new list selection counts as activity. Clearing the selection does not.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }

    /**
     * Wired to the contact screen's next button, which is shown only in landscape. A tap counts as
     * activity, closes the keyboard and hides the system bars again.
     */
    class OnClickChangeFocusListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            hayMovimiento = true;
            iniciarTimerAbandono();
            ocultarTeclado();
            hideSystemUI();
        }
    }

    /**
     * Rebuilds every screen for encuesta from scratch and resets the per-survey state. Screens are
     * appended in this order: welcome, questions, three double-click views, two NPS views, the
     * views held back for the component order, comment box, contact fields and farewell. The
     * question, double-click and NPS blocks each run in their own try, so a failure in one still
     * lets the later blocks be built.
     */
    private void onPostGetEncuesta(final EncuestaDTO encuesta)
    {
        Log.w("LOG", "encuesta.getNombre(): " + encuesta.getNombre());
        Log.w("LOG", "encuesta.getIdioma(): " + encuesta.getIdioma());
        Log.w("LOG", "encuesta.getTipoEncuesta(): " + encuesta.getTipoEncuesta());
        Log.w("LOG", "encuesta.getEsObligatorioNPS(): " + encuesta.getEsObligatorioNPS());
        Log.w("LOG", "encuesta.getEsObligatorioPrincipalDC(): " + encuesta.getEsObligatorioPrincipalDC());
        Log.w("LOG", "encuesta.getEsObligatorioDC(): " + encuesta.getEsObligatorioDC());
        Log.w("LOG", "encuesta.getDespedidaSugerencia(): " + encuesta.getDespedidaSugerencia());
        Log.w("LOG", "encuesta.getDespedidaReclamo(): " + encuesta.getDespedidaReclamo());
        Log.w("LOG", "encuesta.getDespedidaNeutro(): " + encuesta.getDespedidaNeutro());
        Log.w("LOG", "encuesta.getDespedidaNegativo(): " + encuesta.getDespedidaNegativo());
        Log.w("LOG", "encuesta.getTextoMinimoDc(): " + encuesta.getTextoMinimoDc());
        Log.w("LOG", "encuesta.getTextoMaximoDc(): " + encuesta.getTextoMaximoDc());
        Log.w("LOG", "encuesta.getTextoMinimoNps(): " + encuesta.getTextoMinimoNps());
        Log.w("LOG", "encuesta.getTextoMaximoNps(): " + encuesta.getTextoMaximoNps());
        Log.w("LOG", "encuesta.getModuloOmitirISN(): "+encuesta.getModuloOmitirISN());

        // The application object has to be a Session, or this cast throws.
        Session session = (Session)this.getApplication();

        // A survey never asks for more questions than it has. Example: maximo 10 with 6 questions
        // becomes 6, so listaPregunta has 6 slots and every question is shown.
        if(encuesta.getMaximo() > encuesta.getPreguntasEncuesta().length){
            encuesta.setMaximo(encuesta.getPreguntasEncuesta().length);
        }

        // Both containers are emptied so that a reload does not stack a second copy of the
        // screens.
        layoutContenedor.removeAllViews();
        fullEncuestaLayout.removeAllViews();

        valorNps = -1;
        // Types 0 and 1 use thresholds on a 0-10 scale. Type 2 uses the nps_layout_1a7 layouts and
        // thresholds on a 1-7 scale.
        if(encuesta.getTipoNps() == 0 || encuesta.getTipoNps() == 1)
        {
            NPS_DETRACTOR = 6;
            NPS_NEUTRO = 8;
            NPS_PROMOTOR = 10;
        }else if(encuesta.getTipoNps() == 2)
        {
            NPS_DETRACTOR = 4;
            NPS_NEUTRO = 5;
            NPS_PROMOTOR = 7;
        }

        LinearLayout linearLayoutFlag = (LinearLayout)encuestaFrameLayout.findViewById(R.id.linearLayoutFlags);
        // The flags are rebuilt below, one per question.
        linearLayoutFlag.removeAllViews();

        listaVistas = new ArrayList<LayoutEncuestaAdapterInterface>();
        camposAbiertos = new ArrayList<CamposAbiertosLayoutInterface>();

        LayoutInflater inflater = LayoutInflater.from(this);

        // This must run before setEncuestaActual. The assignment id is read from the survey still
        // held by the session and copied onto the new object, so the replacement carries the same
        // assignment id.
        encuesta.setIdAsignacion(session.getEncuestaActual().getIdAsignacion());
        session.setEncuestaActual(encuesta);

        // removeAllViews above detached encuestaFrameLayout, so it can be added back here. Adding
        // a view that still has a parent throws IllegalStateException.
        fullEncuestaLayout.addView(encuestaFrameLayout);

        Bitmap bMap;
        // A logo that does not decode as an image gives null. A 1x1 white bitmap takes its place,
        // so the resize and the ImageView always receive a bitmap.
        byte bImg[] = Base64.decode(encuesta.getLogo(), Base64.DEFAULT);
        bMap = BitmapFactory.decodeByteArray(bImg,0,bImg.length);
        if(bMap==null){
            bMap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            bMap.setPixel(0, 0, Color.WHITE);
        }

        // The logo is scaled into the widthLogo by heigthLogo box from the dimension resources.
        bMap = ImageResize.redimensionarImagenAspecto(bMap, getResources().getDimension(R.dimen.widthLogo), getResources().getDimension(R.dimen.heigthLogo));

        ImageView logoEmpresaIMG = (ImageView) encuestaFrameLayout.findViewById(R.id.logoEmpresa);
        logoEmpresaIMG.setImageBitmap(bMap);

        LinearLayout linearLogo = (LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo);
        linearLogo.setVisibility(View.VISIBLE);

        // One watcher is shared by every text field built during this load.
        final OnPressKeyListener onPressKeyListener = new OnPressKeyListener();

        // This is the survey frame's menu button. When the image welcome is used, it is replaced
        // below by the welcome's own button.
        menuBtn = (Button)encuestaFrameLayout.findViewById(R.id.botonMenuEncuesta);
        menuBtn.setVisibility(View.VISIBLE);
        session.setMarca(Build.MANUFACTURER);
        session.setModelo(Build.MODEL);

        directoSug = (encuesta.getDirectoSug() == 1);

        npsPrimero = (encuesta.getNpsPrimero() == 1);
        isNps = encuesta.isNps();
        totalPreguntas = encuesta.getMaximo();
        if(encuesta.isDc())
            totalPreguntas+=3;
        // Example: maximo 0 with double-click on gives totalPreguntas 3, so NPS-first can still
        // apply. With neither questions nor double-click it stays off.
        npsPrimeroActivado = npsPrimero&&isNps&&totalPreguntas>0;
        controlNpsPrimeroAvance = 0;

        RelativeLayout bienvenidaBasic = null;
        FrameLayout bienvenidaLayoutImg = null;
        Button btnIniciaComentarios=null;
        Button btnIniciaDatos = null;

        if(encuesta.isBienvenida())
        {
            // Welcome type 2 is a full-screen image over the survey, with its own start, comments
            // and contact buttons. Type 1 is a text screen that becomes index 0 of listaVistas.
            // Any other type adds no welcome.
            if(encuesta.getTipoBienvenida()==2)
            {
                bienvenidaLayoutImg = (FrameLayout) inflater.inflate(R.layout.bienvenida_img_layout, null, false);
                bienvenidaLayoutImg.setVisibility(View.VISIBLE);
                fullEncuestaLayout.addView(bienvenidaLayoutImg);
                // From here on, the menu listener below goes to this button, because the image
                // welcome covers the survey frame.
                menuBtn = (Button)bienvenidaLayoutImg.findViewById(R.id.botonMenuEncuesta);
                final Button btnIniciaEncuesta = (Button)bienvenidaLayoutImg.findViewById(R.id.btnIniciaEncuesta);
                btnIniciaComentarios = (Button)bienvenidaLayoutImg.findViewById(R.id.btnIniciaComentarios);
                btnIniciaDatos = (Button)bienvenidaLayoutImg.findViewById(R.id.btnIniciaDatos);

                ImageView img = (ImageView)bienvenidaLayoutImg.findViewById(R.id.imgBackgroundBienvenida);

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                float dpiWidth = metrics.densityDpi;
                float dpiHeight = metrics.densityDpi;

                // densityDpi is used for both axes. Example: 1280x800 px at 160 dpi is 8 x 5 in,
                // and the diagonal is sqrt(64 + 25) = 9.43, which rounds to 9. The file looked up
                // is then "<idEncuesta>_9.png".
                float widthInches = width / dpiWidth;
                float heightInches = height / dpiHeight;
                double diagonalInches = Math.sqrt(
                        (widthInches * widthInches) + (heightInches * heightInches));

                int diagonal = (int)Math.round(diagonalInches);

                // the welcome image is stored per screen diagonal (in inches)
                String filename = encuesta.getIdEncuesta()+"_"+diagonal+".png";
                File dir = getFilesDir();
                File file = new File(dir, filename);
                // If no image is stored for this diagonal, the layout's own image stays.
                if (file.exists()) {
                    Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    img.setImageBitmap(myBitmap);
                }
                isBienvenida = true;
                cargarImagenBienvenida();
                // Reset so that the start button works again on this load.
                isSeleccionaBienvenida = false;
                btnIniciaEncuesta.setOnClickListener(new OcultarImgBienvenidaClickListener(bienvenidaLayoutImg, 0));
            }
            else if(encuesta.getTipoBienvenida()==1)
            {
                bienvenidaBasic = (RelativeLayout)inflater.inflate(R.layout.bienvenida_layout_es, null, false);

                bienvenidaBasic.setOnClickListener(new OnClickListenerHideKeyBoard());

                TextView txt = (TextView)bienvenidaBasic.findViewById(R.id.bienvenidaTxt);
                txt.setText(Html.fromHtml(encuesta.getBienvenida()));
                final Button siguiente = (Button)bienvenidaBasic.findViewById(R.id.btnBienvenida);

                // idioma 1 gets the English start button and 2 and 4 the Portuguese one. Otherwise
                // the Spanish one is used, with its own artwork for one instance id.
                if(encuesta.getIdioma() == 1){
                    siguiente.setBackgroundResource(R.drawable.comenzar_eng);
                }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                    siguiente.setBackgroundResource(R.drawable.comenzar_pt);
                }else if(session.getUsuario().getIdInstancia()==Constantes.idInstanciaConsalud)
                {
                    siguiente.setBackgroundResource(R.drawable.comenzar_consalud_es);
                }else{
                    siguiente.setBackgroundResource(R.drawable.comenzar_es);
                }

                // This listener is replaced below when the welcome shows initial fields.
                siguiente.setOnClickListener(new AvanzarClickListener(1));

                if(encuesta.getPreguntasAbiertas().length > 0)
                {
                    LinearLayout linearCamposAbiertosBienvenida = (LinearLayout)bienvenidaBasic.findViewById(R.id.linearCamposAbiertosBienvenida);

                    for(int i = 0; i < encuesta.getPreguntasAbiertas().length ; i++){

                        PreguntaAbiertaDTO preguntaAbierta = encuesta.getPreguntasAbiertas()[i];
                        // Only fields marked as initial go on the welcome. The contact screen
                        // skips them later.
                        if(preguntaAbierta.isCampoInicial())
                        {
                            CamposAbiertosLayoutInterface campoAbierto;
                            // Type 0 picks the adapter by html name. 1 and unknown types use plain
                            // text, 2 numeric, 3 date and 4 a list.
                            switch (preguntaAbierta.getTipoPregunta()) {
                                case 0:
                                    if("email".equals(preguntaAbierta.getHtml())){
                                        campoAbierto = new EmailAdapter(this, preguntaAbierta, onPressKeyListener);
                                    }else if ("fecNac".equals(preguntaAbierta.getHtml()) || "fechadecumpleaos".equals(preguntaAbierta.getHtml()))
                                    {
                                        campoAbierto = new FechaNacimientoAdapter(this, preguntaAbierta, onPressKeyListener, this);
                                    }else if ("sexo".equals(preguntaAbierta.getHtml()))
                                    {
                                        campoAbierto = new SexoAdapter(this, preguntaAbierta);
                                    }else if ("nombre".equals(preguntaAbierta.getHtml()))
                                    {
                                        campoAbierto = new NombreAdapter(this, preguntaAbierta, onPressKeyListener);
                                    }
                                    else if ("rut".equals(preguntaAbierta.getHtml()))
                                    {
                                        campoAbierto = new RutAdapter(this, preguntaAbierta, onPressKeyListener);
                                    }
                                    else
                                    {
                                        campoAbierto = new BasicCampoAbiertoAdapter(this, preguntaAbierta, onPressKeyListener);
                                    }
                                    break;
                                case 1:
                                    campoAbierto = new BasicCampoAbiertoAdapter(this, preguntaAbierta, onPressKeyListener);
                                    break;
                                case 2:
                                    campoAbierto = new NumericoAdapter(this, preguntaAbierta, onPressKeyListener);
                                    break;
                                case 3:
                                    campoAbierto = new FechaNacimientoAdapter(this, preguntaAbierta, onPressKeyListener, this);
                                    break;
                                case 4:
                                    OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener();
                                    campoAbierto = new ListaAdapter(this, preguntaAbierta, itemSelectedListener);
                                    break;
                                default:
                                    campoAbierto = new BasicCampoAbiertoAdapter(this, preguntaAbierta, onPressKeyListener);
                                    break;
                            }

                            campoAbierto.setFocusListener(new OnFocusCamposAbiertosListener(campoAbierto));
                            // These fields join camposAbiertos. The same list is later handed to
                            // the contact screen's save and skip listeners.
                            camposAbiertos.add(campoAbierto);
                            linearCamposAbiertosBienvenida.addView(campoAbierto.getView());
                        }
                    }

                    if(camposAbiertos.size()>0)
                    {
                        // With initial fields present, the start button goes through
                        // AvanzarBienvenidaCampoInicial with those fields instead of
                        // AvanzarClickListener(1).
                        siguiente.setOnClickListener(new AvanzarBienvenidaCampoInicial(camposAbiertos));
                    }
                }

                layoutContenedor.addView(bienvenidaBasic);

                final BasicLayoutEncuestaAdapter bienvenidaAdapter = new BasicLayoutEncuestaAdapter(bienvenidaBasic);
                // The text welcome is index 0 of listaVistas.
                listaVistas.add(bienvenidaAdapter);

            }
        }

        // The menu layout is inflated once per load and reused each time the menu opens.
        final LinearLayout finalMenu = (LinearLayout)inflater.inflate(R.layout.menu_layout, null);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = (Session)getApplication();

                presentaMenu = true;
                menuEstaVisible = true;

                // idioma 0, 3 and 5 use the full-screen menu layout. Every other language uses a
                // popup menu.
                if(encuesta.getIdioma() == 0 || encuesta.getIdioma() == 5 || encuesta.getIdioma() == 3)
                {
                    // If the farewell is showing, the survey is restarted first, so that it starts
                    // fresh when the menu closes.
                    if(esUltimoLayout)
                    {
                        reiniciaEncuesta();
                    }

                    LinearLayout layout8 = (LinearLayout)finalMenu.findViewById(R.id.layout8);

                    seleccionarOtraEncuestaBtn = (Button)finalMenu.findViewById(R.id.menu_seleccionar_otra_encuesta);
                    verEncuestaActivaBtn = (Button)finalMenu.findViewById(R.id.menu_ver_encuesta_activa);
                    misDatosPorSubirBtn = (Button) finalMenu.findViewById(R.id.menu_mis_datos_por_subir);
                    bloquearAppBtn = (Button)finalMenu.findViewById(R.id.menu_bloquear_app);
                    desbloquearAppBtn = (Button)finalMenu.findViewById(R.id.menu_desbloquear_app);
                    cerrarSesionBtn = (Button) finalMenu.findViewById(R.id.menu_cerrar_sesion);
                    versionBtn = (Button) finalMenu.findViewById(R.id.menu_version);
                    actualizarAppBtn = (Button) finalMenu.findViewById(R.id.menu_actualizar_app);
                    protectorPantallaBtn = (Button) finalMenu.findViewById(R.id.menu_protector_pantalla);
                    menuConfigAdmin = (Button) finalMenu.findViewById(R.id.menu_configuracion_android);
                    botonMenuVacio = (Button)finalMenu.findViewById(R.id.menu_boton_invisible);

                    menuConfigAdmin.setOnClickListener(new OnClickMenu(11));
                    seleccionarOtraEncuestaBtn.setOnClickListener(new OnClickMenu(1));
                    verEncuestaActivaBtn.setOnClickListener(new OnClickMenu(2));
                    misDatosPorSubirBtn.setOnClickListener(new OnClickMenu(3));
                    bloquearAppBtn.setOnClickListener(new OnClickMenu(4));
                    desbloquearAppBtn.setOnClickListener(new OnClickMenu(5));
                    cerrarSesionBtn.setOnClickListener(new OnClickMenu(6));
                    versionBtn.setOnClickListener(new OnClickMenu(7));
                    actualizarAppBtn.setOnClickListener(new OnClickMenu(8));
                    protectorPantallaBtn.setOnClickListener(new OnClickMenu(9));

                    // swallows clicks on the menu background
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    };

                    layout8.setOnClickListener(listener);

                    // Exactly one of lock and unlock is shown, matching the session's current lock
                    // state.
                    if(!session.isLocked())
                    {
                        bloquearAppBtn.setVisibility(View.VISIBLE);
                        desbloquearAppBtn.setVisibility(View.GONE);
                    }else{
                        bloquearAppBtn.setVisibility(View.GONE);
                        desbloquearAppBtn.setVisibility(View.VISIBLE);
                    }

                    // Exactly one of the empty button and the screen-saver button is shown.
                    if(session.getProtectorPantalla().isProtectorActivo()){
                        botonMenuVacio.setVisibility(View.GONE);
                        protectorPantallaBtn.setVisibility(View.VISIBLE);
                    }else{
                        botonMenuVacio.setVisibility(View.VISIBLE);
                        protectorPantallaBtn.setVisibility(View.GONE);
                    }
                    // This replaces the whole content view. The timer below puts
                    // fullEncuestaLayout back.
                    setContentView(finalMenu);

                    // Each opening adds one and schedules a matching decrement 5 s later. The
                    // survey layout only comes back when the last pending timer brings the count
                    // to 0. Example: openings at 0 s and 3 s raise it to 2. The timer at 5 s
                    // lowers it to 1 and changes nothing. The timer at 8 s lowers it to 0 and
                    // restores fullEncuestaLayout.
                    referenciaDesbloqueo = referenciaDesbloqueo+1;

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            referenciaDesbloqueo = referenciaDesbloqueo-1;
                            if(referenciaDesbloqueo==0){
                                setContentView(fullEncuestaLayout);
                            }else
                            {
                                Log.w("DESBLOQUEO","ESTE NO LO HAGO");
                            }
                        }
                    }, 5000);
                }else{
                    menuEncuesta = new PopupMenu(Encuesta.this, view);
                    menuEncuesta.inflate(R.menu.encuesta);

                    menuEncuesta.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            return seleccionItemMenu(item);
                        }
                    });
                    menuEncuesta.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            hideSystemUI();
                        }
                    });
                    // Unlock is hidden by default. When locked, it is shown and lock is hidden.
                    menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(false);

                    if(session.isLocked()){
                        menuEncuesta.getMenu().findItem(R.id.desbloquearApp).setVisible(true);
                        menuEncuesta.getMenu().findItem(R.id.bloquearApp).setVisible(false);
                    }

                    if(!session.getProtectorPantalla().isProtectorActivo()){
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(false);
                    }else{
                        menuEncuesta.getMenu().findItem(R.id.protectorPantalla).setVisible(true);
                    }

                    // reiniciarTablet stays hidden whether or not the app is locked.
                    if(session.isLocked()){
                        menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                    }else{
                        menuEncuesta.getMenu().findItem(R.id.reiniciarTablet).setVisible(false);
                    }

                    menuEncuesta.show();
                    // The system bars are hidden now and again 500 ms later, once the popup is on
                    // screen.
                    hideSystemUI();
                    Handler l_handler = new Handler();
                    l_handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            hideSystemUI();
                        }
                    }, 500);
                }
            }
        });

        int numeroPreguntas = encuesta.getMaximo();

        // The list is filled with nulls so that set works on every slot. The capacity given to the
        // constructor alone does not allow set.
        ArrayList<PreguntaEncuestaDTO> listaPregunta = new ArrayList<PreguntaEncuestaDTO>(numeroPreguntas);

        for(int i=0; i<encuesta.getMaximo(); i++ ) {
            listaPregunta.add(null);
        }

        ArrayList<PreguntaEncuestaDTO> listaPreguntaAux = new ArrayList<PreguntaEncuestaDTO>();

        // questions with an explicit order go to their position
        for(int z = 0; z < encuesta.getPreguntasEncuesta().length; z++){
            try{
                if(encuesta.getPreguntasEncuesta()[z].getOrden()!=0)
                {
                    // Orders are 1-based: orden 3 goes to slot 2, and orden 0 means no fixed
                    // position. An order above maximo, or a negative one, makes set throw. The
                    // empty catch ignores it and leaves that question to the loops below. When two
                    // questions share an order, the later one in the array keeps the slot.
                    listaPregunta.set((encuesta.getPreguntasEncuesta()[z].getOrden() - 1), encuesta.getPreguntasEncuesta()[z]);
                }
            }
            catch (Exception exception)
            {

            }

        }

        for(int z = 0; z < encuesta.getPreguntasEncuesta().length; z++){
            if(encuesta.getPreguntasEncuesta()[z].isFija() && !listaPregunta.contains(encuesta.getPreguntasEncuesta()[z]))
            {
                // Fixed questions take the first free slots, in array order; one already placed by
                // its order keeps that slot only. When no slot is left, the question is not placed.
                for(int j=0; j<encuesta.getMaximo(); j++) {
                    if (listaPregunta.get(j) == null) {
                        listaPregunta.set(j, encuesta.getPreguntasEncuesta()[z]);
                        break;
                    }
                }
            }
        }

        for (int z =0; z < encuesta.getPreguntasEncuesta().length; z++){
            if(!encuesta.getPreguntasEncuesta()[z].isFija())
            {
                // Questions already placed by their order are skipped here. Fixed questions are
                // left out of this step whether or not they found a slot.
                if(!listaPregunta.contains(encuesta.getPreguntasEncuesta()[z])){
                    listaPreguntaAux.add(encuesta.getPreguntasEncuesta()[z]);
                }
            }

        }

        // the remaining questions fill the free positions in random order
        DesordenaArray.go(listaPreguntaAux);

        // The shuffled list can be longer than the number of free slots. The questions left over
        // once every slot is filled are not shown, which is how a maximo below the question count
        // shows a random subset. Example: 8 questions with maximo 5, one ordered and one fixed,
        // leave 3 slots for 6 shuffled questions, so 3 of them appear.
        for(int z=0; z < listaPreguntaAux.size(); z++){
            for (int j = 0; j < encuesta.getMaximo(); j++){
                if(listaPregunta.get(j)== null){
                    listaPregunta.set(j,listaPreguntaAux.get(z));
                    break;
                }
            }
        }

        // This stays empty unless the survey sends a component order. When it is empty, the
        // placement loop after the NPS block adds nothing.
        int[] moduloOrdenComponetes = new int[0];

        Map<Integer, List<LinearLayout>> mapaLayout = new HashMap<>();

        OrdenComponentesDTO[] dto = encuesta.getOrdenComponentes();
        List<OrdenComponentesDTO> listaOrdenComponentes;
        // A null component order is treated the same as an empty one.
        if(dto != null){
            listaOrdenComponentes = Arrays.asList(dto);
        }else{
            listaOrdenComponentes = new ArrayList<OrdenComponentesDTO>();
        }
        if(listaOrdenComponentes.size()>0)
        {
            moduloOrdenComponentesActivo = true;
            moduloOrdenComponetes = new int[listaOrdenComponentes.size()];
            if(listaOrdenComponentes!=null){
                for(int i =0 ; i< listaOrdenComponentes.size(); i++){
                    // A null entry leaves 0 in that position, which becomes an empty key 0 in
                    // mapaLayout.
                    if(listaOrdenComponentes.get(i)!=null){
                        moduloOrdenComponetes[i] = listaOrdenComponentes.get(i).getId_componente();
                    }
                }
            }

            for(int i = 0; i < moduloOrdenComponetes.length; ++i)
            {
                // One list per component id. The blocks below put questions under id 1, NPS views
                // under 3 and double-click views under 4.
                mapaLayout.put(moduloOrdenComponetes[i],new ArrayList<LinearLayout>());
            }
        }

        try{
            for(int i = 0; i < encuesta.getMaximo(); i++){
                int layoutSeleccionado = R.layout.pregunta_layout;
                // Layout by survey type: 1 and 8 use four faces, 6 and 7 two five-face versions,
                // 11 stars, and 4 and 5 seven faces. Every other type uses the three-face layout.
                if(encuesta.getTipoEncuesta() == 1||encuesta.getTipoEncuesta() == 8){
                    layoutSeleccionado = R.layout.pregunta_4_caras_layout;
                }else if(encuesta.getTipoEncuesta() == 6){
                    layoutSeleccionado = R.layout.pregunta_5_caras_version2_layout;
                }else if(encuesta.getTipoEncuesta() == 7){
                    layoutSeleccionado = R.layout.pregunta_5_caras_version3_layout;
                }else if(encuesta.getTipoEncuesta() == 11){
                    layoutSeleccionado = R.layout.pregunta_5_estrellas_layout;
                }else if(encuesta.getTipoEncuesta() == 4 || encuesta.getTipoEncuesta() == 5){
                    layoutSeleccionado = R.layout.pregunta_7_caras_layout;
                }

                LinearLayout pregunta = (LinearLayout)inflater.inflate(layoutSeleccionado, null, false);
                if(moduloOrdenComponentesActivo)
                {
                    // When there are questions, the component order must contain id 1. Otherwise
                    // get returns null, the add throws, and the catch below abandons the remaining
                    // questions.
                    mapaLayout.get(1).add(pregunta);
                }
                final LinearLayout flagLayout = (LinearLayout)encuestaFrameLayout.findViewById(R.id.linearLayoutFlags);
                PreguntaEncuestaDTO pregunta2 = listaPregunta.get(i);
                // heightPixels is only refreshed in this loop, but the double-click, NPS, comment
                // and contact screens read it too. With no questions it keeps its last value,
                // which is 0 on the first load and so counts as below 600.
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                heightPixels = metrics.heightPixels;
                pregunta.setOnClickListener(new OnClickListenerHideKeyBoard());

                TextView txtPregunta = (TextView) pregunta.findViewById(R.id.txtPreguntaEncuesta);
                // Screens under 600 px high get 30sp question text.
                if(heightPixels<600){
                    txtPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                }
                txtPregunta.setText(Html.fromHtml(pregunta2.getPregunta()));
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                imageView.setLayoutParams(params);
                // There is one flag per question, gray at first. The question's adapter receives
                // it.
                imageView.setImageResource(R.drawable.flag_gris);
                imageView.setVisibility(View.VISIBLE);
                flagLayout.addView(imageView);

                ImageButton atras = (ImageButton) pregunta.findViewById(R.id.btnAtrasPreguntasEncuesta);
                // The back button starts hidden and keeps a -1 listener.
                atras.setVisibility(View.GONE);
                atras.setOnClickListener(new AvanzarClickListener(-1));

                LayoutEncuestaAdapterInterface adapter;

                // Type 9 is yes/no: the middle button is blank and gets no listener.
                if(encuesta.getTipoEncuesta() == 9){

                    adapter = new PreguntaEncuesta2CarasSiNoAdapter(pregunta,imageView, this);

                    final Button btnSi = (Button) pregunta.findViewById(R.id.caritaAlegre);
                    Button btnNormal = (Button) pregunta.findViewById(R.id.caritaNormal);
                    final Button btnNo = (Button) pregunta.findViewById(R.id.caritaTriste);

                    btnSi.setBackgroundResource(R.drawable.btn_si);
                    btnNormal.setBackgroundResource(R.drawable.blanco);
                    btnNo.setBackgroundResource(R.drawable.btn_no);

                    btnSi.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter,R.drawable.btn_si_sel));

                    btnNo.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter,R.drawable.btn_no_sel));

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    // getNoAplica 1 shows an extra button that records -1 without a selected
                    // image. getModuloOmitirISN 0 uses the "no aplica" artwork, and any other
                    // value the "omitir" one. idioma 1 and 2/4 switch either one to English or
                    // Portuguese.
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);

                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }
                else if(encuesta.getTipoEncuesta() == 10){

                    // Type 10 behaves like type 9, but with the btn_bg yes/no artwork.
                    adapter = new PreguntaEncuesta2CarasSiNoVbgAdapter(pregunta,imageView, this);

                    Button btnSi = (Button) pregunta.findViewById(R.id.caritaAlegre);
                    Button btnNormal = (Button) pregunta.findViewById(R.id.caritaNormal);
                    Button btnNo = (Button) pregunta.findViewById(R.id.caritaTriste);

                    btnSi.setBackgroundResource(R.drawable.btn_bg_si);
                    btnNormal.setBackgroundResource(R.drawable.blanco);
                    btnNo.setBackgroundResource(R.drawable.btn_bg_no);

                    btnSi.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter,R.drawable.btn_bg_si_sel));

                    btnNo.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter,R.drawable.btn_bg_no_sel));

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }
                else if(encuesta.getTipoEncuesta() == 1){

                    // Type 1 has four faces but only two recorded values. Both happy faces record
                    // opcionAlegre and both sad faces opcionTriste; only the selected image
                    // differs.
                    adapter = new PreguntaEncuesta4CarasAdapter(pregunta, imageView, this);
                    final Button btnExtremadamenteAlegre = (Button) pregunta.findViewById(R.id.caritaMuyAlegre);
                    Button btnAlegre = (Button) pregunta.findViewById(R.id.caritaAlegre);
                    final Button btnTriste = (Button) pregunta.findViewById(R.id.caritaTriste);
                    final Button btnExtremamenteTriste = (Button) pregunta.findViewById(R.id.caritaMuyTriste);

                    // Only icon sets 1 and 2 attach vote listeners. With any other value, the
                    // faces keep the layout's artwork and do nothing when pressed.
                    if (encuesta.getTipoIconos() == 1) {
                        btnExtremadamenteAlegre.setBackgroundResource(R.drawable.face_muy_bien);
                        btnAlegre.setBackgroundResource(R.drawable.face_bien);
                        btnTriste.setBackgroundResource(R.drawable.face_mal_reg);
                        btnExtremamenteTriste.setBackgroundResource(R.drawable.face_mal);

                        btnExtremadamenteAlegre.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter, R.drawable.face_muy_bien_sel));
                        btnAlegre.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter, R.drawable.face_bien_sel));
                        btnTriste.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter, R.drawable.face_mal_reg_sel));
                        btnExtremamenteTriste.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter, R.drawable.face_mal_sel));

                    } else if (encuesta.getTipoIconos() == 2) {
                        btnExtremadamenteAlegre.setBackgroundResource(R.drawable.face4_muy_bien_v2);
                        btnAlegre.setBackgroundResource(R.drawable.face4_bien_v2);
                        btnTriste.setBackgroundResource(R.drawable.face4_mal_reg_v2);
                        btnExtremamenteTriste.setBackgroundResource(R.drawable.face4_mal_v2);

                        btnExtremadamenteAlegre.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter, R.drawable.face4_muy_bien_sel_v2));
                        btnAlegre.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter, R.drawable.face4_bien_sel_v2));
                        btnTriste.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter, R.drawable.face4_mal_reg_sel_v2));
                        btnExtremamenteTriste.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter, R.drawable.face4_mal_sel_v2));
                    }

                    Button btnNoAplica = (Button) pregunta.findViewById(R.id.btnNoAplica);
                    if (pregunta2.getNoAplica() == 1) {
                        if (encuesta.getModuloOmitirISN() == 0) {
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if (encuesta.getIdioma() == 1) {
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }

                        } else {
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if (encuesta.getIdioma() == 1) {
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }

                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }
                else if(encuesta.getTipoEncuesta()==8)
                {

                    // Type 8 gives each of the four faces its own value, from opcion4carasAcido_4
                    // for the happiest down to _1.
                    adapter = new PreguntaEncuesta4CarasAcidoAdapter(pregunta, imageView,this);
                    final Button btnExtremadamenteAlegre = (Button)pregunta.findViewById(R.id.caritaMuyAlegre);
                    Button btnAlegre = (Button) pregunta.findViewById(R.id.caritaAlegre);
                    final Button btnTriste = (Button) pregunta.findViewById(R.id.caritaTriste);
                    final Button btnExtremamenteTriste = (Button) pregunta.findViewById(R.id.caritaMuyTriste);

                    if(encuesta.getTipoIconos() == 1){
                        btnExtremadamenteAlegre.setBackgroundResource(R.drawable.face_muy_bien);
                        btnAlegre.setBackgroundResource(R.drawable.face_bien);
                        btnTriste.setBackgroundResource(R.drawable.face_mal_reg);
                        btnExtremamenteTriste.setBackgroundResource(R.drawable.face_mal);

                        btnExtremadamenteAlegre.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_4, adapter, R.drawable.face_muy_bien_sel));
                        btnAlegre.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_3, adapter, R.drawable.face_bien_sel));
                        btnTriste.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_2, adapter, R.drawable.face_mal_reg_sel));
                        btnExtremamenteTriste.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_1, adapter, R.drawable.face_mal_sel));

                    } else if(encuesta.getTipoIconos() == 2){
                        btnExtremadamenteAlegre.setBackgroundResource(R.drawable.face4_muy_bien_v2);
                        btnAlegre.setBackgroundResource(R.drawable.face4_bien_v2);
                        btnTriste.setBackgroundResource(R.drawable.face4_mal_reg_v2);
                        btnExtremamenteTriste.setBackgroundResource(R.drawable.face4_mal_v2);

                        btnExtremadamenteAlegre.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_4, adapter, R.drawable.face4_muy_bien_sel_v2 ));
                        btnAlegre.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_3, adapter, R.drawable.face4_bien_sel_v2));
                        btnTriste.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_2, adapter, R.drawable.face4_mal_reg_sel_v2));
                        btnExtremamenteTriste.setOnClickListener(new VotarCaritas4Acido(pregunta2, Constantes.opcion4carasAcido_1, adapter, R.drawable.face4_mal_sel_v2));
                    }

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }
                else if(encuesta.getTipoEncuesta() == 6){

                    // Type 6 has five faces: carita5 records 5, down to carita1, which records 1.
                    adapter = new PreguntaEncuesta5CarasVersion2Adapter(pregunta,imageView,this);
                    Button btnCarita5 = (Button)pregunta.findViewById(R.id.carita5);
                    Button btnCarita4 = (Button) pregunta.findViewById(R.id.carita4);
                    Button btnCarita3 = (Button) pregunta.findViewById(R.id.carita3);
                    final Button btnCarita2 = (Button) pregunta.findViewById(R.id.carita2);
                    Button btnCarita1 = (Button) pregunta.findViewById(R.id.carita1);

                    btnCarita5.setBackgroundResource(R.drawable.face5_5_v2);
                    btnCarita4.setBackgroundResource(R.drawable.face5_4_v2);
                    btnCarita3.setBackgroundResource(R.drawable.face5_3_v2);
                    btnCarita2.setBackgroundResource(R.drawable.face5_2_v2);
                    btnCarita1.setBackgroundResource(R.drawable.face5_1_v2);

                    btnCarita5.setOnClickListener(new VotarCaritas5(pregunta2,5,adapter, R.drawable.face5_5_sel_v2));
                    btnCarita4.setOnClickListener(new VotarCaritas5(pregunta2,4,adapter, R.drawable.face5_4_sel_v2));
                    btnCarita3.setOnClickListener(new VotarCaritas5(pregunta2,3,adapter, R.drawable.face5_3_sel_v2));
                    btnCarita2.setOnClickListener(new VotarCaritas5(pregunta2,2,adapter, R.drawable.face5_2_sel_v2));
                    btnCarita1.setOnClickListener(new VotarCaritas5(pregunta2,1,adapter, R.drawable.face5_1_sel_v2));

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }
                else if (encuesta.getTipoEncuesta() == 7)
                {

                    // Type 7 records the same values as type 6, with the v3 artwork.
                    adapter = new PreguntaEncuesta5CarasVersion3Adapter(pregunta,imageView,this);
                    Button btnCarita5 = (Button)pregunta.findViewById(R.id.carita5);
                    Button btnCarita4 = (Button) pregunta.findViewById(R.id.carita4);
                    Button btnCarita3 = (Button) pregunta.findViewById(R.id.carita3);
                    final Button btnCarita2 = (Button) pregunta.findViewById(R.id.carita2);
                    Button btnCarita1 = (Button) pregunta.findViewById(R.id.carita1);

                    btnCarita5.setBackgroundResource(R.drawable.face5_5_v3);
                    btnCarita4.setBackgroundResource(R.drawable.face5_4_v3);
                    btnCarita3.setBackgroundResource(R.drawable.face5_3_v3);
                    btnCarita2.setBackgroundResource(R.drawable.face5_2_v3);
                    btnCarita1.setBackgroundResource(R.drawable.face5_1_v3);

                    btnCarita5.setOnClickListener(new VotarCaritas5(pregunta2,5,adapter, R.drawable.face5_5_sel_v3));
                    btnCarita4.setOnClickListener(new VotarCaritas5(pregunta2,4,adapter, R.drawable.face5_4_sel_v3));
                    btnCarita3.setOnClickListener(new VotarCaritas5(pregunta2,3,adapter, R.drawable.face5_3_sel_v3));
                    btnCarita2.setOnClickListener(new VotarCaritas5(pregunta2,2,adapter, R.drawable.face5_2_sel_v3));
                    btnCarita1.setOnClickListener(new VotarCaritas5(pregunta2,1,adapter, R.drawable.face5_1_sel_v3));

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }
                else if(encuesta.getTipoEncuesta() == 11)
                {
                    // Type 11: star n records n, and all stars share the same artwork.
                    adapter = new PreguntaEncuesta5EstrellasAdapter(pregunta,imageView,this);
                    Button btnEstrella1 = (Button)pregunta.findViewById(R.id.estrella1);
                    Button btnEstrella2 = (Button) pregunta.findViewById(R.id.estrella2);
                    Button btnEstrella3 = (Button) pregunta.findViewById(R.id.estrella3);
                    Button btnEstrella4 = (Button) pregunta.findViewById(R.id.estrella4);
                    Button btnEstrella5 = (Button) pregunta.findViewById(R.id.estrella5);

                    btnEstrella1.setBackgroundResource(R.drawable.star);
                    btnEstrella2.setBackgroundResource(R.drawable.star);
                    btnEstrella3.setBackgroundResource(R.drawable.star);
                    btnEstrella4.setBackgroundResource(R.drawable.star);
                    btnEstrella5.setBackgroundResource(R.drawable.star);

                    btnEstrella1.setOnClickListener(new VotarEstrellas5(pregunta2,1,adapter, R.drawable.star_sel));
                    btnEstrella2.setOnClickListener(new VotarEstrellas5(pregunta2,2,adapter, R.drawable.star_sel));
                    btnEstrella3.setOnClickListener(new VotarEstrellas5(pregunta2,3,adapter, R.drawable.star_sel));
                    btnEstrella4.setOnClickListener(new VotarEstrellas5(pregunta2,4,adapter, R.drawable.star_sel));
                    btnEstrella5.setOnClickListener(new VotarEstrellas5(pregunta2,5,adapter, R.drawable.star_sel));

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }
                }
                else if (encuesta.getTipoEncuesta() == 4) {
                    // Type 4 has seven faces recording 1-7. As with the other types, only icon
                    // sets 1 and 2 attach listeners.
                    adapter = new PreguntaEncuestaAdapter7caritas(pregunta, imageView, this);
                    final Button btnc1 = (Button) pregunta.findViewById(R.id.carita1);
                    Button btnc2 = (Button) pregunta.findViewById(R.id.carita2);
                    Button btnc3 = (Button) pregunta.findViewById(R.id.carita3);
                    Button btnc4 = (Button) pregunta.findViewById(R.id.carita4);
                    Button btnc5 = (Button) pregunta.findViewById(R.id.carita5);
                    Button btnc6 = (Button) pregunta.findViewById(R.id.carita6);
                    final Button btnc7 = (Button) pregunta.findViewById(R.id.carita7);

                    if(encuesta.getTipoIconos() == 1){
                        btnc1.setBackgroundResource(R.drawable.carita1);
                        btnc2.setBackgroundResource(R.drawable.carita2);
                        btnc3.setBackgroundResource(R.drawable.carita3);
                        btnc4.setBackgroundResource(R.drawable.carita4);
                        btnc5.setBackgroundResource(R.drawable.carita5);
                        btnc6.setBackgroundResource(R.drawable.carita6);
                        btnc7.setBackgroundResource(R.drawable.carita7);

                        btnc1.setOnClickListener(new VotarCaritas7(pregunta2, 1, adapter, R.drawable.carita1_sel));
                        btnc2.setOnClickListener(new VotarCaritas7(pregunta2, 2, adapter, R.drawable.carita2_sel));
                        btnc3.setOnClickListener(new VotarCaritas7(pregunta2, 3, adapter, R.drawable.carita3_sel));
                        btnc4.setOnClickListener(new VotarCaritas7(pregunta2, 4, adapter, R.drawable.carita4_sel));
                        btnc5.setOnClickListener(new VotarCaritas7(pregunta2, 5, adapter, R.drawable.carita5_sel));
                        btnc6.setOnClickListener(new VotarCaritas7(pregunta2, 6, adapter, R.drawable.carita6_sel));
                        btnc7.setOnClickListener(new VotarCaritas7(pregunta2, 7, adapter, R.drawable.carita7_sel));

                    }else if(encuesta.getTipoIconos() == 2){
                        btnc1.setBackgroundResource(R.drawable.carita1_v2);
                        btnc2.setBackgroundResource(R.drawable.carita2_v2);
                        btnc3.setBackgroundResource(R.drawable.carita3_v2);
                        btnc4.setBackgroundResource(R.drawable.carita4_v2);
                        btnc5.setBackgroundResource(R.drawable.carita5_v2);
                        btnc6.setBackgroundResource(R.drawable.carita6_v2);
                        btnc7.setBackgroundResource(R.drawable.carita7_v2);

                        btnc1.setOnClickListener(new VotarCaritas7(pregunta2, 1, adapter, R.drawable.carita1_sel_v2));
                        btnc2.setOnClickListener(new VotarCaritas7(pregunta2, 2, adapter, R.drawable.carita2_sel_v2));
                        btnc3.setOnClickListener(new VotarCaritas7(pregunta2, 3, adapter, R.drawable.carita3_sel_v2));
                        btnc4.setOnClickListener(new VotarCaritas7(pregunta2, 4, adapter, R.drawable.carita4_sel_v2));
                        btnc5.setOnClickListener(new VotarCaritas7(pregunta2, 5, adapter, R.drawable.carita5_sel_v2));
                        btnc6.setOnClickListener(new VotarCaritas7(pregunta2, 6, adapter, R.drawable.carita6_sel_v2));
                        btnc7.setOnClickListener(new VotarCaritas7(pregunta2, 7, adapter, R.drawable.carita7_sel_v2));
                    }

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                } else if (encuesta.getTipoEncuesta() == 5) {

                    // Type 5 has seven numbered faces recording 1-7, with a separate artwork set
                    // for one instance id. Listeners are attached in both cases.
                    adapter = new PreguntaEncuestaAdapter7caritas(pregunta, imageView, this);
                    final Button btnc1 = (Button) pregunta.findViewById(R.id.carita1);
                    final Button btnc2 = (Button) pregunta.findViewById(R.id.carita2);
                    final Button btnc3 = (Button) pregunta.findViewById(R.id.carita3);
                    final Button btnc4 = (Button) pregunta.findViewById(R.id.carita4);
                    final Button btnc5 = (Button) pregunta.findViewById(R.id.carita5);
                    final Button btnc6 = (Button) pregunta.findViewById(R.id.carita6);
                    final Button btnc7 = (Button) pregunta.findViewById(R.id.carita7);

                    if(session.getUsuario().getIdInstancia()==Constantes.idInstanciaConsalud) {
                        btnc1.setBackgroundResource(R.drawable.carita1_num_consalud);
                        btnc2.setBackgroundResource(R.drawable.carita2_num_consalud);
                        btnc3.setBackgroundResource(R.drawable.carita3_num_consalud);
                        btnc4.setBackgroundResource(R.drawable.carita4_num_consalud);
                        btnc5.setBackgroundResource(R.drawable.carita5_num_consalud);
                        btnc6.setBackgroundResource(R.drawable.carita6_num_consalud);
                        btnc7.setBackgroundResource(R.drawable.carita7_num_consalud);

                        btnc1.setOnClickListener(new VotarCaritas7(pregunta2, 1, adapter, R.drawable.carita1_sel_num_consalud));
                        btnc2.setOnClickListener(new VotarCaritas7(pregunta2, 2, adapter, R.drawable.carita2_sel_num_consalud));
                        btnc3.setOnClickListener(new VotarCaritas7(pregunta2, 3, adapter, R.drawable.carita3_sel_num_consalud));
                        btnc4.setOnClickListener(new VotarCaritas7(pregunta2, 4, adapter, R.drawable.carita4_sel_num_consalud));
                        btnc5.setOnClickListener(new VotarCaritas7(pregunta2, 5, adapter, R.drawable.carita5_sel_num_consalud));
                        btnc6.setOnClickListener(new VotarCaritas7(pregunta2, 6, adapter, R.drawable.carita6_sel_num_consalud));
                        btnc7.setOnClickListener(new VotarCaritas7(pregunta2, 7, adapter, R.drawable.carita7_sel_num_consalud));
                    }
                    else
                    {
                        btnc1.setBackgroundResource(R.drawable.carita1_num);
                        btnc2.setBackgroundResource(R.drawable.carita2_num);
                        btnc3.setBackgroundResource(R.drawable.carita3_num);
                        btnc4.setBackgroundResource(R.drawable.carita4_num);
                        btnc5.setBackgroundResource(R.drawable.carita5_num);
                        btnc6.setBackgroundResource(R.drawable.carita6_num);
                        btnc7.setBackgroundResource(R.drawable.carita7_num);

                        btnc1.setOnClickListener(new VotarCaritas7(pregunta2, 1, adapter, R.drawable.carita1_sel_num));
                        btnc2.setOnClickListener(new VotarCaritas7(pregunta2, 2, adapter, R.drawable.carita2_sel_num));
                        btnc3.setOnClickListener(new VotarCaritas7(pregunta2, 3, adapter, R.drawable.carita3_sel_num));
                        btnc4.setOnClickListener(new VotarCaritas7(pregunta2, 4, adapter, R.drawable.carita4_sel_num));
                        btnc5.setOnClickListener(new VotarCaritas7(pregunta2, 5, adapter, R.drawable.carita5_sel_num));
                        btnc6.setOnClickListener(new VotarCaritas7(pregunta2, 6, adapter, R.drawable.carita6_sel_num));
                        btnc7.setOnClickListener(new VotarCaritas7(pregunta2, 7, adapter, R.drawable.carita7_sel_num));
                    }
                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                } else {

                    // All other types, including 0, 2 and 3, have three faces recording
                    // opcionAlegre, opcionNormal and opcionTriste.
                    adapter = new PreguntaEncuestaAdapter(pregunta, imageView, this);
                    final Button btnAlegre = (Button) pregunta.findViewById(R.id.caritaAlegre);
                    final Button btnNormal = (Button) pregunta.findViewById(R.id.caritaNormal);
                    final Button btnTriste = (Button) pregunta.findViewById(R.id.caritaTriste);

                    if(encuesta.getTipoIconos() == 1){
                        btnAlegre.setBackgroundResource(R.drawable.face_bien);
                        btnNormal.setBackgroundResource(R.drawable.face_reg);
                        btnTriste.setBackgroundResource(R.drawable.face_mal);

                        btnAlegre.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter, R.drawable.face_bien_sel));
                        btnNormal.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionNormal, adapter, R.drawable.face_reg_sel));
                        btnTriste.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter, R.drawable.face_mal_sel));

                    } else if(encuesta.getTipoIconos() == 2){
                        btnAlegre.setBackgroundResource(R.drawable.face_bien_v2);
                        btnNormal.setBackgroundResource(R.drawable.face_reg_v2);
                        btnTriste.setBackgroundResource(R.drawable.face_mal_v2);

                        btnAlegre.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter, R.drawable.face_bien_sel_v2));
                        btnNormal.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionNormal, adapter, R.drawable.face_reg_sel_v2));
                        btnTriste.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter, R.drawable.face_mal_sel_v2));
                    }

                    // Type 3 drops the neutral face.
                    if(encuesta.getTipoEncuesta() == 3){
                        btnNormal.setVisibility(View.GONE);
                    }

                    Button btnNoAplica = (Button)pregunta.findViewById(R.id.btnNoAplica);
                    if(pregunta2.getNoAplica() == 1){
                        if(encuesta.getModuloOmitirISN() == 0){
                            btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_eng_v2);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_noaplica_pt_v2);
                            }
                        }else{
                            btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                            if(encuesta.getIdioma() == 1){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_eng);
                            }else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                                btnNoAplica.setBackgroundResource(R.drawable.btn_omitir_pt);
                            }
                        }
                        btnNoAplica.setOnClickListener(new VotarCaritas(pregunta2, -1, adapter, -1));
                        btnNoAplica.setVisibility(View.VISIBLE);
                    }

                }

                // With the component order on, the view already sits in mapaLayout and is added
                // later under a plain BasicLayoutEncuestaAdapter. The voting adapter built above
                // is then not kept in listaVistas.
                if(!moduloOrdenComponentesActivo)
                {
                    layoutContenedor.addView(pregunta);

                    // Only the first screen added to listaVistas is made visible here. The others
                    // keep their layout's visibility.
                    if(listaVistas.size() == 0){
                        pregunta.setVisibility(View.VISIBLE);
                    }

                    listaVistas.add(adapter);
                }
            }
        }catch (Exception e){
                e.printStackTrace();
        }

        try
        {
            // The double-click block is a rating screen plus two comment forms. It always adds
            // three views, matching the +3 in totalPreguntas.
            if(encuesta.isDc())
            {
                // Layout by getTipoDc: 11 uses the 0-10 scale, 4 and 10 four faces, 12 five faces,
                // and 7/8/9 seven. Every other type uses three faces.
                int layoutDC = R.layout.pregunta_layout_dobleclick;
                if (encuesta.getTipoDc() == 11)
                {
                    layoutDC = R.layout.pregunta_layout_dobleclick_nps;
                }
                else if(encuesta.getTipoDc() == 4 || encuesta.getTipoDc() == 10)
                {
                    layoutDC = R.layout.pregunta_layout_4_caras_dobleclick;
                }else if (encuesta.getTipoDc() == 12)
                {
                    layoutDC = R.layout.pregunta_layout_5_caras_dobleclick;
                }
                else if(encuesta.getTipoDc() == 7 || encuesta.getTipoDc() == 8 || encuesta.getTipoDc() == 9){
                    layoutDC = R.layout.pregunta_layout_7_caras_dobleclick;
                }

                LinearLayout nuevoLayout = (LinearLayout)inflater.inflate(layoutDC, null, false);
                if(moduloOrdenComponentesActivo)
                {
                    mapaLayout.get(4).add(nuevoLayout);
                }
                nuevoLayout.setOnClickListener(new OnClickListenerHideKeyBoard());

                ImageButton atras = (ImageButton) nuevoLayout.findViewById(R.id.btnAtrasPreguntasEncuesta);
                atras.setVisibility(View.GONE);
                atras.setOnClickListener(new AvanzarClickListener(-1));

                Button dcNota1 = null;
                Button dcNota2 = null;
                Button dcNota3 = null;
                Button dcNota4 = null;
                Button dcNota5 = null;
                Button dcNota6 = null;
                Button dcNota7 = null;
                Button btnExtremamenteTriste = null;
                Button btnTriste = null;
                Button btnNormal = null;
                Button btnAlegre = null;
                Button btnExtremadamenteAlegre = null;

                // Types 7, 8 and 9 have seven notes. Type 8 uses face artwork, while 7 and 9 use
                // numbered artwork.
                if(encuesta.getTipoDc() == 7 || encuesta.getTipoDc() == 8 || encuesta.getTipoDc() == 9)
                {
                    dcNota1 = (Button) nuevoLayout.findViewById(R.id.nota_1);
                    dcNota2 = (Button) nuevoLayout.findViewById(R.id.nota_2);
                    dcNota3 = (Button) nuevoLayout.findViewById(R.id.nota_3);
                    dcNota4 = (Button) nuevoLayout.findViewById(R.id.nota_4);
                    dcNota5 = (Button) nuevoLayout.findViewById(R.id.nota_5);
                    dcNota6 = (Button) nuevoLayout.findViewById(R.id.nota_6);
                    dcNota7 = (Button) nuevoLayout.findViewById(R.id.nota_7);

                    if( encuesta.getTipoDc() == 8 ){
                        dcNota1.setBackgroundResource(R.drawable.carita1_v2);
                        dcNota2.setBackgroundResource(R.drawable.carita2_v2);
                        dcNota3.setBackgroundResource(R.drawable.carita3_v2);
                        dcNota4.setBackgroundResource(R.drawable.carita4_v2);
                        dcNota5.setBackgroundResource(R.drawable.carita5_v2);
                        dcNota6.setBackgroundResource(R.drawable.carita6_v2);
                        dcNota7.setBackgroundResource(R.drawable.carita7_v2);
                    }else{
                        dcNota1.setBackgroundResource(R.drawable.carita1_num);
                        dcNota2.setBackgroundResource(R.drawable.carita2_num);
                        dcNota3.setBackgroundResource(R.drawable.carita3_num);
                        dcNota4.setBackgroundResource(R.drawable.carita4_num);
                        dcNota5.setBackgroundResource(R.drawable.carita5_num);
                        dcNota6.setBackgroundResource(R.drawable.carita6_num);
                        dcNota7.setBackgroundResource(R.drawable.carita7_num);
                    }
                }
                else if(encuesta.getTipoDc() == 12)
                {
                    // Type 12 reuses the carita2 to carita6 artwork for notes 1-5.
                    dcNota1 = (Button) nuevoLayout.findViewById(R.id.nota_1);
                    dcNota2 = (Button) nuevoLayout.findViewById(R.id.nota_2);
                    dcNota3 = (Button) nuevoLayout.findViewById(R.id.nota_3);
                    dcNota4 = (Button) nuevoLayout.findViewById(R.id.nota_4);
                    dcNota5 = (Button) nuevoLayout.findViewById(R.id.nota_5);
                    dcNota1.setBackgroundResource(R.drawable.carita2_v2);
                    dcNota2.setBackgroundResource(R.drawable.carita3_v2);
                    dcNota3.setBackgroundResource(R.drawable.carita4_v2);
                    dcNota4.setBackgroundResource(R.drawable.carita5_v2);
                    dcNota5.setBackgroundResource(R.drawable.carita6_v2);
                }
                else if(encuesta.getTipoDc() == 2 || encuesta.getTipoDc() == 3)
                {
                    btnTriste = (Button)nuevoLayout.findViewById(R.id.caritaTriste);
                    btnNormal = (Button)nuevoLayout.findViewById(R.id.caritaNormal);
                    btnAlegre = (Button)nuevoLayout.findViewById(R.id.caritaAlegre);
                    if(encuesta.getTipoIconos() == 1)
                    {
                        btnTriste.setBackgroundResource(R.drawable.face_mal);
                        btnNormal.setBackgroundResource(R.drawable.face_reg);
                        btnAlegre.setBackgroundResource(R.drawable.face_bien);
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnTriste.setBackgroundResource(R.drawable.face_mal_v2);
                        btnNormal.setBackgroundResource(R.drawable.face_reg_v2);
                        btnAlegre.setBackgroundResource(R.drawable.face_bien_v2);
                    }
                    // Type 2 blanks the neutral face, and it gets no listener below.
                    if (encuesta.getTipoDc() == 2)
                    {
                        btnNormal.setBackgroundResource(R.drawable.blanco);
                    }
                }
                else if(encuesta.getTipoDc() == 100)
                {
                    btnTriste = (Button)nuevoLayout.findViewById(R.id.caritaTriste);
                    btnNormal = (Button)nuevoLayout.findViewById(R.id.caritaNormal);
                    btnAlegre = (Button)nuevoLayout.findViewById(R.id.caritaAlegre);
                    btnTriste.setBackgroundResource(R.drawable.btn_no);
                    btnNormal.setBackgroundResource(R.drawable.blanco);
                    btnAlegre.setBackgroundResource(R.drawable.btn_si);
                }
                else if(encuesta.getTipoDc() == 14)
                {
                    btnTriste = (Button)nuevoLayout.findViewById(R.id.caritaTriste);
                    btnNormal = (Button)nuevoLayout.findViewById(R.id.caritaNormal);
                    btnAlegre = (Button)nuevoLayout.findViewById(R.id.caritaAlegre);
                    btnTriste.setBackgroundResource(R.drawable.btn_bg_no);
                    btnNormal.setBackgroundResource(R.drawable.blanco);
                    btnAlegre.setBackgroundResource(R.drawable.btn_bg_si);
                }
                else if(encuesta.getTipoDc() == 4 || encuesta.getTipoDc() == 10)
                {
                    btnExtremamenteTriste = (Button)nuevoLayout.findViewById(R.id.caritaMuyTriste);
                    btnTriste = (Button)nuevoLayout.findViewById(R.id.caritaTriste);
                    btnAlegre = (Button)nuevoLayout.findViewById(R.id.caritaAlegre);
                    btnExtremadamenteAlegre = (Button)nuevoLayout.findViewById(R.id.caritaMuyAlegre);

                    if(encuesta.getTipoIconos() == 1)
                    {
                        btnExtremamenteTriste.setBackgroundResource(R.drawable.face_mal);
                        btnTriste.setBackgroundResource(R.drawable.face_mal_reg);
                        btnAlegre.setBackgroundResource(R.drawable.face_bien);
                        btnExtremadamenteAlegre.setBackgroundResource(R.drawable.face_muy_bien);
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnExtremamenteTriste.setBackgroundResource(R.drawable.face4_mal_v2);
                        btnTriste.setBackgroundResource(R.drawable.face4_mal_reg_v2);
                        btnAlegre.setBackgroundResource(R.drawable.face4_bien_v2);
                        btnExtremadamenteAlegre.setBackgroundResource(R.drawable.face4_muy_bien_v2);
                    }
                }

                // The skip button is shown only when the main double-click question is optional.
                // The (3, 1) form is used when the NPS comes first.
                if(encuesta.getEsObligatorioPrincipalDC() == 0)
                {
                    Button btnOmitirDc = (Button) nuevoLayout.findViewById(R.id.btnOmitir);
                    btnOmitirDc.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                    if(encuesta.getIdioma() == 1)
                    {
                        btnOmitirDc.setBackgroundResource(R.drawable.btn_omitir_eng);
                    }
                    else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4)
                    {
                        btnOmitirDc.setBackgroundResource(R.drawable.btn_omitir_pt);
                    }
                    btnOmitirDc.setVisibility(View.VISIBLE);
                    if(npsPrimeroActivado)
                    {
                        btnOmitirDc.setOnClickListener(new AvanzarClickListener(3, 1));
                    }
                    else
                    {
                        btnOmitirDc.setOnClickListener(new AvanzarClickListener(3));
                    }
                }

                TextView txtPreguntaDc = (TextView) nuevoLayout.findViewById(R.id.txtPreguntaEncuesta);
                if(heightPixels<600){
                    txtPreguntaDc.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                }
                // A null or blank question keeps the layout's default text.
                if(encuesta.getPreguntaDc() != null && encuesta.getPreguntaDc().trim().length() > 0)
                {
                    txtPreguntaDc.setText(encuesta.getPreguntaDc());
                }

                LinearLayout form_dobleclick = (LinearLayout) inflater.inflate(R.layout.form_layout_dobleclick, null, false);

                if(moduloOrdenComponentesActivo)
                {
                    mapaLayout.get(4).add(form_dobleclick);
                }

                TextView textoDc = (TextView)form_dobleclick.findViewById(R.id.dcTextView);
                Button dcMalo = (Button) form_dobleclick.findViewById(R.id.btnComentarForm1);
                Button dcBueno = (Button) form_dobleclick.findViewById(R.id.btnComentarForm2);
                Button dcOmitirMalo = (Button)form_dobleclick.findViewById(R.id.btnOmitirComentarioForm1);

                if(encuesta.getTipoIconos() == 1)
                {
                    if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete)
                    {
                        dcMalo.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        dcBueno.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        dcOmitirMalo.setBackgroundResource(R.drawable.btn_omitir_lafete_es);

                    }
                    else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                    {
                        dcMalo.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        dcBueno.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        dcOmitirMalo.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    }
                    else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                    {
                        dcMalo.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        dcBueno.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        dcOmitirMalo.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    }
                    else
                    {
                        dcMalo.setBackgroundResource(R.drawable.btn_enviar_es);
                        dcBueno.setBackgroundResource(R.drawable.btn_enviar_es);
                        dcOmitirMalo.setBackgroundResource(R.drawable.btn_omitir_es);
                    }
                }
                else if(encuesta.getTipoIconos() == 2)
                {
                    dcMalo.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                    dcBueno.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                    dcOmitirMalo.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                }

                // A mandatory comment hides only the first form's skip button. The second form
                // keeps both of its skip buttons.
                if(encuesta.getEsObligatorioDC()==1)
                {
                    dcOmitirMalo.setVisibility(View.GONE);
                }

                LinearLayout form_dobleclick_otro = (LinearLayout) inflater.inflate(R.layout.form_layout_dobleclick_otro, null, false);
                if(moduloOrdenComponentesActivo)
                {
                    mapaLayout.get(4).add(form_dobleclick_otro);
                }

                Button dcMaloOtro = (Button) form_dobleclick_otro.findViewById(R.id.btnComentarForm1);
                Button dcBuenoOtro= (Button) form_dobleclick_otro.findViewById(R.id.btnComentarForm2);
                Button dcOmitirMaloOtro= (Button) form_dobleclick_otro.findViewById(R.id.btnOmitirComentarioForm1);
                Button dcOmitirBuenoOtro = (Button) form_dobleclick_otro.findViewById(R.id.btnOmitirComentarioForm2);

                if(encuesta.getTipoIconos() == 1)
                {
                    if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete)
                    {
                        dcMaloOtro.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        dcBuenoOtro.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        dcOmitirMaloOtro.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                        dcOmitirBuenoOtro.setBackgroundResource(R.drawable.btn_omitir_lafete_es);

                    }
                    else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                    {
                        dcMaloOtro.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        dcBuenoOtro.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        dcOmitirMaloOtro.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                        dcOmitirBuenoOtro.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    }
                    else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                    {
                        dcMaloOtro.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        dcBuenoOtro.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        dcOmitirMaloOtro.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                        dcOmitirBuenoOtro.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    }
                    else
                    {
                        dcMaloOtro.setBackgroundResource(R.drawable.btn_enviar_es);
                        dcBuenoOtro.setBackgroundResource(R.drawable.btn_enviar_es);
                        dcOmitirMaloOtro.setBackgroundResource(R.drawable.btn_omitir_es);
                        dcOmitirBuenoOtro.setBackgroundResource(R.drawable.btn_omitir_es);

                    }
                }
                else if(encuesta.getTipoIconos() == 2)
                {
                    dcMaloOtro.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                    dcBuenoOtro.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                    dcOmitirMaloOtro.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                    dcOmitirBuenoOtro.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                }

                // In every ClickCaritaDC, the second argument puts the answer into group 0, 1 or
                // 2, and the third is the value recorded. Type 11 is a 0-10 scale: 0-6 go to group
                // 0, 7-8 to group 1 and 9-10 to group 2.
                if(encuesta.getTipoDc() == 11){

                    Button dcNum0 = (Button) nuevoLayout.findViewById(R.id.rb0);
                    Button dcNum1 = (Button) nuevoLayout.findViewById(R.id.rb1);
                    Button dcNum2 = (Button) nuevoLayout.findViewById(R.id.rb2);
                    Button dcNum3 = (Button) nuevoLayout.findViewById(R.id.rb3);
                    Button dcNum4 = (Button) nuevoLayout.findViewById(R.id.rb4);
                    Button dcNum5 = (Button) nuevoLayout.findViewById(R.id.rb5);
                    Button dcNum6 = (Button) nuevoLayout.findViewById(R.id.rb6);
                    Button dcNum7 = (Button) nuevoLayout.findViewById(R.id.rb7);
                    Button dcNum8 = (Button) nuevoLayout.findViewById(R.id.rb8);
                    Button dcNum9 = (Button) nuevoLayout.findViewById(R.id.rb9);
                    Button dcNum10 = (Button) nuevoLayout.findViewById(R.id.rb10);

                    dcNum0.setOnClickListener(new ClickCaritaDC(this, 0, 0, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_0_1_sel, onPressKeyListener));
                    dcNum1.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_1_1_sel, onPressKeyListener));
                    dcNum2.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_2_1_sel, onPressKeyListener));
                    dcNum3.setOnClickListener(new ClickCaritaDC(this, 0, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_3_1_sel, onPressKeyListener));
                    dcNum4.setOnClickListener(new ClickCaritaDC(this, 0, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_4_1_sel, onPressKeyListener));
                    dcNum5.setOnClickListener(new ClickCaritaDC(this, 0, 5, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_5_1_sel, onPressKeyListener));
                    dcNum6.setOnClickListener(new ClickCaritaDC(this, 0, 6, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_6_1_sel, onPressKeyListener));
                    dcNum7.setOnClickListener(new ClickCaritaDC(this, 1, 7, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_7_1_sel, onPressKeyListener));
                    dcNum8.setOnClickListener(new ClickCaritaDC(this, 1, 8, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_8_1_sel, onPressKeyListener));
                    dcNum9.setOnClickListener(new ClickCaritaDC(this, 2, 9, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_9_1_sel, onPressKeyListener));
                    dcNum10.setOnClickListener(new ClickCaritaDC(this, 2, 10, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.nps_10_1_sel, onPressKeyListener));

                    String minimo = "";
                    String maximo = "";

                    // Custom end labels are used only when both are non-empty. Otherwise both
                    // labels stay blank.
                    if(encuesta.getTextoMinimoDc() != null && encuesta.getTextoMaximoDc() != null && encuesta.getTextoMinimoDc().length()>0 && encuesta.getTextoMaximoDc().length()>0)
                    {
                        minimo = encuesta.getTextoMinimoDc();
                        maximo = encuesta.getTextoMaximoDc();
                    }

                    TextView tMinimo = ((TextView)nuevoLayout.findViewById(R.id.txtTextoMinimoDc));
                    TextView tMaximo = ((TextView)nuevoLayout.findViewById(R.id.txtTextoMaximoDc));
                    tMinimo.setText(minimo);
                    tMaximo.setText(maximo);
                }
                else if(encuesta.getTipoDc() == 7)
                {
                    // Type 7: notes 1-4 go to group 0, 5 to group 1 and 6-7 to group 2.
                    dcNota1.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita1_sel_num, onPressKeyListener));
                    dcNota2.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita2_sel_num, onPressKeyListener));
                    dcNota3.setOnClickListener(new ClickCaritaDC(this, 0, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita3_sel_num, onPressKeyListener));
                    dcNota4.setOnClickListener(new ClickCaritaDC(this, 0, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita4_sel_num, onPressKeyListener));
                    dcNota5.setOnClickListener(new ClickCaritaDC(this, 1, 5, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita5_sel_num, onPressKeyListener));
                    dcNota6.setOnClickListener(new ClickCaritaDC(this, 2, 6, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita6_sel_num, onPressKeyListener));
                    dcNota7.setOnClickListener(new ClickCaritaDC(this, 2, 7, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita7_sel_num, onPressKeyListener));
                }
                else if(encuesta.getTipoDc() == 8)
                {
                    // Type 8 uses the same grouping as type 7, with face artwork.
                    dcNota1.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita1_sel_v2, onPressKeyListener));
                    dcNota2.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita2_sel_v2, onPressKeyListener));
                    dcNota3.setOnClickListener(new ClickCaritaDC(this, 0, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita3_sel_v2, onPressKeyListener));
                    dcNota4.setOnClickListener(new ClickCaritaDC(this, 0, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita4_sel_v2, onPressKeyListener));
                    dcNota5.setOnClickListener(new ClickCaritaDC(this, 1, 5, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita5_sel_v2, onPressKeyListener));
                    dcNota6.setOnClickListener(new ClickCaritaDC(this, 2, 6, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita6_sel_v2, onPressKeyListener));
                    dcNota7.setOnClickListener(new ClickCaritaDC(this, 2, 7, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita7_sel_v2, onPressKeyListener));
                }
                else if(encuesta.getTipoDc() == 9)
                {
                    // Type 9: notes 1-3 go to group 0, 4 to group 1 and 5-7 to group 2.
                    dcNota1.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita1_sel_num, onPressKeyListener));
                    dcNota2.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita2_sel_num, onPressKeyListener));
                    dcNota3.setOnClickListener(new ClickCaritaDC(this, 0, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita3_sel_num, onPressKeyListener));
                    dcNota4.setOnClickListener(new ClickCaritaDC(this, 1, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita4_sel_num, onPressKeyListener));
                    dcNota5.setOnClickListener(new ClickCaritaDC(this, 2, 5, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita5_sel_num, onPressKeyListener));
                    dcNota6.setOnClickListener(new ClickCaritaDC(this, 2, 6, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita6_sel_num, onPressKeyListener));
                    dcNota7.setOnClickListener(new ClickCaritaDC(this, 2, 7, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita7_sel_num, onPressKeyListener));
                }
                else if(encuesta.getTipoDc() == 12)
                {
                    // Type 12: notes 1-2 go to group 0, 3 to group 1 and 4-5 to group 2.
                    dcNota1.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita2_sel_v2, onPressKeyListener));
                    dcNota2.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita3_sel_v2, onPressKeyListener));
                    dcNota3.setOnClickListener(new ClickCaritaDC(this, 1, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita4_sel_v2, onPressKeyListener));
                    dcNota4.setOnClickListener(new ClickCaritaDC(this, 2, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita5_sel_v2, onPressKeyListener));
                    dcNota5.setOnClickListener(new ClickCaritaDC(this, 2, 5, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.carita6_sel_v2, onPressKeyListener));
                }
                else if(encuesta.getTipoDc() == 2 || encuesta.getTipoDc() == 3)
                {
                    // Types 2 and 3 record 0, 1 and 2, each in the group of the same number. Type
                    // 2 has no neutral listener, and icon sets other than 1 and 2 attach none at
                    // all.
                    if(encuesta.getTipoIconos() == 1)
                    {
                        btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 0, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_mal_sel, onPressKeyListener));
                        if(encuesta.getTipoDc() == 3)
                        {
                            btnNormal.setOnClickListener(new ClickCaritaDC(this, 1, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_reg_sel, onPressKeyListener));
                        }
                        btnAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_bien_sel, onPressKeyListener));
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 0, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_mal_sel_v2, onPressKeyListener));
                        if(encuesta.getTipoDc() == 3)
                        {
                            btnNormal.setOnClickListener(new ClickCaritaDC(this, 1, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_reg_sel_v2, onPressKeyListener));
                        }
                        btnAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_bien_sel_v2, onPressKeyListener));
                    }
                }
                else if(encuesta.getTipoDc() == 100)
                {
                    // Types 100 and 14 are yes/no. No records 0 in group 0, and yes records 2 in
                    // group 2.
                    btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 0, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.btn_no_sel, onPressKeyListener));
                    btnAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.btn_si_sel, onPressKeyListener));
                }
                else if(encuesta.getTipoDc() == 14)
                {
                    btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 0, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.btn_bg_no_sel, onPressKeyListener));
                    btnAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.btn_bg_si_sel, onPressKeyListener));
                }
                else if(encuesta.getTipoDc() == 4)
                {
                    // Type 4 has four faces recording 1-4 and no middle group: 1-2 go to group 0
                    // and 3-4 to group 2.
                    if(encuesta.getTipoIconos() == 1)
                    {
                        btnExtremamenteTriste.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_mal_sel, onPressKeyListener));
                        btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_mal_reg_sel, onPressKeyListener));
                        btnAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_bien_sel, onPressKeyListener));
                        btnExtremadamenteAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_muy_bien_sel, onPressKeyListener));
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnExtremamenteTriste.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_mal_sel_v2, onPressKeyListener));
                        btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_mal_reg_sel_v2, onPressKeyListener));
                        btnAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_bien_sel_v2, onPressKeyListener));
                        btnExtremadamenteAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_muy_bien_sel_v2, onPressKeyListener));
                    }
                }
                else if(encuesta.getTipoDc() == 10)
                {
                    // Type 10 is like type 4, except that face 3 goes to group 1.
                    if(encuesta.getTipoIconos() == 1)
                    {
                        btnExtremamenteTriste.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_mal_sel, onPressKeyListener));
                        btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_mal_reg_sel, onPressKeyListener));
                        btnAlegre.setOnClickListener(new ClickCaritaDC(this, 1, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_bien_sel, onPressKeyListener));
                        btnExtremadamenteAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face_muy_bien_sel, onPressKeyListener));
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnExtremamenteTriste.setOnClickListener(new ClickCaritaDC(this, 0, 1, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_mal_sel_v2, onPressKeyListener));
                        btnTriste.setOnClickListener(new ClickCaritaDC(this, 0, 2, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_mal_reg_sel_v2, onPressKeyListener));
                        btnAlegre.setOnClickListener(new ClickCaritaDC(this, 1, 3, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_bien_sel_v2, onPressKeyListener));
                        btnExtremadamenteAlegre.setOnClickListener(new ClickCaritaDC(this, 2, 4, textoDc, encuesta, encuestaFrameLayout, form_dobleclick, form_dobleclick_otro, R.drawable.face4_muy_bien_sel_v2, onPressKeyListener));
                    }
                }

                if(!moduloOrdenComponentesActivo)
                {
                    // The three views are added in step order: rating, first form, second form.
                    layoutContenedor.addView(nuevoLayout);
                    layoutContenedor.addView(form_dobleclick);
                    layoutContenedor.addView(form_dobleclick_otro);

                    if(listaVistas.size() == 0){
                        nuevoLayout.setVisibility(View.VISIBLE);
                    }

                    listaVistas.add(new BasicLayoutEncuestaAdapter(nuevoLayout));
                    listaVistas.add(new BasicLayoutEncuestaAdapter(form_dobleclick));
                    listaVistas.add(new BasicLayoutEncuestaAdapter(form_dobleclick_otro));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try {
            isProgresChangedNps = false;
            // The NPS block is a scale screen plus a comment form, two views in all. Type 1 is a
            // 0-10 radio scale, type 2 a 1-7 scale, and type 0 three faces recorded as the
            // NPS_CARITA_* scores.
            if (encuesta.isNps()) {
                LinearLayout preguntaNPS1 = null;
                LinearLayout preguntaNPSForm = null;

                valorNps = -1;
                if (encuesta.getTipoNps() == 1) {
                    int layoutEncuesta;
                    int layoutEncuestaForm;
                    if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud) {
                        layoutEncuesta = R.layout.nps_layout_consalud_es;
                    } else {
                        layoutEncuesta = R.layout.nps_layout_es;
                    }

                    layoutEncuestaForm = R.layout.form_nps_layout_es;
                    if (encuesta.getIdioma() == 1) {
                        layoutEncuesta = R.layout.nps_layout_eng;
                        layoutEncuestaForm = R.layout.form_nps_layout_eng;

                    } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                        layoutEncuesta = R.layout.nps_layout_pt;
                        layoutEncuestaForm = R.layout.form_nps_layout_pt;
                    }

                    preguntaNPS1 = (LinearLayout) inflater.inflate(layoutEncuesta, null, false);
                    preguntaNPSForm = (LinearLayout) inflater.inflate(layoutEncuestaForm, null, false);

                    if(moduloOrdenComponentesActivo)
                    {
                        mapaLayout.get(3).add(preguntaNPS1);
                        mapaLayout.get(3).add(preguntaNPSForm);
                    }
                    preguntaNPSForm.setOnClickListener(new OnClickListenerHideKeyBoard());

                    // Default end labels per language. They are replaced only when both custom
                    // labels are non-empty.
                    String minimo = "No recomendable";
                    String maximo = "Muy recomendable";
                    if(encuesta.getIdioma() == 1){
                        minimo = "Not likely to recommend";
                        maximo = "Extremely likely to recommend";
                    }
                    else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                        minimo = "Nada prov\u00e1vel";
                        maximo = "Extremamente prov\u00e1vel";
                    }

                    if(encuesta.getTextoMinimoNps() != null && encuesta.getTextoMaximoNps() != null && encuesta.getTextoMinimoNps().length()>0 && encuesta.getTextoMaximoNps().length()>0)
                    {
                        minimo = encuesta.getTextoMinimoNps();
                        maximo = encuesta.getTextoMaximoNps();
                    }

                    ((TextView)preguntaNPS1.findViewById(R.id.txtTextoMinimoNps)).setText(minimo);
                    ((TextView)preguntaNPS1.findViewById(R.id.txtTextoMaximoNps)).setText(maximo);

                    RadioGroup rdgGrupo = (RadioGroup) preguntaNPS1.findViewById(R.id.rdgGrupo);
                    rdgGrupo.setOnCheckedChangeListener(new NpsOnChangeListener());

                    TextView textoNps = (TextView) preguntaNPSForm.findViewById(R.id.npsFormTextView);

                    Button btnNPSOmitirComentarioForm1 = (Button) preguntaNPS1.findViewById(R.id.btnOmitirComentarioForm1);
                    Button btnNPSEnviarForm1 = (Button) preguntaNPS1.findViewById(R.id.btnEnviarForm1);

                    if(encuesta.getTipoIconos() == 1)
                    {
                        if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        }
                        else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        }
                        else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        }
                        else
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_es);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_es);

                            if(encuesta.getIdioma()==1)
                            {
                                btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_eng);
                                btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_eng);
                            }
                            else if(encuesta.getIdioma()==2|| encuesta.getIdioma() == 4)
                            {
                                btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_pt);
                                btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_pt);
                            }
                        }
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                        btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                        if(encuesta.getIdioma()==1)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_eng);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_eng);
                        }
                        else if(encuesta.getIdioma()==2|| encuesta.getIdioma() == 4)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_pt);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_pt);
                        }
                    }

                    // When the NPS comes first, skip and send use the variants that take an extra
                    // 1.
                    if(npsPrimeroActivado)
                    {
                        btnNPSOmitirComentarioForm1.setOnClickListener(new AvanzarClickListener(1,1));
                        btnNPSEnviarForm1.setOnClickListener(new ResponderNPSClickListener(textoNps,getApplicationContext(),1));
                    }
                    else
                    {
                        btnNPSOmitirComentarioForm1.setOnClickListener(new AvanzarClickListener(2));
                        btnNPSEnviarForm1.setOnClickListener(new ResponderNPSClickListener(textoNps,getApplicationContext()));
                    }

                    // A mandatory NPS hides the skip button on the scale screen only. The comment
                    // form keeps its own skip button.
                    if(encuesta.getEsObligatorioNPS()==1)
                    {
                        btnNPSOmitirComentarioForm1.setVisibility(View.GONE);
                    }

                    TextView txtNpsPregunta = (TextView) preguntaNPS1.findViewById(R.id.txtPreguntaEncuesta);
                    if(heightPixels<600){
                        txtNpsPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                    }
                    if (encuesta.getPreguntaNPS() != null && encuesta.getPreguntaNPS().trim().length() > 0) {
                        txtNpsPregunta.setText(encuesta.getPreguntaNPS());
                    }

                    LinearLayout layoutBotones1 = (LinearLayout) preguntaNPSForm.findViewById(R.id.botonesLayout1);

                    final EditText txtNPS = (EditText)preguntaNPSForm.findViewById(R.id.txtComentarioNps);

                    final Button btnMotivo1 = (Button)preguntaNPSForm.findViewById(R.id.btnComentarForm1);
                    final Button btnMotivo2 = (Button)preguntaNPSForm.findViewById(R.id.btnComentarForm2);

                    if(npsPrimeroActivado)
                    {
                        btnMotivo1.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS,1,linearLogo));
                        btnMotivo2.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS,1,linearLogo));
                    }
                    else
                    {
                        btnMotivo1.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS));
                        btnMotivo2.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS));
                    }

                    // The focus listener receives the logo, the first button row and the second
                    // send button of this form.
                    OnFocusTextComentarioListener onFocusTextComentarioListener = new OnFocusTextComentarioListener(getApplicationContext(),linearLogo,layoutBotones1,btnMotivo2);
                    txtNPS.setOnFocusChangeListener(onFocusTextComentarioListener);
                    // Typing an NPS comment counts as activity.
                    txtNPS.addTextChangedListener(onPressKeyListener);

                    final Button btnOmitir = (Button)preguntaNPSForm.findViewById(R.id.btnOmitirComentarioForm1);

                    if(npsPrimeroActivado)
                    {
                        btnOmitir.setOnClickListener(new AvanzarClickListener(1,1));
                    }else
                    {
                        btnOmitir.setOnClickListener(new AvanzarClickListener(1));
                    }

                    if(encuesta.getTipoIconos() == 1)
                    {
                        if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        }
                        else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        }
                        else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        }
                        else
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es);
                        }
                    }
                    else if (encuesta.getTipoIconos() == 2)
                    {
                        btnOmitir.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                        btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                        btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                        if(encuesta.getIdioma()==1)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_eng);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_eng);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_eng);
                        }
                        else if(encuesta.getIdioma()==2|| encuesta.getIdioma() == 4)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_pt);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_pt);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_pt);
                        }
                    }

                } else if (encuesta.getTipoNps() == 2) {

                    int layoutEncuesta = R.layout.nps_layout_1a7_es;
                    int layoutEncuestaForm = R.layout.form_nps_layout_es;

                    if (encuesta.getIdioma() == 1) {
                        layoutEncuesta = R.layout.nps_layout_1a7_eng;
                        layoutEncuestaForm = R.layout.form_nps_layout_eng;

                    } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                        layoutEncuesta = R.layout.nps_layout_1a7_pt;
                        layoutEncuestaForm = R.layout.form_nps_layout_pt;
                    }

                    preguntaNPS1 = (LinearLayout) inflater.inflate(layoutEncuesta, null, false);
                    preguntaNPSForm = (LinearLayout) inflater.inflate(layoutEncuestaForm, null, false);

                    if(moduloOrdenComponentesActivo)
                    {
                        mapaLayout.get(3).add(preguntaNPS1);
                        mapaLayout.get(3).add(preguntaNPSForm);
                    }

                    RadioGroup rdgGrupo = (RadioGroup) preguntaNPS1.findViewById(R.id.rdgGrupo);
                    rdgGrupo.setOnCheckedChangeListener(new NpsOnChangeListener());

                    String minimo = "No recomendable";
                    String maximo = "Muy recomendable";
                    if(encuesta.getIdioma() == 1){
                        minimo = "Not likely to recommend";
                        maximo = "Extremely likely to recommend";
                    }
                    else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4){
                        minimo = "Nada prov\u00e1vel";
                        maximo = "Extremamente prov\u00e1vel";
                    }

                    if(encuesta.getTextoMinimoNps() != null && encuesta.getTextoMaximoNps() != null && encuesta.getTextoMinimoNps().length()>0 && encuesta.getTextoMaximoNps().length()>0)
                    {
                        minimo = encuesta.getTextoMinimoNps();
                        maximo = encuesta.getTextoMaximoNps();
                    }

                    ((TextView)preguntaNPS1.findViewById(R.id.txtTextoMinimoNps)).setText(minimo);
                    ((TextView)preguntaNPS1.findViewById(R.id.txtTextoMaximoNps)).setText(maximo);

                    TextView textoNps = (TextView) preguntaNPSForm.findViewById(R.id.npsFormTextView);

                    Button btnNPSOmitirComentarioForm1 = (Button) preguntaNPS1.findViewById(R.id.btnOmitirComentarioForm1);
                    Button btnNPSEnviarForm1 = (Button) preguntaNPS1.findViewById(R.id.btnEnviarForm1);
                    if(encuesta.getTipoIconos() == 1)
                    {
                        btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_es);
                        btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_es);

                        if(encuesta.getIdioma()==1)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_eng);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_eng);
                        }
                        else if(encuesta.getIdioma()==2|| encuesta.getIdioma() == 4)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_pt);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_pt);
                        }
                    }
                    else if(encuesta.getTipoIconos() == 2)
                    {
                        btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                        btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_es_v2);

                        if(encuesta.getIdioma()==1)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_eng);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_eng);
                        }
                        else if(encuesta.getIdioma()==2|| encuesta.getIdioma() == 4)
                        {
                            btnNPSOmitirComentarioForm1.setBackgroundResource(R.drawable.btn_omitir_pt);
                            btnNPSEnviarForm1.setBackgroundResource(R.drawable.btn_enviar_pt);
                        }
                    }

                    if(npsPrimeroActivado)
                    {
                        btnNPSOmitirComentarioForm1.setOnClickListener(new AvanzarClickListener(1,1));
                        btnNPSEnviarForm1.setOnClickListener(new ResponderNPSClickListener(textoNps,getApplicationContext(),1));
                    }
                    else
                    {
                        btnNPSOmitirComentarioForm1.setOnClickListener(new AvanzarClickListener(2));
                        btnNPSEnviarForm1.setOnClickListener(new ResponderNPSClickListener(textoNps,getApplicationContext()));
                    }

                    if(encuesta.getEsObligatorioNPS()==1)
                    {
                        btnNPSOmitirComentarioForm1.setVisibility(View.GONE);
                    }

                    TextView txtNpsPregunta = (TextView) preguntaNPS1.findViewById(R.id.txtPreguntaEncuesta);
                    if(heightPixels<600){
                        txtNpsPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                    }
                    if (encuesta.getPreguntaNPS() != null && encuesta.getPreguntaNPS().trim().length() > 0) {
                        txtNpsPregunta.setText(encuesta.getPreguntaNPS());
                    }

                    LinearLayout layoutBotones1 = (LinearLayout) preguntaNPSForm.findViewById(R.id.botonesLayout1);

                    final EditText txtNPS = (EditText)preguntaNPSForm.findViewById(R.id.txtComentarioNps);

                    final Button btnMotivo1 = (Button)preguntaNPSForm.findViewById(R.id.btnComentarForm1);
                    final Button btnMotivo2 = (Button)preguntaNPSForm.findViewById(R.id.btnComentarForm2);

                    if(npsPrimeroActivado)
                    {
                        btnMotivo1.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS,1,linearLogo));
                        btnMotivo2.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS,1,linearLogo));
                    }
                    else
                    {
                        btnMotivo1.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS));
                        btnMotivo2.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS));
                    }

                    OnFocusTextComentarioListener onFocusTextComentarioListener = new OnFocusTextComentarioListener(getApplicationContext(),linearLogo,layoutBotones1,btnMotivo2);
                    txtNPS.setOnFocusChangeListener(onFocusTextComentarioListener);
                    txtNPS.addTextChangedListener(onPressKeyListener);

                    final Button btnOmitir = (Button)preguntaNPSForm.findViewById(R.id.btnOmitirComentarioForm1);

                    if(npsPrimeroActivado)
                    {
                        btnOmitir.setOnClickListener(new AvanzarClickListener(1,1));
                    }else
                    {
                        btnOmitir.setOnClickListener(new AvanzarClickListener(1));
                    }

                    if(encuesta.getTipoIconos() == 1)
                    {
                        if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        }
                        else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        }
                        else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        }
                        else
                        {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es);
                        }
                    }
                    else if (encuesta.getTipoIconos() == 2)
                    {
                        btnOmitir.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                        btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                        btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                    }
                } else if (encuesta.getTipoNps() == 0) {

                    int layoutEncuestaForm = R.layout.form_nps_layout_es;

                    if (encuesta.getIdioma() == 1) {
                        layoutEncuestaForm = R.layout.form_nps_layout_eng;
                    } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                        layoutEncuestaForm = R.layout.form_nps_layout_pt;
                    }

                    // Type 0 uses one face layout for every language. Only the comment form varies
                    // by language.
                    preguntaNPS1 = (LinearLayout) inflater.inflate(R.layout.cara_nps_layout, null, false);
                    preguntaNPSForm = (LinearLayout) inflater.inflate(layoutEncuestaForm, null, false);

                    if(moduloOrdenComponentesActivo)
                    {
                        mapaLayout.get(3).add(preguntaNPS1);
                        mapaLayout.get(3).add(preguntaNPSForm);
                    }

                    if (encuesta.getPreguntaNPS() != null && encuesta.getPreguntaNPS().trim().length() > 0) {
                        TextView txtNpsPregunta = (TextView) preguntaNPS1.findViewById(R.id.txtPreguntaEncuesta);
                        txtNpsPregunta.setText(encuesta.getPreguntaNPS());
                    }

                    Button btnAlegre = (Button) preguntaNPS1.findViewById(R.id.caritaAlegre);
                    Button btnNormal = (Button) preguntaNPS1.findViewById(R.id.caritaNormal);
                    Button btnTriste = (Button) preguntaNPS1.findViewById(R.id.caritaTriste);

                    if (encuesta.getTipoIconos() == 1) {
                        btnAlegre.setBackgroundResource(R.drawable.face_bien);
                        btnNormal.setBackgroundResource(R.drawable.face_reg);
                        btnTriste.setBackgroundResource(R.drawable.face_mal);
                    } else if (encuesta.getTipoIconos() == 2) {
                        btnAlegre.setBackgroundResource(R.drawable.face_bien_v2);
                        btnNormal.setBackgroundResource(R.drawable.face_reg_v2);
                        btnTriste.setBackgroundResource(R.drawable.face_mal_v2);
                    }

                    TextView textoNps = (TextView) preguntaNPSForm.findViewById(R.id.npsFormTextView);

                    LinearLayout layoutBotones1 = (LinearLayout) preguntaNPSForm.findViewById(R.id.botonesLayout1);

                    final EditText txtNPS = (EditText) preguntaNPSForm.findViewById(R.id.txtComentarioNps);

                    final Button btnMotivo1 = (Button) preguntaNPSForm.findViewById(R.id.btnComentarForm1);
                    final Button btnMotivo2 = (Button) preguntaNPSForm.findViewById(R.id.btnComentarForm2);
                    final Button btnOmitir = (Button) preguntaNPSForm.findViewById(R.id.btnOmitirComentarioForm1);

                    OnFocusTextComentarioListener onFocusTextComentarioListener = new OnFocusTextComentarioListener(getApplicationContext(), linearLogo, layoutBotones1, btnMotivo2);
                    txtNPS.setOnFocusChangeListener(onFocusTextComentarioListener);
                    txtNPS.addTextChangedListener(onPressKeyListener);

                    if (npsPrimeroActivado) {
                        btnMotivo1.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS, 1, linearLogo));
                        btnMotivo2.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS, 1, linearLogo));

                        btnOmitir.setOnClickListener(new AvanzarClickListener(1, 1));

                        // The faces record the fixed scores 10, 8 and 3.
                        btnAlegre.setOnClickListener(new ResponderNPSCaritasClickListener(NPS_CARITA_PROMOTOR, textoNps, this, 1, linearLogo));
                        btnNormal.setOnClickListener(new ResponderNPSCaritasClickListener(NPS_CARITA_NEUTRO, textoNps, this, 1, linearLogo));
                        btnTriste.setOnClickListener(new ResponderNPSCaritasClickListener(NPS_CARITA_DETRACTOR, textoNps, this, 1, linearLogo));

                    } else {
                        btnMotivo1.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS));
                        btnMotivo2.setOnClickListener(new ResponderNPSMotivoClickListener(txtNPS));

                        btnOmitir.setOnClickListener(new AvanzarClickListener(1));

                        btnAlegre.setOnClickListener(new ResponderNPSCaritasClickListener(NPS_CARITA_PROMOTOR, textoNps, this));
                        btnNormal.setOnClickListener(new ResponderNPSCaritasClickListener(NPS_CARITA_NEUTRO, textoNps, this));
                        btnTriste.setOnClickListener(new ResponderNPSCaritasClickListener(NPS_CARITA_DETRACTOR, textoNps, this));
                    }
                    if (encuesta.getTipoIconos() == 1) {
                        if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete) {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                        } else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis) {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                        } else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud) {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                        } else {
                            btnOmitir.setBackgroundResource(R.drawable.btn_omitir_es);
                            btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es);
                            btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es);
                        }
                    } else if (encuesta.getTipoIconos() == 2) {
                        btnOmitir.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                        btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                        btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                    }

                    ImageButton atrasNps = (ImageButton) preguntaNPS1.findViewById(R.id.btnAtrasPreguntasEncuesta);
                    // Only the type 0 NPS wires its back button, and it still starts hidden.
                    atrasNps.setOnClickListener(new AvanzarClickListener(-1));
                    atrasNps.setVisibility(View.GONE);
                }

                if(!moduloOrdenComponentesActivo)
                {
                    layoutContenedor.addView(preguntaNPS1);
                    layoutContenedor.addView(preguntaNPSForm);

                    BasicLayoutEncuestaAdapter npsAdapter = new BasicLayoutEncuestaAdapter(preguntaNPS1);
                    BasicLayoutEncuestaAdapter npsFormAdapter = new BasicLayoutEncuestaAdapter(preguntaNPSForm);

                    // The NPS scale is made visible only when it is the first screen.
                    if(listaVistas.size() == 0){
                        preguntaNPS1.setVisibility(View.VISIBLE);
                    }

                    listaVistas.add(npsAdapter);
                    listaVistas.add(npsFormAdapter);
                }

                // with the NPS first, the survey starts on the NPS view instead of the first question
                if(!encuesta.isBienvenida() && npsPrimeroActivado)
                {
                    // This assumes listaVistas holds the question views from index 0, followed by
                    // the three double-click views, so that index totalPreguntas is the NPS scale.
                    // Example: maximo 5 with double-click on gives totalPreguntas 8. Indices 0-4
                    // are questions, 5-7 are the double-click views and 8 is the NPS scale.
                    // Surveys with a welcome screen are excluded here, because there index 0 is
                    // the welcome.
                    listaVistas.get(0).ocultar();
                    listaVistas.get(totalPreguntas).mostrar();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        int posicionVista = 0;
        // Adds the held-back views in the order of the component ids. Only the very first view
        // becomes visible, and only when there is no welcome. posicionVista counts across all
        // components.
        for(int idComp : moduloOrdenComponetes)
        {
            List<LinearLayout> vistasComponente = mapaLayout.get(idComp);

            if(vistasComponente!=null)
            {
                for(LinearLayout vistaAux : vistasComponente)
                {

                    layoutContenedor.addView(vistaAux);

                    // Every held-back view gets a plain BasicLayoutEncuestaAdapter, whatever kind
                    // of screen it is.
                    listaVistas.add(new BasicLayoutEncuestaAdapter(vistaAux));
                    if(posicionVista == 0 && !encuesta.isBienvenida())
                    {
                        vistaAux.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        vistaAux.setVisibility(View.GONE);
                    }

                    posicionVista++;
                }
            }
        }

        // The comment box is a category choice screen plus a comment form.
        if(encuesta.isBuzon()) {

            LinearLayout despedidaComentariosLayout;
            FrameLayout comentarioLayout;
            // idioma 1 uses the eng layouts and 2 the pt ones. 3, 4 and 5 use pt_es, pt_eng and
            // es_eng, and anything else the es layouts.
            if (encuesta.getIdioma() == 1) {
                despedidaComentariosLayout = (LinearLayout) inflater.inflate(R.layout.botones_comentario_layout_eng, null, false);
                comentarioLayout = (FrameLayout) inflater.inflate(R.layout.form_comentario_layout_eng, null, false);
            } else if (encuesta.getIdioma() == 2) {
                despedidaComentariosLayout = (LinearLayout) inflater.inflate(R.layout.botones_comentario_layout_pt, null, false);
                comentarioLayout = (FrameLayout) inflater.inflate(R.layout.form_comentario_layout_pt, null, false);
            } else if (encuesta.getIdioma() == 3) {
                despedidaComentariosLayout = (LinearLayout) inflater.inflate(R.layout.botones_comentario_layout_pt_es, null, false);
                comentarioLayout = (FrameLayout) inflater.inflate(R.layout.form_comentario_layout_pt_es, null, false);
            } else if (encuesta.getIdioma() == 4) {
                despedidaComentariosLayout = (LinearLayout) inflater.inflate(R.layout.botones_comentario_layout_pt_eng, null, false);
                comentarioLayout = (FrameLayout) inflater.inflate(R.layout.form_comentario_layout_pt_eng, null, false);

            } else if (encuesta.getIdioma() == 5) {
                despedidaComentariosLayout = (LinearLayout) inflater.inflate(R.layout.botones_comentario_layout_es_eng, null, false);
                comentarioLayout = (FrameLayout) inflater.inflate(R.layout.form_comentario_layout_es_eng, null, false);

            } else {
                despedidaComentariosLayout = (LinearLayout) inflater.inflate(R.layout.botones_comentario_layout_es, null, false);
                comentarioLayout = (FrameLayout) inflater.inflate(R.layout.form_comentario_layout_es, null, false);
            }

            comentarioLayout.setOnClickListener(new OnClickListenerHideKeyBoard());

            TextView txt = (TextView) comentarioLayout.findViewById(R.id.comentarioTextView);
            Button felicitacion = null;
            Button sugerencia= null;
            Button reclamo = null;

            // For languages other than 0, the category buttons come from the layout. For idioma 0,
            // they are built below from getItemsBuzon.
            if (encuesta.getIdioma() != 0) {
                felicitacion = (Button) despedidaComentariosLayout.findViewById(R.id.btnFelicitacion);
                sugerencia = (Button) despedidaComentariosLayout.findViewById(R.id.btnSugerencia);
                reclamo = (Button) despedidaComentariosLayout.findViewById(R.id.btnReclamo);
                Button btnOmitirComentario = (Button) despedidaComentariosLayout.findViewById(R.id.btnOmitirComentario);
                btnOmitirComentario.setOnClickListener(new AvanzarClickListener(2));

            }

            String nombreDespedida = "";
            if (encuesta.getIdioma() == 0) {

                TableRow.LayoutParams params = new TableRow.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = (int)getBaseContext().getResources().getDimension(R.dimen.margenBtnComentarios);
                params.setMargins(margin, margin, margin, margin);

                ItemBuzonDTO[] listaTiposBuzon = encuesta.getItemsBuzon();

                // One image button per item, in array order. All of them share one params object
                // with the margenBtnComentarios margin.
                for (ItemBuzonDTO item : listaTiposBuzon) {
                    Resources res = getResources();
                    Bitmap imagend = item.getBitmap();
                    BitmapDrawable imagenItem = new BitmapDrawable(res,imagend);
                    ImageButton imageButton = new ImageButton(this);
                    imageButton.setBackground(imagenItem);
                    despedidaComentariosLayout.addView(imageButton,params);
                    imageButton.setLayoutParams(params);

                    String nombre="";

                    if(encuesta.getIdioma() == 0 || encuesta.getIdioma() == 5)
                        nombre = item.getNomTipo().toLowerCase();
                    else if(encuesta.getIdioma() == 1)
                        nombre = item.getTipoIngles().toLowerCase();
                    else if(encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4)
                        nombre = item.getTipoPortugues().toLowerCase();

                    // The name of the item with id type 2 is kept for the direct-suggestion text.
                    // For idioma other than 0, nombreDespedida stays "".
                    if(item.getIdTipo() == Constantes.opcionSugerencia)
                        nombreDespedida = nombre;

                    imageButton.setOnClickListener(new ElegirComentarioClickListener(item.getCategoria(), item.getIdTipo(), nombre,txt,this));
                }

                TableRow.LayoutParams margenBoton = new TableRow.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                margenBoton.setMargins(margin, margin, margin, margin);

                ImageButton buttonOmitirComentario = new ImageButton(this);

                despedidaComentariosLayout.addView(buttonOmitirComentario,margenBoton);
                // The same params object was already passed to addView, so changing its margins
                // here also changes the button. The button ends with a left margin of
                // margenBotonOmitirComentario and 0 on the other sides.
                margenBoton.setMargins((int)getBaseContext().getResources().getDimension(R.dimen.margenBotonOmitirComentario),0,0,0);
                buttonOmitirComentario.setLayoutParams(margenBoton);
                buttonOmitirComentario.setOnClickListener(new AvanzarClickListener(2));

                if (encuesta.getTipoIconos() == 1) {
                    if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete){
                        buttonOmitirComentario.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                    }
                    else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                    {
                        buttonOmitirComentario.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    }
                    else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                    {
                        buttonOmitirComentario.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    }
                    else
                    {
                        buttonOmitirComentario.setBackgroundResource(R.drawable.btn_omitir_es);
                    }
                } else if (encuesta.getTipoIconos() == 2) {
                    buttonOmitirComentario.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                }
            } else if (encuesta.getIdioma() == 1) {
                // The fixed categories use 1, 2 and 3 with their constants. idioma 1 takes the
                // English strings and 2/4 the Portuguese ones.
                int tipo = Constantes.opcionFelicitacion;
                String nombre = getString(R.string.felicitacion_eng);
                felicitacion.setOnClickListener(new ElegirComentarioClickListener(1, tipo, nombre,txt,this));

                tipo = Constantes.opcionSugerencia;
                nombre = getString(R.string.sugerencia_eng);
                sugerencia.setOnClickListener(new ElegirComentarioClickListener(2, tipo, nombre,txt,this));

                tipo = Constantes.opcionReclamo;
                nombre = getString(R.string.reclamo_eng);
                reclamo.setOnClickListener(new ElegirComentarioClickListener(3, tipo, nombre,txt,this));

            } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                int tipo = Constantes.opcionFelicitacion;
                String nombre = getString(R.string.felicitacion_pt);
                felicitacion.setOnClickListener(new ElegirComentarioClickListener(1, tipo, nombre,txt,this));

                tipo = Constantes.opcionSugerencia;
                nombre = getString(R.string.sugerencia_pt);
                sugerencia.setOnClickListener(new ElegirComentarioClickListener(2, tipo, nombre,txt,this));

                tipo = Constantes.opcionReclamo;
                nombre = getString(R.string.reclamo_pt);
                reclamo.setOnClickListener(new ElegirComentarioClickListener(3, tipo, nombre,txt,this));

            }

            if (encuesta.getPreguntaBuzon() != null && encuesta.getPreguntaBuzon().trim().length() > 0) {
                TextView txtConsultaPregunta = (TextView) despedidaComentariosLayout.findViewById(R.id.txtConsultaComentario);
                if(heightPixels<600){
                    txtConsultaPregunta.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                }
                // A custom question is trimmed before it is shown.
                txtConsultaPregunta.setText(encuesta.getPreguntaBuzon().trim());
            }
            Button btnOmitirComentario1 = (Button)comentarioLayout.findViewById(R.id.btnOmitirComentarioForm1);
            btnOmitirComentario1.setOnClickListener(new AvanzarClickListener(1));

            Button btnOmitirComentario2 = (Button)comentarioLayout.findViewById(R.id.btnOmitirComentarioForm2);
            btnOmitirComentario2.setOnClickListener(new AvanzarClickListener(1));

            final EditText txtComentarios = (EditText) comentarioLayout.findViewById(R.id.txtComentario);
            Button btnMotivo1 = (Button)comentarioLayout.findViewById(R.id.btnComentarForm1);
            btnMotivo1.setOnClickListener(new ComentarClickListener(txtComentarios));

            Button btnMotivo2 = (Button)comentarioLayout.findViewById(R.id.btnComentarForm2);
            btnMotivo2.setOnClickListener(new ComentarClickListener(txtComentarios));

            if (encuesta.getTipoIconos() == 1) {
                if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete){
                    btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                    btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                    btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                    btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                }else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                {
                    btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                    btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                }
                else if (session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                {
                    btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                    btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                }
                else
                {
                    btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_es);
                    btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_es);
                    btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es);
                    btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es);

                    if(encuesta.getIdioma() == 1)
                    {
                        btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_eng);
                        btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_eng);
                        btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_eng);
                        btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_eng);
                    }
                    else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4)
                    {
                        btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_pt);
                        btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_pt);
                        btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_pt);
                        btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_pt);
                    }
                }
            }
            else if (encuesta.getTipoIconos() == 2)
            {
                btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_es_v2);
                btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_es_v2);

                if(encuesta.getIdioma() == 1)
                {
                    btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_eng);
                    btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_eng);
                    btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_eng);
                    btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_eng);
                }
                else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4)
                {
                    btnOmitirComentario1.setBackgroundResource(R.drawable.btn_omitir_pt);
                    btnOmitirComentario2.setBackgroundResource(R.drawable.btn_omitir_pt);
                    btnMotivo1.setBackgroundResource(R.drawable.btn_enviar_pt);
                    btnMotivo2.setBackgroundResource(R.drawable.btn_enviar_pt);
                }
            }

            final LinearLayout linearLayout1 = (LinearLayout)comentarioLayout.findViewById(R.id.botonesLayout1);
            final LinearLayout linearLayout2 = (LinearLayout)comentarioLayout.findViewById(R.id.botonesLayout2);

            Context context = getApplicationContext();
            OnFocusTextComentarioListener onFocusTextComentarioListener = new OnFocusTextComentarioListener(context,linearLogo,linearLayout1,linearLayout2);
            txtComentarios.setOnFocusChangeListener(onFocusTextComentarioListener);

            txtComentarios.addTextChangedListener(onPressKeyListener);
            // Choice screen first, then the comment form.
            layoutContenedor.addView(despedidaComentariosLayout);
            layoutContenedor.addView(comentarioLayout);

            // The choice screen is made visible only when it is the first screen.
            if(listaVistas.size() == 0){
                despedidaComentariosLayout.setVisibility(View.VISIBLE);
            }
            BasicLayoutEncuestaAdapter singleChoiceLayoutEncuestaAdapter = new BasicLayoutEncuestaAdapter(despedidaComentariosLayout);
            DejarComentarioAdapter dejarComentarioAdapter = new DejarComentarioAdapter(comentarioLayout,txtComentarios);

            if(btnIniciaComentarios != null){
                // The comments button of the image welcome jumps to the index of the next screen
                // added. That is the choice screen, or the comment form when directoSug leaves the
                // choice screen out.
                OcultarImgBienvenidaClickListener ocultarImgBienvenidaClickListener = new OcultarImgBienvenidaClickListener(bienvenidaLayoutImg, listaVistas.size());
                btnIniciaComentarios.setOnClickListener(ocultarImgBienvenidaClickListener);
            }

            // With directoSug, the choice screen stays in the container but not in listaVistas.
            // The form's text is formatted with nombreDespedida through String.format.
            if(!directoSug )
            {
                listaVistas.add(singleChoiceLayoutEncuestaAdapter);
            }
            else
            {
                txt.setText(String.format(txt.getText().toString(),nombreDespedida));
            }
            listaVistas.add(dejarComentarioAdapter);
        }
        // The contact screen is built only for surveys that are not anonymous.
        if(encuesta.isAnonima() == false)
        {
            int layoutCamposAbiertos = R.layout.preguntas_abiertas_layout_es;

            if(encuesta.getIdioma() == 1) {
                layoutCamposAbiertos = R.layout.preguntas_abiertas_layout_eng;
            }
            else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4) {
                layoutCamposAbiertos = R.layout.preguntas_abiertas_layout_pt;
            }

            FrameLayout resource = (FrameLayout)inflater.inflate(layoutCamposAbiertos, null, false);

            resource.setOnClickListener(new OnClickListenerHideKeyBoard());

            TableLayout tabla =(TableLayout)resource.findViewById(R.id.camposAbiertosLayout);
            tabla.setOnClickListener(new OnClickListenerHideKeyBoard());

            final Button btnOmitirCampoAbierto = (Button)resource.findViewById(R.id.btnOmitirCampoAbierto);

            final Button btnGuardarCampoAbierto = (Button)resource.findViewById(R.id.btnGuardarCampoAbierto);

            if(encuesta.getTipoIconos() == 1)
            {
                if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete){
                    btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                    btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                }
                else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                {
                    btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                }
                else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                {
                    btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                }
                else
                {
                    btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_es);
                    btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_es);

                    if(encuesta.getIdioma() == 1)
                    {
                        btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_eng);
                        btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_eng);
                    }
                    else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4)
                    {
                        btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_pt);
                        btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_pt);
                    }
                }
            }
            else if (encuesta.getTipoIconos() == 2)
            {
                btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_es_v2);

                if(encuesta.getIdioma() == 1)
                {
                    btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_eng);
                    btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_eng);
                }
                else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4)
                {
                    btnOmitirCampoAbierto.setBackgroundResource(R.drawable.btn_omitir_pt);
                    btnGuardarCampoAbierto.setBackgroundResource(R.drawable.btn_enviar_pt);
                }
            }

            TextView texto = (TextView)resource.findViewById(R.id.infoDeContactoTxt);

            if(encuesta.getPreguntaCampos() != null && encuesta.getPreguntaCampos().trim().length() > 0){

                texto.setText(encuesta.getPreguntaCampos().trim());
                if(heightPixels<600){
                    texto.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                }
            }

            // The screen is shown when the signature setting is "1", or when at least one
            // non-initial open field exists.
            boolean mostrar = encuesta.getFirmaCliente().contentEquals("1");
            for(int z = 0; z < encuesta.getPreguntasAbiertas().length; z++){

                PreguntaAbiertaDTO preguntaAbierta = encuesta.getPreguntasAbiertas()[z];
                if(preguntaAbierta.isCampoInicial())
                {
                    continue;
                }

                TableRow tableRow = new TableRow(this);

                CamposAbiertosLayoutInterface campoAbierto;
                switch (preguntaAbierta.getTipoPregunta()) {
                    case 0:
                        // free field: the adapter depends on the question id or the html name
                        if(preguntaAbierta.getIdPregunta() == Constantes.idPreguntaIconosPromociones)
                        {
                            campoAbierto = new SionoAdapter(this, preguntaAbierta);
                        }
                        else if("email".equals(preguntaAbierta.getHtml())){
                            campoAbierto = new EmailAdapter(this, preguntaAbierta, onPressKeyListener);
                        }else if ("fecNac".equals(preguntaAbierta.getHtml()) || "fechadecumpleaos".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new FechaNacimientoAdapter(this, preguntaAbierta, onPressKeyListener, this);
                        }else if ("sexo".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new SexoAdapter(this, preguntaAbierta);
                        }else if ("nombre".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new NombreAdapter(this, preguntaAbierta, onPressKeyListener);
                        }
                        else if ("rut".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new RutAdapter(this, preguntaAbierta, onPressKeyListener);
                        }
                        else if ("edad".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new EdadAdapter(this, preguntaAbierta, onPressKeyListener);
                        }else if ("nBoleta".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new NumeroBoletaAdapter(this, preguntaAbierta, onPressKeyListener);
                        }else if ("telefono".equals(preguntaAbierta.getHtml()))
                        {
                            campoAbierto = new TelefonoAdapter(this, preguntaAbierta, onPressKeyListener);
                        }
                        else
                        {
                            campoAbierto = new BasicCampoAbiertoAdapter(this, preguntaAbierta, onPressKeyListener);
                        }
                        break;
                    case 1:
                        campoAbierto = new BasicCampoAbiertoAdapter(this, preguntaAbierta, onPressKeyListener);
                        break;
                    case 2:
                        campoAbierto = new NumericoAdapter(this, preguntaAbierta, onPressKeyListener);
                        break;
                    case 3:
                        campoAbierto = new FechaNacimientoAdapter(this, preguntaAbierta, onPressKeyListener, this);
                        break;
                    case 4:
                        OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener();
                        campoAbierto = new ListaAdapter(this, preguntaAbierta, itemSelectedListener);
                        break;
                    default:
                        campoAbierto = new BasicCampoAbiertoAdapter(this, preguntaAbierta, onPressKeyListener);
                        break;
                }

                campoAbierto.setFocusListener(new OnFocusCamposAbiertosListener(campoAbierto));

                camposAbiertosAll.add(campoAbierto);

                // only fields without a stored answer are shown
                if(getRespuestaMap(preguntaAbierta.getHtml()).length()==0)
                {
                    tableRow.addView(campoAbierto.getView());
                    camposAbiertos.add(campoAbierto);
                }

                tabla.addView(tableRow);
                mostrar = true;
            }

            if(mostrar){

                // Both listeners get the same list object, not copies. It can also hold the
                // welcome screen's initial fields.
                btnGuardarCampoAbierto.setOnClickListener(new GuardarCamposAbiertosClickListener(camposAbiertos, this));

                btnOmitirCampoAbierto.setOnClickListener(new AvanzaDatosContactoClickListener(1, camposAbiertos, this));

                botonSiguietenCA = (Button) resource.findViewById(R.id.btnSiguienteCampoAbierto);
                botonSiguietenCA.setOnClickListener(new OnClickChangeFocusListener());
                Configuration configuration = getResources().getConfiguration();
                // The next button is hidden in portrait and shown in landscape.
                if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    botonSiguietenCA.setVisibility(View.GONE);
                }else
                {
                    botonSiguietenCA.setVisibility(View.VISIBLE);
                }
                layoutContenedor.addView(resource);

                // When the contact screen is the first one, the logo is hidden.
                if(listaVistas.size() == 0){
                    resource.setVisibility(View.VISIBLE);

                    linearLogo.setVisibility(View.GONE);
                }

                PreguntaAbiertaAdapter preguntaAbiertaAdapter = new PreguntaAbiertaAdapter(resource,linearLogo);

                if(btnIniciaComentarios != null){
                    // The contacts button of the image welcome jumps to the index this screen is
                    // about to take.
                    int posicionEliminar = listaVistas.size();

                    OcultarImgBienvenidaClickListener ocultarImgBienvenidaClickListener = new OcultarImgBienvenidaClickListener(bienvenidaLayoutImg, posicionEliminar);
                    btnIniciaDatos.setOnClickListener(ocultarImgBienvenidaClickListener);
                }
                id_vista_campos_abiertos = listaVistas.size();
                listaVistas.add(preguntaAbiertaAdapter);
                // When the stored-answers map is non-empty and marked full, the contact screen is
                // taken out of listaVistas again. Its view stays in layoutContenedor, and
                // id_vista_campos_abiertos and the welcome's contacts button keep the index it
                // had. That index then belongs to the next screen added, the farewell.
                if(Constantes.MAP_RA.size()>0 && Constantes.MAP_RA_FULL)
                {
                    listaVistas.remove(listaVistas.size()-1);
                }

            }
        }

        String despedida_ = "";

        // An empty farewell falls back to the default string resource.
        if(encuesta.getDespedida().length() == 0){
            despedida_ = getString(R.string.despedidaDefault);
        }else{
            despedida_ = encuesta.getDespedida();
        }

        LinearLayout despedida = (LinearLayout)inflater.inflate(R.layout.despedida_layout, null, false);

        TextView despedidaTxtView = (TextView)despedida.findViewById(R.id.despedidaTxt);
        despedidaTxtView.setText(despedida_);

        layoutContenedor.addView(despedida);

        if(listaVistas.size() == 0){
            despedida.setVisibility(View.VISIBLE);
        }

        BasicLayoutEncuestaAdapter agradecimiento = new BasicLayoutEncuestaAdapter(despedida);
        // The farewell is always the last index of listaVistas.
        listaVistas.add(agradecimiento);

        // The app is locked once per automatic start. The flag is cleared so that a reload with
        // the same bundle does not lock again.
        if(bundle.getBoolean("isAuto")){
            bloquearApp();
            bundle.putBoolean("isAuto", false);
        }

        // Removing the pending callbacks first leaves only one of each runnable scheduled after a
        // reload.
        handler.removeCallbacks(reiniciaEncuestaRunnable);
        handler.removeCallbacks(encenderPantallaRunnable);

        // Screen-on runs after 5 s and the survey restart after 60 s.
        handler.postDelayed(encenderPantallaRunnable , timeoutAutoencendido);

        handler.postDelayed(reiniciaEncuestaRunnable , 60*1000);

        // This runs after every screen has been added.
        configurarSignaturePad();
    }

    /**
     * Posted with a delay to close a dialog from the handler instead of at the moment it was
     * shown.
     */
    class CerrarFragment implements Runnable {
        private DialogFragment dialog = null;

        public CerrarFragment(DialogFragment dialog){
            this.dialog=dialog;
        }
        @Override
        public void run() {
            ocultarFragmentoDialogo(dialog);
        }
    }

    /**
     * Posted by the vote listeners so the move forward happens after a short delay, not inside the
     * click.
     */
    class VotaCaritaRunnable implements Runnable{
        private int cantidad;



        public VotaCaritaRunnable(int cantidad) {
            this.cantidad = cantidad;
        }


        @Override
        public void run() {
            avanzar( cantidad);
        }
    }

    /**
     * cantidad is how far avanzar moves; actualAux and control default to 0, which skips the
     * NPS-first jump and the DC reset.
     */
    class AvanzarClickListener implements View.OnClickListener{
        private int cantidad;
        private int actualAux=0;
        private int control;

        public AvanzarClickListener(int cantidad) {
            this.cantidad = cantidad;
        }
        public AvanzarClickListener(int cantidad,int control) {
            this.cantidad = cantidad;
            this.control=control;
        }
        public AvanzarClickListener(int cantidad,int actualAux,int control) {
            this.cantidad = cantidad;
            this.actualAux=actualAux;
            this.control=control;
        }
        @Override
        public void onClick(View v) {
            hayMovimiento=true;
            iniciarTimerAbandono();
            LinearLayout logo = (LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo);
            logo.setVisibility(View.VISIBLE);
            // With NPS-first on, a positive control makes avanzar start from actualAux instead of
            // the current position, and records control for later steps.
            if(control>0 && npsPrimeroActivado){
                controlNpsPrimeroAvance=control;
                actual=actualAux;
            }
            // Assumes respuestaActual already exists whenever actualAux is above zero; a null
            // answer here throws before avanzar runs.
            if(actualAux>0){
                respuestaActual.getRespuestaDc().setValor("-1");
            }
            // Order matters: the logo is shown and the keyboard hidden before avanzar swaps the
            // screen.
            ocultarTeclado();
            avanzar(cantidad);
        }
    }

    class OnFocusCamposAbiertosListener implements View.OnFocusChangeListener{

        private CamposAbiertosLayoutInterface campo;

        public OnFocusCamposAbiertosListener(CamposAbiertosLayoutInterface campo) {
            // hideSystemUI runs once when the listener is built, not on each focus change.
            Log.w("FOCUS", "Foco en campo abierto, a ocultar UI");
            hideSystemUI();
            this.campo = campo;
        }

        /**
         * setNormal runs on both gaining and losing focus, since b is ignored.
         */
        @Override
        public void onFocusChange(View view, boolean b) {
                campo.setNormal();

        }
    }

    /**
     * Validates the initial open fields on the welcome screen and either saves them and advances,
     * or shows an error dialog.
     */
    class AvanzarBienvenidaCampoInicial implements View.OnClickListener{
        private ArrayList<CamposAbiertosLayoutInterface> camposView;

        public AvanzarBienvenidaCampoInicial(ArrayList<CamposAbiertosLayoutInterface> camposView) {
            this.camposView = camposView;
        }

        @Override
        public void onClick(View v) {

            // Any tap on the welcome button pushes the restart back to a full 60000 ms from now.
            handler.removeCallbacks(reiniciaEncuestaRunnable);
            handler.postDelayed(reiniciaEncuestaRunnable, 60000);
            String msg = "";
            boolean pasa=true;

            // Required initial fields left empty
            for(CamposAbiertosLayoutInterface cali:camposAbiertos){
                if(cali.getPreguntaAbierta().isCampoInicial() && !cali.isNotEmpty()){
                    cali.setErroneo();
                    // Only the first failing field sets msg; later fields are still marked
                    // erroneous but don't change the text.
                    if(msg.length()==0){
                        Object[] params = {cali.getPreguntaAbierta().getPregunta()};
                        int idioma = sesion.getEncuestaActual().getIdioma();
                        // 0 selects Spanish, 1 English and 2 Portuguese; any other value falls
                        // back to Spanish.
                        switch (idioma){
                            case 0:
                                msg = String.format(getString(R.string.campoAbiertoVacio_es),params);
                                break;
                            case 1:
                                msg = String.format(getString(R.string.campoAbiertoVacio_eng),params);
                                break;
                            case 2:
                                msg = String.format(getString(R.string.campoAbiertoVacio_pt),params);
                                break;
                            default:
                                msg = String.format(getString(R.string.campoAbiertoVacio_es),params);
                                break;

                        }
                    }
                    pasa=false;

                }
            }

            String nombreCampo="";


            // Initial fields with an invalid format
            for(int i=0;i < camposView.size();i++){
                CamposAbiertosLayoutInterface cali=camposView.get(i);
                if(cali.getPreguntaAbierta().isCampoInicial() && !cali.isValido()){
                    cali.setErroneo();
                    if(nombreCampo.length()==0)
                        nombreCampo=cali.getPreguntaAbierta().getPregunta();
                    // An empty-field message from the loop above takes priority, so a format
                    // message is only built when no required field was empty.
                    if(msg.length()==0){
                        nombreCampo=cali.getPreguntaAbierta().getPregunta();
                        int idioma = sesion.getEncuestaActual().getIdioma();
                        switch (idioma){
                            case 0:
                                msg = String.format(getString(R.string.campoAbiertoMalFormado_es),nombreCampo);
                                break;
                            case 1:
                                msg = String.format(getString(R.string.campoAbiertoMalFormado_eng),nombreCampo);
                                break;
                            case 2:
                                msg = String.format(getString(R.string.campoAbiertoMalFormado_pt),nombreCampo);
                                break;
                            default:
                                msg = String.format(getString(R.string.campoAbiertoMalFormado_es),nombreCampo);
                                break;

                        }
                    }
                    pasa=false;
                }
            }

            if (pasa) {
                for(CamposAbiertosLayoutInterface cali: camposAbiertos){
                    // Only initial fields are saved here; a value of only spaces passes this test
                    // but is dropped by the trim check below.
                    if(cali.getPreguntaAbierta().isCampoInicial() && !"".equals(cali.getValue())){

                        // The answer object is created lazily, so the first saved field or vote
                        // creates it.
                        if(respuestaActual == null) {
                            respuestaActual = new RespuestaDTO();
                        }

                        RespuestaPreguntaAbiertaDTO dto = new RespuestaPreguntaAbiertaDTO();
                        dto.setIdPregunta(cali.getPreguntaAbierta().getIdPregunta());
                        dto.setRespuesta(cali.getValue());
                        if(!"".equals(dto.getRespuesta().trim())) {
                            respuestaActual.getrPreguntasAbiertas().add(dto);
                        }
                    }
                }

                // Advances only when every initial field is filled and valid.
                avanzar( 1);


            } else {
                final FragmentManager fragmentManager = getFragmentManager();
                final ErrorCamposDialogFragment fragment = new ErrorCamposDialogFragment();
                fragment.setMensaje(msg);
                fragment.setTitulo(getString(R.string.error));
                fragment.show(fragmentManager, "tagErrorCampo");

                // The error dialog closes by itself after 5000 ms, without the user dismissing it.
                CerrarFragment cerrador = new CerrarFragment(fragment);
                handler.postDelayed(cerrador, 5000);



            }
        }
    }

    /**
     * The vote listeners below follow the same steps and differ only in the adapter they notify.
     */
    class VotarCaritas implements View.OnClickListener{
        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter;
        private int idBackground;

        public VotarCaritas(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter = preguntaEncuestaAdapter;
            this.idBackground = idBackground;

        }

        @Override
        public void onClick(View view) {
            hayMovimiento=true;
            iniciarTimerAbandono();
            if(respuestaActual==null)
                respuestaActual = new RespuestaDTO();


            // An idBackground of -1 records no answer and changes no background, but the screen
            // still advances below.
            if(idBackground!=-1) {
                view.setBackgroundResource(idBackground);

                RespuestaPreguntaEncuestaDTO answer = new RespuestaPreguntaEncuestaDTO();
                answer.setIdPregunta(pregunta.getIdPregunta());
                answer.setRespuesta(opcion);
                preguntaEncuestaAdapter.votar(opcion);
                // contains and indexOf use RespuestaPreguntaEncuestaDTO.equals, so whether a
                // repeat vote replaces the old entry or adds a second one depends on that method.
                if (respuestaActual.getrPreguntasEncuestas().contains(answer)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(answer), answer);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(answer);
                }

                // A vote clears the NPS-first control value set by AvanzarClickListener.
                if(npsPrimeroActivado)
                    controlNpsPrimeroAvance = 0;
            }
            // The 200 ms delay lets the new background be drawn before avanzar moves on by one
            // question.
            handler.postDelayed(new VotaCaritaRunnable(1),200);
        }
    }

    class VotarCaritas4Acido implements View.OnClickListener{
        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter;
        private int idBackground;

        public VotarCaritas4Acido(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter = preguntaEncuestaAdapter;
            this.idBackground = idBackground;

        }

        @Override
        public void onClick(View view) {
            hayMovimiento=true;
            iniciarTimerAbandono();
            if(respuestaActual==null)
                respuestaActual = new RespuestaDTO();


            // Same voting rules as VotarCaritas: -1 records nothing but still advances.
            if(idBackground!=-1) {
                view.setBackgroundResource(idBackground);

                RespuestaPreguntaEncuestaDTO answer = new RespuestaPreguntaEncuestaDTO();
                answer.setIdPregunta(pregunta.getIdPregunta());
                answer.setRespuesta(opcion);
                preguntaEncuestaAdapter.votar(opcion);
                if (respuestaActual.getrPreguntasEncuestas().contains(answer)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(answer), answer);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(answer);
                }

                if(npsPrimeroActivado)
                    controlNpsPrimeroAvance = 0;
            }
            handler.postDelayed(new VotaCaritaRunnable(1),200);
        }
    }

    class VotarCaritas5 implements View.OnClickListener{
        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5caritasVersion2;
        private int idBackground;

        public VotarCaritas5(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5caritasVersion2, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter5caritasVersion2 = preguntaEncuestaAdapter5caritasVersion2;
            this.idBackground = idBackground;

        }

        @Override
        public void onClick(View view) {
            hayMovimiento=true;
            iniciarTimerAbandono();
            if(respuestaActual==null)
                respuestaActual = new RespuestaDTO();


            // Same voting rules as VotarCaritas: -1 records nothing but still advances.
            if(idBackground!=-1) {
                view.setBackgroundResource(idBackground);

                RespuestaPreguntaEncuestaDTO answer = new RespuestaPreguntaEncuestaDTO();
                answer.setIdPregunta(pregunta.getIdPregunta());
                answer.setRespuesta(opcion);
                preguntaEncuestaAdapter5caritasVersion2.votar(opcion);
                if (respuestaActual.getrPreguntasEncuestas().contains(answer)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(answer), answer);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(answer);
                }

                if(npsPrimeroActivado)
                    controlNpsPrimeroAvance = 0;
            }
            handler.postDelayed(new VotaCaritaRunnable(1),200);
        }
    }

    class VotarEstrellas5 implements View.OnClickListener {
        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5estrellas;
        private int idBackground;

        public VotarEstrellas5(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter5estrellas, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter5estrellas = preguntaEncuestaAdapter5estrellas;
            this.idBackground = idBackground;
        }

        @Override
        public void onClick(View view) {
            hayMovimiento=true;
            iniciarTimerAbandono();
            if(respuestaActual==null)
                respuestaActual = new RespuestaDTO();


            // Same voting rules as VotarCaritas: -1 records nothing but still advances.
            if(idBackground!=-1) {
                view.setBackgroundResource(idBackground);

                RespuestaPreguntaEncuestaDTO answer = new RespuestaPreguntaEncuestaDTO();
                answer.setIdPregunta(pregunta.getIdPregunta());
                answer.setRespuesta(opcion);
                preguntaEncuestaAdapter5estrellas.votar(opcion);
                if (respuestaActual.getrPreguntasEncuestas().contains(answer)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(answer), answer);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(answer);
                }

                if(npsPrimeroActivado)
                    controlNpsPrimeroAvance = 0;
            }
            handler.postDelayed(new VotaCaritaRunnable(1),200);
        }
    }

    class VotarCaritas7 implements View.OnClickListener{
        private PreguntaEncuestaDTO pregunta;
        private int opcion;
        private LayoutEncuestaAdapterInterface preguntaEncuestaAdapter7caritas;
        private int idBackground;

        public VotarCaritas7(PreguntaEncuestaDTO pregunta, int opcion, LayoutEncuestaAdapterInterface preguntaEncuestaAdapter7caritas, int idBackground) {
            this.pregunta = pregunta;
            this.opcion = opcion;
            this.preguntaEncuestaAdapter7caritas = preguntaEncuestaAdapter7caritas;
            this.idBackground = idBackground;

        }

        @Override
        public void onClick(View view) {
            hayMovimiento=true;
            iniciarTimerAbandono();
            if(respuestaActual==null)
                respuestaActual = new RespuestaDTO();


            // Same voting rules as VotarCaritas: -1 records nothing but still advances.
            if(idBackground!=-1) {
                view.setBackgroundResource(idBackground);

                RespuestaPreguntaEncuestaDTO answer = new RespuestaPreguntaEncuestaDTO();
                answer.setIdPregunta(pregunta.getIdPregunta());
                answer.setRespuesta(opcion);
                preguntaEncuestaAdapter7caritas.votar(opcion);
                if (respuestaActual.getrPreguntasEncuestas().contains(answer)) {
                    respuestaActual.getrPreguntasEncuestas().set(respuestaActual.getrPreguntasEncuestas().indexOf(answer), answer);
                } else {
                    respuestaActual.getrPreguntasEncuestas().add(answer);
                }

                if(npsPrimeroActivado)
                    controlNpsPrimeroAvance = 0;
            }
            handler.postDelayed(new VotaCaritaRunnable(1),200);
        }
    }

	class ClickCaritaDC implements View.OnClickListener {

		private ImageView imagen = null;
		
		private int valor;
		private int valorReal;
		private Context context;
		private int idBackground;
		private EncuestaDTO encuesta;

		private FrameLayout encuestaFrameLayout;
        private LinearLayout frameLayout2;
        private LinearLayout frameLayout3;
		private OnPressKeyListener watcher;

		private TextView dcTextView;
		
		/**
		 * Parallel per-slot flags for image1..image15. estadoImagen marks a selected image, and
		 * estadoImagenAux is kept as its negation by every write below; they start all false and
		 * all true.
		 */
		private boolean[] estadoImagen = { false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
		private boolean[] estadoImagenAux = { true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};
		
        /**
         * Starts false for each new listener.
         */
		private boolean clickProcessing = false;

        public ClickCaritaDC(Context context, int valor, int valorReal, TextView dcTextView, EncuestaDTO encuesta, FrameLayout encuestaFrameLayout, LinearLayout frameLayout2, LinearLayout frameLayout3, int idBackground, OnPressKeyListener watcher) {
            this.context = context;
            this.valor = valor;
            this.valorReal = valorReal;
            this.dcTextView = dcTextView;
            this.encuesta = encuesta;
            this.encuestaFrameLayout = encuestaFrameLayout;
            this.frameLayout2 = frameLayout2;
            this.frameLayout3 = frameLayout3;
            this.idBackground=idBackground;
            this.watcher=watcher;
        }

		@Override
		public void onClick(View v) {
			
			// clickProcessing is never cleared in this class, so each listener instance acts on
			// its first click only and ignores later taps.
			if(clickProcessing)
				return;
			
			clickProcessing = true;
			
			// Any interaction marks activity and restarts the abandonment timer.
			hayMovimiento = true;
			iniciarTimerAbandono();
			
			if(respuestaActual==null)
				respuestaActual = new RespuestaDTO();
			
			if(respuestaActual.getRespuestaDc()==null)
				respuestaActual.setRespuestaDc(new RespuestaDcDTO());
			
			respuestaActual.getRespuestaDc().setValor("-1");
			respuestaActual.getRespuestaDc().setResp(valor);
			respuestaActual.getRespuestaDc().setRespReal(valorReal);
			
			if(idBackground!=-1)
				v.setBackgroundResource(idBackground);

			// The work below runs 200 ms later on the thread that created this Handler, after the
			// pressed background set above has had a chance to show.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					
					String pregunta=null;
					String preguntaOtro=null;
					EditText txtComentario;

                    // The logo is hidden while a follow-up question may show. The branch without
                    // any question shows it again.
                    LinearLayout linearLayout = encuestaFrameLayout.findViewById(R.id.linearLogo);
                    linearLayout.setVisibility(View.GONE);
					
					// Question texts and the selector type come from the session's current survey,
					// while items, maximo and isBienvenida come from the encuesta field.
					EncuestaDTO encuestaActual = ((Session)context.getApplicationContext()).getEncuestaActual();
					// valor picks the question pair: 0 detractor, 1 neutro, 2 promotor.
					if(valor==0){ //Detractor
						
						pregunta = encuestaActual.getPreguntaDetractorDc();
						preguntaOtro = encuestaActual.getPreguntaOtroDetractorDc();
						
					}else if(valor==1){ //Neutro
						
						pregunta = encuestaActual.getPreguntaNeutroDc();
						preguntaOtro = encuestaActual.getPreguntaOtroNeutroDc();
						
					}else if(valor==2){ //Promotor
						
						pregunta = encuestaActual.getPreguntaPromotorDc();
						preguntaOtro = encuestaActual.getPreguntaOtroPromotorDc();
						
					}
					
					
					
					if(pregunta.length()>0){
					
						dcTextView.setText(pregunta);
						
						TextView view = frameLayout3.findViewById(R.id.dcTextViewOtro);
						txtComentario = frameLayout3.findViewById(R.id.txtComentarioDc);
						
						if(encuestaActual.getTipoSelectorDc()==2){
							Button btnComentarForm1 = frameLayout2.findViewById(R.id.btnComentarForm1);
							btnComentarForm1.setVisibility(View.VISIBLE);
							btnComentarForm1.setOnClickListener(new ResponderSeleccionMultipleDC(context,valor,estadoImagen,frameLayout2,frameLayout3,watcher));
						}
						
						Button btnOmitirForm1 = frameLayout2.findViewById(R.id.btnOmitirComentarioForm1);
						if(npsPrimeroActivado) {
							noRestarMostrar = true;
							// With NPS first, skipping jumps past the last group. Example: maximo
							// 5 with bienvenida gives ultimoGrupo 6, so the skip targets 7.
							int ultimoGrupo = encuesta.getMaximo();
							if (encuesta.isBienvenida()) {
								ultimoGrupo++;
							}
							btnOmitirForm1.setOnClickListener(new AvanzarClickListener(4,ultimoGrupo+1,1));
						}else {
							btnOmitirForm1.setOnClickListener(new AvanzarClickListener(2,actual,0));
						}
						
						// Only items of this valor that have an image are counted. The count sizes
						// the paddings further down.
						int cantImagenes = 0;
						for(ItemDobleClickDTO item : encuesta.getItemsDobleClick()) { //Seleccion de imagenes	
							if(item.getTipo() == valor){
								if(item.getImagen()!=null){
									cantImagenes++;
								}
							}
						}
						
						int i=0;
						boolean hayOtro= false;
						for(ItemDobleClickDTO item : encuesta.getItemsDobleClick()) { //Seleccion de imagenes	
							
							if(item.getTipo() == valor){
								if(item.getImagen()!=null){
									
									// i counts only placed items, so the nth matching item with an
									// image fills imageN.
									if(i+1==1)
										imagen = frameLayout2.findViewById(R.id.image1);
									else if(i+1==2)
										imagen = frameLayout2.findViewById(R.id.image2);
									else if(i+1==3)
										imagen = frameLayout2.findViewById(R.id.image3);
									else if(i+1==4)
										imagen = frameLayout2.findViewById(R.id.image4);
									else if(i+1==5)
										imagen = frameLayout2.findViewById(R.id.image5);
									else if(i+1==6)
										imagen = frameLayout2.findViewById(R.id.image6);
									else if(i+1==7)
										imagen = frameLayout2.findViewById(R.id.image7);
									else if(i+1==8)
										imagen = frameLayout2.findViewById(R.id.image8);
									else if(i+1==9)
										imagen = frameLayout2.findViewById(R.id.image9);
									else if(i+1==10)
										imagen = frameLayout2.findViewById(R.id.image10);
									else if(i+1==11)
										imagen = frameLayout2.findViewById(R.id.image11);
									else if(i+1==12)
										imagen = frameLayout2.findViewById(R.id.image12);
									else if(i+1==13)
										imagen = frameLayout2.findViewById(R.id.image13);
									else if(i+1==14)
										imagen = frameLayout2.findViewById(R.id.image14);
									else if(i+1==15)
										imagen = frameLayout2.findViewById(R.id.image15);
								
									// An "Otro" item in the first slot starts selected, so its
									// state is saved even if the user never taps it.
									if(i+1==1){
										if("Otro".equalsIgnoreCase(item.getTexto())){
											estadoImagen[i] = true;
											estadoImagenAux[i] = false;
											hayOtro = true;
										}
									}
									
									imagen.setImageBitmap(item.getBitmap());		
									imagen.setPadding(5, 5, 5, 5);	
									ViewGroup.MarginLayoutParams marginParams1 = (ViewGroup.MarginLayoutParams) imagen.getLayoutParams();
									marginParams1.setMargins(5, 5, 5, 5);
																	
									// Selector type 1 answers on a single tap. Any other type
									// toggles a border and uses the comment button shown above to
									// confirm.
									if(encuestaActual.getTipoSelectorDc()==1){
										//CASO SELECCION SIMPLE
										imagen.setContentDescription(item.getTexto());
										imagen.setOnClickListener(new ClickSeleccionSimpleDC(context,item,imagen,view,txtComentario,frameLayout3,watcher));
									}else{
										//CASO SELECCION MULTIPLE
										Drawable draw = new BitmapDrawable(getResources(), item.getBitmap());									
										final GradientDrawable gd = new GradientDrawable();
										gd.setCornerRadius(7);
							   		    gd.setColor(Color.parseColor("#FFFFFF"));
							   		    gd.setSize(draw.getIntrinsicWidth()+10, draw.getIntrinsicHeight()+10);
							            gd.setStroke(4, Color.parseColor("#FFFFFF"));
							            final int indice = i;
										imagen.setBackgroundDrawable(gd);	
										
										imagen.setContentDescription(item.getTexto() + ":" + item.getIe());
										final ItemDobleClickDTO itemClick = item;
										imagen.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View view) {
												
												hayMovimiento = true;
												iniciarTimerAbandono();
												
												// estadoImagenAux true means not selected yet, so
												// this tap selects the image and draws the blue
												// border.
												if(estadoImagenAux[indice]){
													gd.setStroke(4, Color.parseColor("#00549D"));
													estadoImagen[indice] = true;
													estadoImagenAux[indice] = false;
												}else{
													gd.setStroke(4, Color.parseColor("#FFFFFF"));
													estadoImagen[indice] = false;
													estadoImagenAux[indice] = true;
												}
												view.setBackgroundDrawable(gd);
												boolean esOtro = "Otro".equalsIgnoreCase(itemClick.getTexto());
												// Every toggle saves the current selection at once,
												// not only when the form is confirmed.
												GuardaDatosTempSeleccionMultiple(context,itemClick.getTipo(),frameLayout2,frameLayout3,estadoImagen,esOtro,false,watcher);
											}
										});
									}

									i = i + 1;								
								}
													
							}
							
						}
						
						int paddingBottomGlobal = 0;
						int paddingBottomDcText = 0;
						int paddingBottomTablaDC = 0;
						
						// The paddings shrink the space as more images are shown. Six to ten
						// images share one set, and zero or more than ten get the smallest.
						if(cantImagenes==1){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 15;
							paddingBottomTablaDC = 20;
						}else if(cantImagenes==2){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 35;
							paddingBottomTablaDC = 35;
						}else if(cantImagenes==3){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 50;
							paddingBottomTablaDC = 80;
						}else if(cantImagenes==4){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 70;
							paddingBottomTablaDC = 100;
						}else if(cantImagenes==5){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 60;
							paddingBottomTablaDC = 100;
						}else if(cantImagenes>=6 && cantImagenes<=10){
							paddingBottomGlobal = 20;
							paddingBottomDcText = 30;
							paddingBottomTablaDC = 70;
						}else{
							paddingBottomGlobal = 5;
							paddingBottomDcText = 15;
							paddingBottomTablaDC = 15;
						}
						
						// Questions longer than 85 characters take 15 off each padding. Example:
						// one image gives 5, 0 and 5.
						if(pregunta.length()>85){
							paddingBottomGlobal = paddingBottomGlobal - 15;
							paddingBottomDcText = paddingBottomDcText - 15;
							paddingBottomTablaDC = paddingBottomTablaDC - 15;
						}
						
						LinearLayout theParent = frameLayout2.findViewById(R.id.linearLayout1);
						theParent.setPadding(0, paddingBottomGlobal, 0, 0);
						
						TextView textView = frameLayout2.findViewById(R.id.dcTextView);
						textView.setPadding(0, 0, 0, paddingBottomDcText);
						
						TableLayout tableLayout = frameLayout2.findViewById(R.id.tableDC);
						tableLayout.setPadding(0, 0, 0, paddingBottomTablaDC);
						
						// If the only placed image is "Otro", the selection screen is skipped and
						// that choice is saved directly.
						if(i == 1 && hayOtro){
							GuardaDatosTempSeleccionMultiple(context,valor,frameLayout2,frameLayout3,estadoImagen,true,true,watcher);
						}else {

							// With NPS first, actual is moved to maximo (+1 with bienvenida)
							// before advancing.
							if(npsPrimeroActivado) {
							    actual = encuesta.getMaximo();
					            if(encuesta.isBienvenida()) {
					                actual++;
                                }
                            }

							avanzar(1);
						}
						
					}else if(preguntaOtro.length()>0){
						
						// idRepla keeps the Ie of the last matching item with an image, or -1 if
						// there is none.
						int idRepla = -1;
						for(ItemDobleClickDTO item : encuesta.getItemsDobleClick()) { //Seleccion de imagenes	
							if(item.getTipo() == valor){
								if(item.getImagen()!=null){
									idRepla = item.getIe();
								}
							}
						}
						
						TextView view = frameLayout3.findViewById(R.id.dcTextViewOtro);
						txtComentario = frameLayout3.findViewById(R.id.txtComentarioDc);
												
						view.setText(preguntaOtro);
						LinearLayout botonesLayout1 = frameLayout3.findViewById(R.id.botonesLayout1);
						LinearLayout botonesLayout2 = frameLayout3.findViewById(R.id.botonesLayout2);
						Button btnComentar1 = frameLayout3.findViewById(R.id.btnComentarForm1);
						Button btnOmitir1 = frameLayout3.findViewById(R.id.btnOmitirComentarioForm1);
						Button btnComentar2 = frameLayout3.findViewById(R.id.btnComentarForm2);
						Button btnOmitir2 = frameLayout3.findViewById(R.id.btnOmitirComentarioForm2);
						
						// Both button pairs get the same listeners, so either button layout
						// behaves alike.
						btnComentar1.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,true,true));
						btnComentar2.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,true,true));
						
						// With NPS first, skipping still goes through ResponderOtroDC with its
						// fifth argument false instead of a plain advance.
						if(npsPrimeroActivado) {
							btnOmitir1.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,false,true));
							btnOmitir2.setOnClickListener(new ResponderOtroDC(context,idRepla,false,txtComentario,false,true));
						}else {
							btnOmitir1.setOnClickListener(new AvanzarClickListener(1));
							btnOmitir2.setOnClickListener(new AvanzarClickListener(1));
						}
						
						txtComentario.setOnFocusChangeListener(new OnFocusTextComentarioDCListener(context,linearLayout, botonesLayout1, btnComentar2, btnOmitir2));
						txtComentario.removeTextChangedListener(watcher);
						txtComentario.addTextChangedListener(watcher);
						
						avanzar(2);
							
					}else{
					
                        // With neither question text present, the flow advances directly. With NPS
                        // first, actual is first set past the last group.
                        LinearLayout linearLayout1 = encuestaFrameLayout.findViewById(R.id.linearLogo);
                        linearLayout1.setVisibility(View.VISIBLE);
						if(npsPrimeroActivado){

							noRestarMostrar = true;
							actual = encuesta.getMaximo();
							if(encuesta.isBienvenida())
								actual++;

							avanzar(5);
						}else {

							avanzar(3);
						}
					
					}
					

				}
			}, 200);
						
			
		}

	}

	/**
	 * Maps radio buttons rb0..rb10 to scores 0..10.
	 */
	class NpsOnChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int idRadioButton) {
			// These flags and the abandonment timer are updated on any change, including one with
			// no recognised button.
			isProgresChangedNps = true;
			hayMovimiento = true;
			iniciarTimerAbandono();
			switch (idRadioButton) {
			case R.id.rb0:
				valorNps = 0;
				break;
			case R.id.rb1:
				valorNps = 1;
				break;
			case R.id.rb2:
				valorNps = 2;
				break;
			case R.id.rb3:
				valorNps = 3;
				break;
			case R.id.rb4:
				valorNps = 4;
				break;
			case R.id.rb5:
				valorNps = 5;
				break;
			case R.id.rb6:
				valorNps = 6;
				break;
			case R.id.rb7:
				valorNps = 7;
				break;
			case R.id.rb8:
				valorNps = 8;
				break;
			case R.id.rb9:
				valorNps = 9;
				break;
			case R.id.rb10:
				valorNps = 10;
				break;
			// Any other id, such as -1 when the group is cleared, resets valorNps to -1, its
			// initial value.
			default:
				valorNps = -1;
				break;
			}
		}

	}

    class ComentarClickListener implements View.OnClickListener {
        private TextView comentario;

        public ComentarClickListener(TextView comentario) {
            this.comentario = comentario;
        }

        @Override
        public void onClick(View v) {
            ocultarTeclado();
            hayMovimiento = true;
            iniciarTimerAbandono();
            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();
            // With directoSug, type and category are overwritten with 2 regardless of any earlier
            // choice.
            if ( directoSug ) {
                respuestaActual.setTipoComentario(Constantes.opcionSugerencia);
                respuestaActual.setCategoriaComentario(Constantes.opcionSugerencia);
            }

            respuestaActual.setComentario(comentario.getText().toString().trim());
            avanzar(1);
        }
    }

    class ElegirComentarioClickListener implements View.OnClickListener {
        private int categoria;
        private int tipoComentario;
        private String tipoComentarioTexto;
        private TextView tituloComentarioTexto;
        private Context context;

        public ElegirComentarioClickListener(int categoria, int tipoComentario, String tipoComentarioTexto, TextView tituloComentarioTexto, Context context) {
            this.categoria = categoria;
            this.tipoComentario = tipoComentario;
            this.tipoComentarioTexto = tipoComentarioTexto;
            this.tituloComentarioTexto = tituloComentarioTexto;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            Log.w("CLICK BUZON", "Tipo buzon clickeado " + tipoComentario);
            RedirectFSRDTO fsrdto = getRedirect(tipoComentario);
            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();
            respuestaActual.setTipoComentario(tipoComentario);
            respuestaActual.setCategoriaComentario(categoria);

            // A redirect ends this survey: the view is hidden, the comment is marked "Derivado"
            // and the survey restarts after 1000 ms, while the URL opens. The abandonment timer is
            // not restarted on this path.
            if (fsrdto != null) {
                listaVistas.get(actual).ocultar();
                respuestaActual.setComentario("Derivado");
                handler.postDelayed(reiniciaEncuestaRunnable, 1000);
                abreUrlRedireccion(fsrdto.getUrl(), fsrdto.getToken());
            } else {
                hayMovimiento = true;
                iniciarTimerAbandono();
                // The title's current text is used as the format template. After the first
                // substitution no placeholder is left, so later clicks leave the first chosen type
                // in the title.
                tituloComentarioTexto.setText(String.format(tituloComentarioTexto.getText().toString(), tipoComentarioTexto));
                avanzar(1);
            }
        }
    }

    class ResponderNPSCaritasClickListener implements View.OnClickListener {
        private int valor;
        private TextView npsFormTxt;
        private Context context;
        private LinearLayout tituloLayout;
        private int control; // SOLO SI ES NPS PRIMERO

        /**
         * Without control and tituloLayout this listener must not be used when npsPrimeroActivado
         * is set, because that branch dereferences tituloLayout.
         */
        public ResponderNPSCaritasClickListener(int valor, TextView npsFormTxt, Context context) {
            this.valor = valor;
            this.npsFormTxt = npsFormTxt;
            this.context = context;
        }

        public ResponderNPSCaritasClickListener(int valor, TextView npsFormTxt, Context context, int control, LinearLayout tituloLayout) {
            this.valor = valor;
            this.npsFormTxt = npsFormTxt;
            this.context = context;
            this.control = control;
            this.tituloLayout = tituloLayout;
        }

        @Override
        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();
            RespuestaNpsDTO npsdto = new RespuestaNpsDTO();
            npsdto.setValor(valor);
            respuestaActual.setRespuestaNps(npsdto);
            EncuestaDTO encuesta = ((Session) context.getApplicationContext()).getEncuestaActual();
            String pregunta = encuesta.getPreguntaPromotor(); //Promotor
            if (npsdto.getValor() <= NPS_DETRACTOR)
                pregunta = encuesta.getPreguntaDetractor(); //Detractor
            else if (npsdto.getValor() <= NPS_NEUTRO)
                pregunta = encuesta.getPreguntaNeutro(); //Neutro

            // NPS-first: positioning actual at totalPreguntas + 1 makes avanzar step from past the
            // regular questions to the follow-up. A blank follow-up with other questions present
            // restarts from 0 instead.
            if (npsPrimeroActivado) {
                actual = totalPreguntas + 1;
                controlNpsPrimeroAvance = control;
                tituloLayout.setVisibility(View.VISIBLE);
                if (pregunta.trim().length() > 0) {
                    npsFormTxt.setText(pregunta);
                } else {
                    if (totalPreguntas > 0) {
                        actual = 0;
                    }
                }
                avanzar(1);
            } else {
                // A blank follow-up text means no reason screen, so avanzar(2) skips it.
                if (pregunta.trim().length() > 0) {
                    npsFormTxt.setText(pregunta);
                    avanzar(1);
                } else {
                    avanzar(2);
                }
            }
        }

    }

    class OnFocusTextComentarioListener implements View.OnFocusChangeListener {
        private LinearLayout tituloLayout;
        private View botonesLayout1;
        private View botonesLayout2;

        public OnFocusTextComentarioListener(Context context, LinearLayout tituloLayout, View botonesLayout1, View botonesLayout2) {
            this.tituloLayout = tituloLayout;
            this.botonesLayout1 = botonesLayout1;
            this.botonesLayout2 = botonesLayout2;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            int orientation = getResources().getConfiguration().orientation;
            if (hasFocus) {
                tituloLayout.setVisibility(View.GONE);
                // Only landscape swaps the two button rows; portrait keeps them as they are.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    botonesLayout1.setVisibility(View.GONE);
                    botonesLayout2.setVisibility(View.VISIBLE);
                }
            } else {
                tituloLayout.setVisibility(View.VISIBLE);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    botonesLayout1.setVisibility(View.VISIBLE);
                    botonesLayout2.setVisibility(View.GONE);
                }
                ocultarTeclado();
            }
            // Any focus change counts as activity and restarts the abandonment timer.
            hayMovimiento = true;
            iniciarTimerAbandono();
        }
    }

    class ResponderNPSClickListener implements View.OnClickListener {
        private TextView npsFormTxt;
        private Context context;
        private int control; // SOLO SI ES NPS PRIMERO

        public ResponderNPSClickListener(TextView npsFormTxt, Context context) {
            this.npsFormTxt = npsFormTxt;
            this.context = context;
        }

        public ResponderNPSClickListener(TextView npsFormTxt, Context context, int control) {
            this.npsFormTxt = npsFormTxt;
            this.context = context;
            this.control = control;
        }

        @Override
        public void onClick(View v) {
            EncuestaDTO encuesta = ((Session) context.getApplicationContext()).getEncuestaActual();
            // 2 skips the follow-up screen; it drops to 1 only when a score was set and its band
            // has non-blank follow-up text.
            int puedeAvanzar = 2;
            if (isProgresChangedNps) {
                hayMovimiento = true;
                iniciarTimerAbandono();
                if (respuestaActual == null)
                    respuestaActual = new RespuestaDTO();
                if (valorNps > -1) {
                    RespuestaNpsDTO npsdto = new RespuestaNpsDTO();
                    npsdto.setValor(valorNps);
                    respuestaActual.setRespuestaNps(npsdto);
                    String pregunta = encuesta.getPreguntaPromotor(); //Promotor
                    if (npsdto.getValor() <= NPS_DETRACTOR)
                        pregunta = encuesta.getPreguntaDetractor(); //Detractor
                    else if (npsdto.getValor() <= NPS_NEUTRO)
                        pregunta = encuesta.getPreguntaNeutro(); //Neutro

                    if (pregunta.trim().length() > 0) {
                        npsFormTxt.setText(pregunta);
                        puedeAvanzar = 1;
                    }
                }
            }

            // Runs after the score is recorded. With valorNps at -1 nothing was recorded, so
            // returning here leaves respuestaActual without an NPS value.
            if (encuesta.getEsObligatorioNPS() == 1 && valorNps == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Encuesta.this);
                builder.setMessage("Esta pregunta es obligatoria");
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.cerrar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }

            if (npsPrimeroActivado) {
                controlNpsPrimeroAvance = control;
                if (puedeAvanzar == 1) {
                    actual = totalPreguntas + 1;
                    avanzar(puedeAvanzar);
                } else {
                    // NPS-first without a follow-up: restart at 0 and step by the control value
                    // given for this layout.
                    actual = 0;
                    avanzar(controlNpsPrimeroAvance);
                }

            } else {
                avanzar(puedeAvanzar);
            }
        }

    }

    class ResponderNPSMotivoClickListener implements View.OnClickListener {
        private EditText editText;
        private LinearLayout tituloLayout;
        private int control; // SOLO SI ES NPS PRIMERO

        public ResponderNPSMotivoClickListener(EditText editText) {
            this.editText = editText;
        }

        public ResponderNPSMotivoClickListener(EditText editText, int control, LinearLayout tituloLayout) {
            this.editText = editText;
            this.control = control;
            this.tituloLayout = tituloLayout;
        }

        @Override
        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();
            // A reason can be stored before any score, so the NPS holder is created here if
            // missing.
            if (respuestaActual.getRespuestaNps() == null)
                respuestaActual.setRespuestaNps(new RespuestaNpsDTO());
            respuestaActual.getRespuestaNps().setComentario(editText.getText().toString().trim());

            if (npsPrimeroActivado) {
                actual = 0;
                controlNpsPrimeroAvance = control;
                tituloLayout.setVisibility(View.VISIBLE);
            }
            avanzar(1);
        }
    }

    class GuardarCamposAbiertosClickListener implements View.OnClickListener {
        private ArrayList<CamposAbiertosLayoutInterface> camposView;
        private Context context;

        public GuardarCamposAbiertosClickListener(ArrayList<CamposAbiertosLayoutInterface> camposView, Context context) {
            this.camposView = camposView;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            swTerm = false;
            hayMovimiento = true;
            iniciarTimerAbandono();
            if (respuestaActual == null)
                respuestaActual = new RespuestaDTO();

            // Reset on every save so an earlier signature never lingers when the pad is not used.
            String firmaBase64 = "";
            if (((Encuesta) context).usaFirmaCampoAbierto) {
                if (mSignaturePad != null) {
                    Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    // Base64.DEFAULT wraps output in lines; splitting and trimming joins them into
                    // a single line.
                    String fotoBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    String[] lineas = fotoBase64.split("\n");
                    for (int i = 0; i < lineas.length; i++) {
                        firmaBase64 += lineas[i].trim();
                    }
                }
            }
            // The signature is stored before validation, so it is on respuestaActual even when a
            // check below stops the save.
            respuestaActual.setFirmaBase64(firmaBase64);


            // Checks run in this order and the first failure stops the save; each shows its own
            // message.
            if (!verificarFirmaObligatoria())
                return;

            if (!verificarGeneral())
                return;

            if (!verificarObligatoriosPorTipo())
                return;

            if (!verificarObligatoriosNPS())
                return;


            if (!verificarOtrosCampos())
                return;

            // Open answers are stored before the terms check, so they are already on
            // respuestaActual when the terms dialog stops the advance.
            guardarCamposAbiertos();


            if (VerificarTerminos() == false)
                return;
            else
                avanzar(1);
        }

        private boolean verificarFirmaObligatoria() {
            // Without a pad the signature check always passes, even when the signature is
            // mandatory.
            if (esFirmaObligatoria && mSignaturePad != null) {
                boolean firmaVacia = mSignaturePad.isEmpty();
                if (firmaVacia) {
                    Toast.makeText(context, getString(R.string.firmaRequerida), Toast.LENGTH_SHORT).show();
                }
                return !firmaVacia;
            }
            return true;
        }

        private boolean verificarOtrosCampos() {
            boolean flagTodos = true;
            String pregunta = "";
            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface campoView = camposView.get(i);
                // retornar el dto con la pregunta ya asociada a los campos
                PreguntaAbiertaDTO pa = campoView.getPreguntaAbierta();
                // Initial fields are skipped; only non-mandatory fields with invalid content are
                // flagged here.
                if (!campoView.getPreguntaAbierta().isCampoInicial()) {
                    if (!pa.isObligatorio() && !campoView.isValido()) {
                        flagTodos = false;
                        campoView.setErroneo();
                        // The dialog names only the first failing question.
                        if (pregunta == null || "".equals(pregunta))
                            pregunta = pa.getPregunta();
                    }
                }

                // For "dni8dig", three specific eight-digit sequences are rejected even if well
                // formed.
                if (campoView.getValue().length() > 0 && "dni8dig".equals(pa.getHtml()) && ("00000000".equals(campoView.getValue().trim()) ||
                        "11111111".equals(campoView.getValue().trim()) || "12345678".equals(campoView.getValue().trim()))) {
                    flagTodos = false;
                    campoView.setErroneo();
                    if ("".equals(pregunta))
                        pregunta = pa.getPregunta();
                }
                // For "telefono9dig", a non-empty value must start with 9.
                if (campoView.getValue().length() > 0 && "telefono9dig".equals(pa.getHtml()) && !"9".equals(campoView.getValue().substring(0, 1))) {
                    flagTodos = false;
                    campoView.setErroneo();
                    if ("".equals(pregunta))
                        pregunta = pa.getPregunta();
                }

            }

            // Verificar si hay campos malformados
            if (!flagTodos) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("Error");
                int idLenguaje = sesion.getEncuestaActual().getIdioma();
                // Only 0, 1 and 2 set a message; any other language shows the dialog with just the
                // title.
                switch (idLenguaje) {
                    case 0:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), pregunta));
                        break;
                    case 1:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), pregunta));
                        break;
                    case 2:
                        builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), pregunta));
                        break;
                }

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                alertaOmitirDatos = builder.create();
                alertaOmitirDatos.show();
                return false;
            }
            return true;
        }

        private boolean VerificarTerminos() {
            Log.w("ENCUESTA", "entro en VerificarTerminos()");

            // 0 means the survey has no terms, so the save goes straight on.
            if (sesion.getEncuestaActual().getTieneTerminos() == 0)
                return true;

            boolean hayDatos = false;
            Log.w("ENCUESTA", "camposView.size(): " + camposView.size());

            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface campoView = camposView.get(i);
                // Values come from camposAbiertos by the same index as camposView, so both lists
                // must keep the same order and camposAbiertos must be at least as long.
                String valor = camposAbiertos.get(i).getValue();
                Log.w("ENCUESTA", "valor: " + valor);

                if (valor != null && !valor.equals("")) {
                    hayDatos = true;
                    break;
                }
            }
            Log.w("ENCUESTA", "hayDatosPersonales: " + hayDatos);

            // Returning false blocks avanzar here; when any open field holds data, the flow
            // continues from the terms dialog instead.
            if (hayDatos) {
                mostrarTerminos();
                return false;
            }

            return true;
        }

        private void guardarCamposAbiertos() {
            // Guardar los datos de los campos abiertos
            for (int i = 0; i < camposView.size(); i++) {
                CamposAbiertosLayoutInterface campoView = camposView.get(i);
                String valor = camposAbiertos.get(i).getValue();
                // Null or empty values produce no answer entry. Initial fields were already saved
                // by the welcome's start button.
                if (valor != null && !valor.equals("") && !campoView.getPreguntaAbierta().isCampoInicial()) {
                    RespuestaPreguntaAbiertaDTO respPreg = new RespuestaPreguntaAbiertaDTO();
                    respPreg.setIdPregunta(campoView.getPreguntaAbierta().getIdPregunta());
                    // A value containing "Seleccione " is stored as an empty answer rather than
                    // dropped.
                    if (valor.contains("Seleccione ")) {
                        valor = "";
                    }
                    respPreg.setRespuesta(valor);
                    respuestaActual.getrPreguntasAbiertas().add(respPreg);
                }
            }
        }

		private boolean verificarObligatoriosPorTipo()
		{
			boolean valido = false;
			// With no comment type, or a null or empty comment, nothing is checked and the comment
			// path passes.
			if ((respuestaActual.getTipoComentario() != 0) && (respuestaActual.getComentario() != null) && (!respuestaActual.getComentario().equals("")))
			{

				valido = true;
				for (int i = 0; i < camposView.size(); i++)
				{
					CamposAbiertosLayoutInterface campo = camposView.get(i);
					PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
					if (!preguntaAbierta.isCampoInicial())
					{
						/* La obligatoriedad depende de la categoría del comentario */
						boolean esObligatorio = (respuestaActual.getCategoriaComentario() == Constantes.opcionFelicitacion) ? preguntaAbierta
								.isObligatorioFelicitacion()
								: (respuestaActual.getCategoriaComentario() == Constantes.opcionSugerencia) ? preguntaAbierta.isObligatorioSugerencia()
										: (respuestaActual.getCategoriaComentario() == Constantes.opcionReclamo) ? preguntaAbierta.isObligatorioReclamo()
												: false;

						boolean sinSeleccionar = listaVacia(preguntaAbierta.getTipoPregunta(), campo.getValue());

						// A list still showing its placeholder counts as empty even though its
						// value is non-empty text.
						if (esObligatorio && ((campo.getValue() == null || campo.getValue().equals("")) || sinSeleccionar))
						{
							campo.setErroneo();
							valido = false;
						}
					}
				}
			}
			else
				return true;
			if (!valido)
			{
				String nombreComentario_es = "comentario";
				String nombreComentario_eng = "comment";
				String nombreComentario_pt = "comentário";
				// These words agree in gender with the Spanish noun. Felicitación and Sugerencia
				// take GUARDADA, Reclamo takes GUARDADO.
				String estadoComentario = "guardado";
				switch (respuestaActual.getTipoComentario())
				{
				case Constantes.opcionFelicitacion:
					nombreComentario_es = "Felicitación";
					nombreComentario_eng = "Compliment";
					nombreComentario_pt = "Elogio";
					estadoComentario = "GUARDADA";
					break;
				case Constantes.opcionSugerencia:
					nombreComentario_es = "Sugerencia";
					nombreComentario_eng = "Suggestion";
					nombreComentario_pt = "sugestão";
					estadoComentario = "GUARDADA";
					break;
				case Constantes.opcionReclamo:
					nombreComentario_es = "Reclamo";
					nombreComentario_eng = "Complain";
					nombreComentario_pt = "Reclamação";
					estadoComentario = "GUARDADO";
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				int confirmar = R.string.confirmar_es;
				int cancelar = R.string.cancelar_es;
				// Language 0 is Spanish, 1 English and 2 Portuguese. Any other value leaves the
				// message unset and the buttons in Spanish.
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su " + nombreComentario_es + " NO SERÁ "
							+ estadoComentario);
					break;
				case 1:
					builder.setMessage("Please complete required field (s). If you skip this information, your " + nombreComentario_eng
							+ " WILL NOT BE SAVED");
					confirmar = R.string.confirmar_eng;
					cancelar = R.string.cancelar_eng;
					break;
				case 2:
					builder.setMessage("Por favor, preencha o (a) campo (s) requerido (s). Se você omitir esta informação, o seu " + nombreComentario_pt
							+ " não serão salvas");
					confirmar = R.string.confirmar_pt;
					cancelar = R.string.cancelar_pt;
					break;
				}
				// The positive slot carries the cancel label and only closes, leaving the user on
				// the form. The negative slot carries the confirm label and discards the comment.
				builder.setPositiveButton(cancelar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(confirmar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing type and category makes the comment no longer count, so a later
						// call of verificarObligatoriosPorTipo returns true at once.
						respuestaActual.setComentario(null);
						respuestaActual.setTipoComentario(0);
						respuestaActual.setCategoriaComentario(0);

						if (verificarOtrosCampos())
						{
							guardarCamposAbiertos();

							if (VerificarTerminos())
							{
								avanzar(1);
							}
						}
					}
				});

				// alertaOmitirDatos always holds the most recently shown validation dialog.
				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
				// Returning false here stops the flow. Continuing is left to the discard button.
				return valido;
			}
			// The second pass runs only when every required field has a value, so at most one
			// dialog is shown per click.
			return validarObligatoriosPorTipo();
		}

		private boolean validarObligatoriosPorTipo()
		{

			boolean valido = true;
			String textoError = null;
			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				// Questions already marked required are skipped. The flag is switched on only for
				// this check and always reset to false below, which restores the value it had on
				// entry.
				if (!preguntaAbierta.isCampoInicial() && !preguntaAbierta.isObligatorio())
				{
					/* Setear el obligado para la verificacion */
					switch (respuestaActual.getTipoComentario())
					{
					case Constantes.opcionFelicitacion:
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioFelicitacion());
						break;
					case Constantes.opcionSugerencia:
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioSugerencia());
						break;
					case Constantes.opcionReclamo:
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioReclamo());
						break;
					}

					if (preguntaAbierta.isObligatorio() && !campo.isValido())
					{
						campo.setErroneo();
						// Every failing field is marked, but only the first question's text goes
						// into the message.
						if (textoError == null)
							textoError = preguntaAbierta.getPregunta();
						valido = false;
					}

					preguntaAbierta.setObligatorio(false);
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
			}
			return valido;
		}

		private boolean verificarObligatoriosNPS()
		{
			boolean valido = false;
			// A missing NPS answer or a negative score means nothing was scored, so this check
			// passes.
			if ((respuestaActual.getRespuestaNps() != null) && (respuestaActual.getRespuestaNps().getValor() >= 0))
			{
				String textoNps = (respuestaActual.getRespuestaNps().getComentario() != null) ? respuestaActual.getRespuestaNps().getComentario() : "";

				valido = true;
				for (int i = 0; i < camposView.size(); i++)
				{
					CamposAbiertosLayoutInterface campo = camposView.get(i);
					PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
					if (!preguntaAbierta.isCampoInicial())
					{
						/* Solo es obligatorio si se escribió un comentario NPS */
						boolean esObligatorio = false;
						// The bands apply only when an NPS comment was written. The else chain
						// binds to the inner if. Scores 0–6 use the detractor flag, 7–8 the
						// neutral flag and 9 or above the promoter flag; for example, a score of 7
						// with text checks isObligatorioNeuNps.
						if (textoNps.length() > 0)
							if ((respuestaActual.getRespuestaNps().getValor() >= 0) && (respuestaActual.getRespuestaNps().getValor() <= 6))
								esObligatorio = preguntaAbierta.isObligatorioDetNps();
							else if ((respuestaActual.getRespuestaNps().getValor() >= 7) && (respuestaActual.getRespuestaNps().getValor() <= 8))
								esObligatorio = preguntaAbierta.isObligatorioNeuNps();
							else if (respuestaActual.getRespuestaNps().getValor() > 8)
								esObligatorio = preguntaAbierta.isObligatorioProNps();

						boolean sinSeleccionar = listaVacia(preguntaAbierta.getTipoPregunta(), campo.getValue());
						if (esObligatorio && ((campo.getValue() == null || campo.getValue().equals("")) || sinSeleccionar))
						{
							campo.setErroneo();
							valido = false;
						}
					}
				}
			}
			else
				return true;
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				int confirmar = R.string.confirmar_es;
				int cancelar = R.string.cancelar_es;
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su comentario escrito NO SERÁ GUARDADO");
					break;
				case 1:
					builder.setMessage("Please complete required field (s). If you skip this information, your answer WILL NOT BE SAVED");
					confirmar = R.string.confirmar_eng;
					cancelar = R.string.cancelar_eng;
					break;
				case 2:
					builder.setMessage("Por favor, preencha o (a) campo (s) requerido (s). Se você omitir esta informação, o seu resposta não serão salvas");
					confirmar = R.string.confirmar_pt;
					cancelar = R.string.cancelar_pt;
					break;
				}
				builder.setPositiveButton(cancelar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(confirmar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the NPS comment is dropped. The score is kept.
						respuestaActual.getRespuestaNps().setComentario("");
						if (verificarOtrosCampos())
						{
							guardarCamposAbiertos();
							if (VerificarTerminos())
							{
								avanzar(1);
							}
						}
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
				return valido;
			}
			return validarObligatoriosNPS();
		}

		private boolean validarObligatoriosNPS()
		{
			boolean valido = true;
			String textoError = null;
			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				if (!preguntaAbierta.isCampoInicial() && !preguntaAbierta.isObligatorio())
				{
					// The bands here match those in verificarObligatoriosNPS, but they apply
					// whether or not a comment was written.
					if ((respuestaActual.getRespuestaNps().getValor() >= 0) && (respuestaActual.getRespuestaNps().getValor() <= 6))
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioDetNps());
					else if ((respuestaActual.getRespuestaNps().getValor() >= 7) && (respuestaActual.getRespuestaNps().getValor() <= 8))
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioNeuNps());
					else if (respuestaActual.getRespuestaNps().getValor() > 8)
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioProNps());

					if (preguntaAbierta.isObligatorio() && !campo.isValido())
					{
						campo.setErroneo();
						if (textoError == null)
							textoError= preguntaAbierta.getPregunta();
						valido = false;
					}
					preguntaAbierta.setObligatorio(false);
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
			}
			return valido;
		}

		private boolean verificarGeneral()
		{
			boolean valido = true;
			String textoError = null;

			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				boolean esObligatorio = preguntaAbierta.isObligatorio();
				// Every non-initial field must be non-empty here, regardless of its required flag.
				// Emptiness is reported before format, with its own message.
				if (!preguntaAbierta.isCampoInicial() && !campo.isNotEmpty())
				{
					campo.setErroneo();
					if (textoError == null)
						textoError= preguntaAbierta.getPregunta();
					valido = false;
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
				return valido;
			}
			// Format is checked only after every field is non-empty.
			return validarObligatoriosGeneral();
		}

		private boolean validarObligatoriosGeneral()
		{
			boolean valido = true;
			String textoError = null;
			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				boolean esObligatorio = preguntaAbierta.isObligatorio();
				if (!preguntaAbierta.isCampoInicial() && !campo.isValido())
				{
					campo.setErroneo();
					if (textoError == null)
						textoError= preguntaAbierta.getPregunta();
					valido = false;
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
			}
			return valido;
		}

		private boolean listaVacia(int tipoPregunta, String value)
		{
			/* Tipo 4: lista de opciones, cuyo valor por defecto empieza por "Seleccione" */
			if (tipoPregunta == 4)
			{
				try
				{
					// "Seleccione" is 10 characters, so only the first 10 are compared. A value
					// shorter than 10 characters, or null, throws here and is treated as not
					// empty.
					String palabraSeleccione = "Seleccione";
					if (palabraSeleccione.equalsIgnoreCase(value.substring(0, 10)))
						return true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;

		}

		private void mostrarTerminos()
		{
			Log.w("ENCUESTA", "mostrarTerminos()");
			// Both fields are set before the dialog appears. Value 3 remains if the dialog is
			// cancelled without pressing a button; 1 means accepted and 2 declined. Either button
			// advances.
			seMostroTerminos = true;

			respuestaActual.setTerminos(3);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.tituloMensajeTerminos));
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogoTerminos = inflater.inflate(R.layout.dialogo_terminos, null);

			// Returning false leaves the touch unconsumed so scrolling still works, while each
			// touch restarts the abandonment timer.
			dialogoTerminos.setOnTouchListener(new View.OnTouchListener()
			{

				public boolean onTouch(View view, MotionEvent event)
				{
					Log.w("CLICK", "Click en layout TYC");
					hayMovimiento = true;
					iniciarTimerAbandono();
					return false;
				}
			});

			TextView lblTerminos = (TextView) dialogoTerminos.findViewById(R.id.lblTerminos);
			// Each carriage return is replaced by the line separator, so a "\r\n" pair yields two
			// line breaks.
			lblTerminos.setText(sesion.getEncuestaActual().getTerminos().replaceAll("\r", System.getProperty("line.separator")));
			builder.setView(dialogoTerminos);

			builder.setPositiveButton(getString(R.string.aceptoTerminos), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					respuestaActual.setTerminos(1);
					avanzar(1);
				}
			});
			builder.setNegativeButton(getString(R.string.noAceptoTerminos), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					respuestaActual.setTerminos(2);
					avanzar(1);
				}
			});

			// The dialog is kept in a field so it can be reached after this method returns.
			_dialogTerminos = builder.create();
			_dialogTerminos.show();

			// The buttons exist only after show(), which is why they are styled here and checked
			// for null.
			Button btnCancelar = _dialogTerminos.getButton(DialogInterface.BUTTON_NEGATIVE);
			Button btnAceptar = _dialogTerminos.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btnCancelar != null)
			{
				btnCancelar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_acepto));
				btnCancelar.setTextColor(context.getResources().getColor(android.R.color.white));
			}
			if (btnAceptar != null)
			{
				btnAceptar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.acepto));
				btnAceptar.setTextColor(context.getResources().getColor(android.R.color.black));
			}

		}

    }

    class OcultaTecladoClickListener implements View.OnClickListener {
        public void onClick(View view) { }
    }

    class OnClickMenu implements View.OnClickListener {
        private int opcion;

        public OnClickMenu(int opcion) {
            this.opcion = opcion;
        }

        public void onClick(final View view) {
            seleccionOpcionV2(this.opcion);
        }
    }

    class OnFocusTextComentarioDCListener implements View.OnFocusChangeListener {
        private View botonesLayout1;
        private View btnComentar2;
        private View btnOmitir2;
        private LinearLayout tituloLayout;

        public OnFocusTextComentarioDCListener(Context context, LinearLayout tituloLayout, View botonesLayout1, View btnComentar2, View btnOmitir2) {
            this.tituloLayout = tituloLayout;
            this.botonesLayout1 = botonesLayout1;
            this.btnComentar2 = btnComentar2;
            this.btnOmitir2 = btnOmitir2;
        }

        public void onFocusChange(View v, boolean hasFocus) {
            // Only in landscape is the first button row swapped for the second comment and skip
            // buttons.
            int orientation = getResources().getConfiguration().orientation;
            // While the comment box has focus, the title is hidden. Losing focus restores the
            // layout and hides the keyboard.
            if (hasFocus) {
                this.tituloLayout.setVisibility(View.GONE);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.botonesLayout1.setVisibility(View.GONE);
                    this.btnComentar2.setVisibility(View.VISIBLE);
                    this.btnOmitir2.setVisibility(View.VISIBLE);
                }
            } else {
                this.tituloLayout.setVisibility(View.VISIBLE);
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.botonesLayout1.setVisibility(View.VISIBLE);
                    this.btnComentar2.setVisibility(View.GONE);
                    this.btnOmitir2.setVisibility(View.GONE);
                }
                Encuesta.this.ocultarTeclado();
            }
            // Focus changes count as user activity and restart the abandonment timer.
            Encuesta.this.hayMovimiento = true;
            Encuesta.this.iniciarTimerAbandono();
        }
    }

    class ResponderSeleccionMultipleDC implements View.OnClickListener {
        private Context context;
        private boolean[] estadoImagen;
        private LinearLayout frameLayout2;
        private LinearLayout frameLayout3;
        private OnPressKeyListener watcher;
        private int tipo;

        public ResponderSeleccionMultipleDC(Context context, int tipo, boolean[] estadoImagen, LinearLayout frameLayout2, LinearLayout frameLayout3, OnPressKeyListener watcher) {
            this.context = context;
            this.tipo = tipo;
            this.estadoImagen = estadoImagen;
            this.frameLayout2 = frameLayout2;
            this.frameLayout3 = frameLayout3;
            this.watcher = watcher;
        }

        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            // The answer and its RespuestaDc are created lazily, so the first selection on this
            // screen does not hit a null.
            if (Encuesta.this.respuestaActual == null) {
                Encuesta.this.respuestaActual = new RespuestaDTO();
            }
            if (Encuesta.this.respuestaActual.getRespuestaDc() == null) {
                Encuesta.this.respuestaActual.setRespuestaDc(new RespuestaDcDTO());
            }
            GuardaDatosTempSeleccionMultiple(this.context, this.tipo, this.frameLayout2, this.frameLayout3, this.estadoImagen, true, false, this.watcher);
        }
    }

    class ResponderOtroDC implements View.OnClickListener {
        private Context context;
        private EditText txtComentarioDc;
        private boolean desdeEnviar;
        private boolean directoOtro;
        private boolean esOtroSeleccionMultiple;
        private int valorOpcion;

        public ResponderOtroDC(Context context, int valorOpcion, boolean esOtroSeleccionMultiple, EditText txtComentarioDc, boolean desdeEnviar, boolean directoOtro) {
            this.context = context;
            this.valorOpcion = valorOpcion;
            this.esOtroSeleccionMultiple = esOtroSeleccionMultiple;
            this.txtComentarioDc = txtComentarioDc;
            this.desdeEnviar = desdeEnviar;
            this.directoOtro = directoOtro;
        }

        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            if (Encuesta.this.respuestaActual == null) {
                Encuesta.this.respuestaActual = new RespuestaDTO();
            }
            if (Encuesta.this.respuestaActual.getRespuestaDc() == null) {
                Encuesta.this.respuestaActual.setRespuestaDc(new RespuestaDcDTO());
            }
            String valorSeleccion = "";
            if (this.esOtroSeleccionMultiple) {
                // Moves the selected option to the end of the colon-separated list
                String valorAnterior = Encuesta.this.respuestaActual.getRespuestaDc().getValor();
                // Worked example: with a previous value of "2:5:7" and valorOpcion 5, the loop
                // keeps "2" and "7", and the final step appends 5, giving "2:7:5". Values are
                // compared as text, so "05" would not match 5.
                String[] valores = valorAnterior.split(":");
                for (String valor : valores) {
                    if (!String.valueOf(this.valorOpcion).equals(valor)) {
                        valorSeleccion = valorSeleccion + ":" + valor;
                    }
                }
                if (valorSeleccion.length() > 0) {
                    valorSeleccion = valorSeleccion.substring(1);
                }
                valorSeleccion = valorSeleccion.isEmpty() ? String.valueOf(this.valorOpcion) : valorSeleccion + ":" + this.valorOpcion;
            } else {
                valorSeleccion = String.valueOf(this.valorOpcion);
            }
            String comentario = "";
            // The typed comment is stored only when the call comes from the send action. Otherwise
            // any earlier comment is overwritten with "".
            if (this.desdeEnviar) {
                comentario = this.txtComentarioDc.getText().toString().trim();
            }
            Encuesta.this.respuestaActual.getRespuestaDc().setValor(valorSeleccion);
            Encuesta.this.respuestaActual.getRespuestaDc().setComentario(comentario);
            Encuesta.this.encuestaFrameLayout.findViewById(R.id.linearLogo).setVisibility(View.VISIBLE);
            // With npsPrimeroActivado, actual is lowered by one before avanzar(4). It is lowered
            // by two when the survey has no welcome screen and the tap came directly from the
            // "other" option; noRestarMostrar records that second decrement. Without it, the
            // answer is saved and avanzar(1) runs.
            if (Encuesta.this.npsPrimeroActivado) {
                Encuesta.this.actual--;
                if (!((Session) this.context.getApplicationContext()).getEncuestaActual().isBienvenida() && this.directoOtro) {
                    Encuesta.this.actual--;
                    Encuesta.this.noRestarMostrar = true;
                }
                Encuesta.this.avanzar(4);
                return;
            }
            Encuesta.this.avanzar(1);
        }
    }

    class AvanzaDatosContactoClickListener implements View.OnClickListener {
        private Context context;
        private ArrayList<CamposAbiertosLayoutInterface> camposView;
        private int cantidad;

        public AvanzaDatosContactoClickListener(int cantidad, ArrayList<CamposAbiertosLayoutInterface> camposView, Context context) {
            this.cantidad = cantidad;
            this.camposView = camposView;
            this.context = context;
        }

        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            int valor = 1;
            // Any mandatory field that is not an initial field sets valor to 0, so the warning
            // dialog below is shown even when the field has a value. Only fields whose value is
            // exactly "" get marked erroneous.
            for (int i = 0; i < this.camposView.size(); i++) {
                if (this.camposView.get(i).getPreguntaAbierta().isObligatorio() && !this.camposView.get(i).getPreguntaAbierta().isCampoInicial()) {
                    valor = 0;
                    if (this.camposView.get(i).getValue() != null && this.camposView.get(i).getValue().equals("")) {
                        this.camposView.get(i).setErroneo();
                    }
                }
            }
            if (Encuesta.this.respuestaActual == null) {
                Encuesta.this.respuestaActual = new RespuestaDTO();
            }
            // Spanish labels by default. They are replaced only for English or Portuguese in the
            // second dialog.
            int cancel = R.string.cancelar_es;
            int confirmar = R.string.confirmar_es;
            if (valor == 0) {
                Encuesta.this.alertaOmitirDatos = null;
                AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta informaci\u00f3n, su Opini\u00f3n NO SER\u00c1 GUARDADA");
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.cancelar_es, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                // The labels are crossed on purpose. The positive button shows "cancel" and only
                // closes the dialog, leaving the user on the form. The negative button shows
                // "confirm", discards the whole answer by nulling respuestaActual, and moves on
                // one step.
                builder.setNegativeButton(R.string.confirmar_es, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Encuesta.this.respuestaActual = null;
                        Encuesta.this.avanzar(1);
                    }
                });
                Encuesta.this.alertaOmitirDatos = builder.create();
                Encuesta.this.alertaOmitirDatos.show();
                return;
            }
            // Comment-type rules are checked only when a comment was actually written.
            // tipoComentario 3, 2 and 1 match the complaint, suggestion and compliment flags, as
            // the dialog texts below show. Any other non-zero type leaves esObligatorio false.
            if (valor != 0 && Encuesta.this.respuestaActual.getTipoComentario() != 0 && Encuesta.this.respuestaActual.getComentario() != null && !Encuesta.this.respuestaActual.getComentario().equals("")) {
                for (int z = 0; z < this.camposView.size(); z++) {
                    boolean esObligatorio = false;
                    if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionReclamo) {
                        esObligatorio = this.camposView.get(z).getPreguntaAbierta().isObligatorioReclamo();
                    }
                    if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionSugerencia) {
                        esObligatorio = this.camposView.get(z).getPreguntaAbierta().isObligatorioSugerencia();
                    }
                    if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionFelicitacion) {
                        esObligatorio = this.camposView.get(z).getPreguntaAbierta().isObligatorioFelicitacion();
                    }
                    if (esObligatorio) {
                        valor = 0;
                        if (this.camposView.get(z).getValue() != null && this.camposView.get(z).getValue().equals("")) {
                            this.camposView.get(z).setErroneo();
                        }
                    }
                }
            }
            if (valor == 0) {
                String tipo = "";
                String accion = "";
                if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionReclamo) {
                    tipo = "Reclamo";
                    accion = "GUARDADO";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionSugerencia) {
                    tipo = "Sugerencia";
                    accion = "GUARDADA";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionFelicitacion) {
                    tipo = "Felicitaci\u00f3n";
                    accion = "GUARDADO";
                } else {
                    tipo = "Opini\u00f3n";
                    accion = "GUARDADO";
                }
                String tipoEng = "";
                if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionReclamo) {
                    tipoEng = "Complaint";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionSugerencia) {
                    tipoEng = "Suggestion";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionFelicitacion) {
                    tipoEng = "Compliment";
                } else {
                    tipoEng = "Opinion";
                }
                String tipoPt = "";
                if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionReclamo) {
                    tipoPt = "Reclama\u00e7\u00e3o";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionSugerencia) {
                    tipoPt = "sugest\u00e3o";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == Constantes.opcionFelicitacion) {
                    tipoPt = "Elogio";
                } else {
                    tipoPt = "Opini\u00e3o";
                }
                Encuesta.this.alertaOmitirDatos = null;
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this.context);
                // Language 1 is English and 2 is Portuguese, and both swap the button labels.
                // Every other value keeps the Spanish message and the Spanish labels set above.
                int idioma = Encuesta.this.sesion.getEncuestaActual().getIdioma();
                if (idioma == 1) {
                    builder2.setMessage("Please complete required field (s). If you skip this information, your " + tipoEng + " WILL NOT BE SAVED");
                    confirmar = R.string.confirmar_eng;
                    cancel = R.string.cancelar_eng;
                } else if (idioma == 2) {
                    builder2.setMessage("Por favor, preencha o (a) campo (s) requerido (s). Se voc\u00ea omitir esta informa\u00e7\u00e3o, o seu " + tipoPt + " n\u00e3o ser\u00e3o salvas");
                    confirmar = R.string.confirmar_pt;
                    cancel = R.string.cancelar_pt;
                } else {
                    builder2.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta informaci\u00f3n, su " + tipo + " NO SER\u00c1 " + accion);
                }
                builder2.setCancelable(true);
                builder2.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                // Confirming here keeps the rest of the answer and drops only the comment. It
                // clears the comment, its type and its category before advancing one step.
                builder2.setNegativeButton(confirmar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Encuesta.this.respuestaActual.setComentario(null);
                        Encuesta.this.respuestaActual.setTipoComentario(0);
                        Encuesta.this.respuestaActual.setCategoriaComentario(0);
                        Encuesta.this.avanzar(1);
                    }
                });
                Encuesta.this.alertaOmitirDatos = builder2.create();
                Encuesta.this.alertaOmitirDatos.show();
                return;
            }
            if (ConfirmarOmitir()) {
                Encuesta.this.avanzar(this.cantidad);
            }
        }

        /**
         * True only for question type 4 whose value starts with the "Seleccione" placeholder;
         * every other type returns false.
         */
        private boolean listaVacia(int tipoPregunta, String listValue) {
            boolean clean = false;
            if (tipoPregunta == 4) {
                try {
                    // "Seleccione" is exactly 10 characters, so this matches a list still showing
                    // its placeholder prompt, in any letter case. A null value or one shorter than
                    // 10 characters throws here, and the catch treats it as not empty.
                    clean = "Seleccione".equalsIgnoreCase(listValue.substring(0, 10));
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            return clean;
        }

        /**
         * Returns true when there is no NPS answer, or when every field made mandatory by the NPS
         * band has a value. On false, a dialog is shown, and its confirm button still advances by
         * cantidad. The caller advances only on true, so the two paths never both fire.
         */
        public boolean ConfirmarOmitir() {
            if (Encuesta.this.respuestaActual.getRespuestaNps() != null) {
                boolean errorDetractores;
                boolean errorNeutros;
                boolean errorPromotor;
                String comentarioNps = Encuesta.this.respuestaActual.getRespuestaNps().getComentario() != null ? Encuesta.this.respuestaActual.getRespuestaNps().getComentario() : "";
                boolean todoBien = true;
                for (int i = 0; i < this.camposView.size(); i++) {
                    CamposAbiertosLayoutInterface cali = this.camposView.get(i);
                    PreguntaAbiertaDTO pa = cali.getPreguntaAbierta();
                    if (!cali.getPreguntaAbierta().isCampoInicial()) {
                        errorDetractores = false;
                        errorNeutros = false;
                        errorPromotor = false;
                        // Which NPS group makes the field mandatory depends on the score given
                        if (comentarioNps.length() > 0) {
                            if (Encuesta.this.respuestaActual.getRespuestaNps().getValor() >= 0 && Encuesta.this.respuestaActual.getRespuestaNps().getValor() <= 6) {
                                errorDetractores = pa.isObligatorioDetNps();
                            } else if (Encuesta.this.respuestaActual.getRespuestaNps().getValor() >= 7 && Encuesta.this.respuestaActual.getRespuestaNps().getValor() <= 8) {
                                errorNeutros = pa.isObligatorioNeuNps();
                            } else if (Encuesta.this.respuestaActual.getRespuestaNps().getValor() > 8) {
                                errorPromotor = pa.isObligatorioProNps();
                            }
                        }
                        boolean sinSeleccionar = listaVacia(pa.getTipoPregunta(), cali.getValue());
                        // A field fails when its band flag is set and its value is null, empty, or
                        // still the list placeholder.
                        if ((errorDetractores || errorNeutros || errorPromotor) && (cali.getValue() == null || cali.getValue().equals("") || sinSeleccionar)) {
                            todoBien = false;
                        }
                    }
                }
                if (!todoBien) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setCancelable(true);
                    builder.setTitle("Error");
                    int idioma = Encuesta.this.sesion.getEncuestaActual().getIdioma();
                    int confirmar = R.string.confirmar_es;
                    int cancel = R.string.cancelar_es;
                    // Here only 0, 1 and 2 set a message. Any other value shows the dialog with
                    // just the "Error" title and Spanish buttons.
                    if (idioma == 0) {
                        builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta informaci\u00f3n, su comentario escrito NO SER\u00c1 GUARDADO");
                    } else if (idioma == 1) {
                        builder.setMessage("Please complete required field (s). If you skip this information, your answer WILL NOT BE SAVED");
                        confirmar = R.string.confirmar_eng;
                        cancel = R.string.cancelar_eng;
                    } else if (idioma == 2) {
                        builder.setMessage("Por favor, preencha o (a) campo (s) requerido (s). Se voc\u00ea omitir esta informa\u00e7\u00e3o, o seu resposta n\u00e3o ser\u00e3o salvas");
                        confirmar = R.string.confirmar_pt;
                        cancel = R.string.cancelar_pt;
                    }
                    builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(confirmar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Encuesta.this.avanzar(AvanzaDatosContactoClickListener.this.cantidad);
                        }
                    });
                    Encuesta.this.alertaOmitirDatos = builder.create();
                    Encuesta.this.alertaOmitirDatos.show();
                }
                return todoBien;
            }
            return true;
        }
    }

	/**
	 * Handles a tap on one option: highlights it, then either records it or opens the "Otro"
	 * comment step.
	 */
	class ClickSeleccionSimpleDC implements View.OnClickListener {
		private Context context;
		private ItemDobleClickDTO item;
		private ImageView imagen;
		private TextView dcTextViewOtro;
		private EditText txtComentarioDc;
		private OnPressKeyListener watcher;
		private LinearLayout frameLayout3;

		public ClickSeleccionSimpleDC(Context context, ItemDobleClickDTO item,
				ImageView imagen, TextView dcTextViewOtro,
				EditText txtComentarioDc, LinearLayout frameLayout3,
				OnPressKeyListener watcher) {
			this.context = context;
			this.item = item;
			this.imagen = imagen;
			this.dcTextViewOtro = dcTextViewOtro;
			this.txtComentarioDc = txtComentarioDc;
			this.frameLayout3 = frameLayout3;
			this.watcher = watcher;

		}

		@Override
		public void onClick(View v) {

			// Any choice counts as activity and restarts the abandonment timer.
			hayMovimiento = true;
			iniciarTimerAbandono();

			// The answer objects are created on first use, so a choice can be made before any
			// other answer exists.
			if (respuestaActual == null) {
				respuestaActual = new RespuestaDTO();
			}

			if (respuestaActual.getRespuestaDc() == null) {
				respuestaActual.setRespuestaDc(new RespuestaDcDTO());
			}

			 Drawable drawable = new
			 BitmapDrawable(getResources(),item.getBitmap());

			GradientDrawable border = new GradientDrawable();
			border.setCornerRadius(7);
			border.setColor(Color.parseColor("#FFFFFF"));
			border.setSize(drawable.getIntrinsicWidth() + 10, drawable
					.getIntrinsicHeight() + 10);
			border.setStroke(4,
					Color.parseColor("#00549D"));

			v.setBackgroundDrawable(border);

			final Handler handler = new Handler();
			// The step change runs 300 ms after the click, so the highlighted border is shown
			// before the view moves on.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LinearLayout layoutLogo = (LinearLayout) encuestaFrameLayout
							.findViewById(R.id.linearLogo);

					// Only an item whose text is "Otro" (any case) opens the free-text comment
					// step; every other item is stored as the answer at once.
					if ("Otro".equalsIgnoreCase(item.getTexto())) {

						EncuestaDTO encuesta = ((Session) context
								.getApplicationContext()).getEncuestaActual();

						String textOtroDc = null;
						// Tipo 0, 1 and 2 pick the detractor, neutral and promoter question; any
						// other value leaves the prompt text null.
						if (item.getTipo() == 0) {
							textOtroDc = encuesta.getPreguntaOtroDetractorDc();
						} else if (item.getTipo() == 1) {
							textOtroDc = encuesta.getPreguntaOtroNeutroDc();
						} else if (item.getTipo() == 2) {
							textOtroDc = encuesta.getPreguntaOtroPromotorDc();
						}

						dcTextViewOtro.setText(textOtroDc);

						LinearLayout botonesLayout1 = (LinearLayout) frameLayout3
								.findViewById(R.id.botonesLayout1);
						LinearLayout botonesLayout2 = (LinearLayout) frameLayout3
								.findViewById(R.id.botonesLayout2);

						Button comentarForm1 = (Button) frameLayout3
								.findViewById(R.id.btnComentarForm1);
						Button comentarForm2 = (Button) frameLayout3
								.findViewById(R.id.btnComentarForm2);
						Button omitirForm1 = (Button) frameLayout3
								.findViewById(R.id.btnOmitirComentarioForm1);
						Button omitirForm2 = (Button) frameLayout3
								.findViewById(R.id.btnOmitirComentarioForm2);

						comentarForm1
								.setOnClickListener(new ResponderOtroDC(
										context, item.getIe(), false,
										txtComentarioDc, true, false));
						comentarForm2
								.setOnClickListener(new ResponderOtroDC(
										context, item.getIe(), false,
										txtComentarioDc, true, false));

						// The comment and skip buttons differ only in the fifth argument; without
						// NPS first, skipping just advances one step.
						if (npsPrimeroActivado) {

							omitirForm1
									.setOnClickListener(new ResponderOtroDC(
											context, item.getIe(), false,
											txtComentarioDc, false, false));
							omitirForm2
									.setOnClickListener(new ResponderOtroDC(
											context, item.getIe(), false,
											txtComentarioDc, false, false));
						} else {
							omitirForm1.setOnClickListener(new AvanzarClickListener(1));
							omitirForm2.setOnClickListener(new AvanzarClickListener(1));
						}

						txtComentarioDc
								.setOnFocusChangeListener(new OnFocusTextComentarioDCListener(
										context, layoutLogo, botonesLayout1,
										comentarForm2, omitirForm2));

						// Typing in the comment box counts as activity and restarts the
						// abandonment timer.
						txtComentarioDc.removeTextChangedListener(watcher);
						txtComentarioDc.addTextChangedListener(watcher);
						avanzar(1);
					} else {
						respuestaActual.getRespuestaDc().setValor(
								String.valueOf(item.getIe()));
						respuestaActual.getRespuestaDc().setComentario(
								item.getTexto());

						layoutLogo.setVisibility(View.VISIBLE);

						// The next step depends on NPS-first mode: 4 when it is on, 2 otherwise.
						if (npsPrimeroActivado) {
							avanzar(4);
						} else {
							avanzar(2);
						}
					}
				}
			}, 300);
		}
	}
}
