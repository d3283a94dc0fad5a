package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.AlarmaDTO;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.helper.FileUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Full-screen survey activity. Screen wake-up, animations and timers all run through the shared
 * handler on the main thread.
 */
public class Encuesta extends Activity {

    private RespuestaDTO respuestaActual = null;
    private boolean hayMovimiento = false;
    private Handler handler = new Handler();
    /**
     * Single instances, so handler.removeCallbacks can find and cancel the runnable that was
     * posted earlier.
     */
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();
    private FrameLayout encuestaFrameLayout;
    private boolean isSeleccionaBienvenida = false;
    private boolean isBienvenida = false;
    private boolean isCargoImagen = false;
    private boolean terminoReiniciarEncuesta = false;
    private boolean terminoDescargaEncuesta = false;
    private boolean terminoActualizaDatos = false;
    private boolean npsPrimeroActivado = false;
    protected PowerManager.WakeLock wakelock;
    private boolean isProtectorPantallaVisible = false;
    private boolean permitePausarApp;
    private int widthPixels;
    private int heightPixels;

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
                handler.postDelayed(encenderPantallaRunnable, (5000));
            }
        }
    }

    class ReiniciaEncuestaRunnable implements Runnable {
        @Override
        public void run() {
            reiniciaEncuesta();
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


    class OnClickListenerHideKeyBoard implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Log.w("CLICK", "click en OnClickListenerHideKeyBoard");
            ocultarTeclado();
        }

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

                float widthDpi = widthPixels / scaleFactor;
                float heightDpi = heightPixels / scaleFactor;
                double screenDiagonal = Math.sqrt((widthDpi * widthDpi) + (heightDpi * heightDpi));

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
        String status = null;
        Log.i("imgLayout", strUrl);
        isCargoImagen = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL u = new URL(strUrl);
            conn = (HttpURLConnection) u.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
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
        status = nombre;
        return status;
    }

    class OcultarImgBienvenidaClickListener implements View.OnClickListener {
        private FrameLayout frameImg;
        private int pasoSiguiente;

        public OcultarImgBienvenidaClickListener(FrameLayout frameImg, int avanzar) {
            this.frameImg = frameImg;
            this.pasoSiguiente = avanzar;
        }

        @Override
        public void onClick(View arg0) {
            // Acts only on the first tap, so quick repeated taps do not advance the survey more
            // than once.
            if (!isSeleccionaBienvenida) {
                isSeleccionaBienvenida = true;
                hayMovimiento = true;
                iniciarTimerAbandono();
                animar(frameImg, false);
                frameImg.setVisibility(FrameLayout.GONE);
                animar(encuestaFrameLayout, true);
                encuestaFrameLayout.setVisibility(FrameLayout.VISIBLE);
                avanzar(pasoSiguiente);
            }
        }

    }

    /**
     * Runnable that closes the given dialog, meant to be posted with a delay on a handler.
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
        // Finishing waits until both the restart and the survey download have completed. Whichever
        // completes last triggers finalizar().
        if (terminoReiniciarEncuesta && terminoDescargaEncuesta) {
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

    /**
     * Any edit counts as activity and restarts the abandonment timer. One keystroke restarts it
     * three times, once per callback.
     */
    class OnPressKeyListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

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
}
