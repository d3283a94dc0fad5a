package com.lansator.queopAppSence.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.controller.BloqueoApp;
import com.lansator.queopAppSence.controller.LoginController;
import com.lansator.queopAppSence.dbo.LogDBO;
import com.lansator.queopAppSence.dialogs.MisDatosDialogFragment;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.LogDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.ApiClientHelper;
import com.lansator.queopAppSence.helper.Autoupdater;
import com.lansator.queopAppSence.helper.BloqueoHelper;
import com.lansator.queopAppSence.helper.EventInput;
import com.lansator.queopAppSence.helper.ScreenHelper;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.google.analytics.tracking.android.EasyTracker;
import java.util.ArrayList;
import java.util.Calendar;

public class Encuesta extends Activity {
	
	private ProgressDialog progressDialog;
	private Button menuBtn;
	private PopupMenu menuEncuesta;
	private RespuestaDTO respuestaActual = null;
	private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<CamposAbiertosLayoutInterface>();
	private ArrayList<CamposAbiertosLayoutInterface> camposAbiertosAll = new ArrayList<CamposAbiertosLayoutInterface>();
	private boolean hayMovimiento = false;
	private Handler handler = new Handler();
	private Session sesion;
	private static Autoupdater updater;
	private Button bloquearAppBtn,desbloquearAppBtn;
	private LinearLayout encuestaContainer;
	boolean esTimeout=true;
	private BloqueoHelper bloqueoHelper;	
	private AlertDialog _dialogTerminos = null;	
	private boolean menuEstaVisible = false;
	private boolean permitePausarApp;
	private boolean esUltimoLayout = false;
	private boolean seMostroTerminos = false;
	private boolean isProtectorPantallaVisible=false;
	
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
				handler.postDelayed(cerrarDialogo, 5000);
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
					handler.postDelayed(cerrarDialogoTmp, 12000);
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
			KeyEvent downRight = new KeyEvent(now, now, KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_HOME, 0, 0, 0, 0, 0);
			// The touch up is injected 3000 ms after the down, at the same point.
			KeyEvent downLeft = new KeyEvent(now + 3000, now + 3000,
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
				handler.postDelayed(cerrarDialogo, 12000);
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
	 * Dismisses the progress dialog, locks the app if it is not locked yet, then hands over the
	 * survey. Exceptions are only printed.
	 */
	private void onPostCargaEncuesta(EncuestaDTO encuesta) {	
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		try {
			if(!sesion.isLocked()){
				bloquearApp();
			}
			onPostGetEncuesta(encuesta);
			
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


	
}
