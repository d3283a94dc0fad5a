package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dbo.EncuestaDBO;
import com.lansator.queopAppSence.dboJSON.AlarmaEncuestaJSON;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.AlarmaDTO;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.Medio;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;
import com.lansator.queopAppSence.receivers.NetworkStateReceiver;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class Encuesta extends Activity {

    public int NPS_NEUTRO;
    public int NPS_DETRACTOR;
    private int actual = 0;
    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<LayoutEncuestaAdapterInterface>();
    private FrameLayout encuestaFrameLayout;
    private RespuestaDTO respuestaActual = null;
    private PopupMenu menuEncuesta;
    private boolean hayMovimiento = false;
    private Button menuBtn;
    private int widthPixels;
    private int heightPixels;
    private Handler handler = new Handler();
    private Encuesta.ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new Encuesta.ReiniciaEncuestaRunnable();
    private Session sesion;
    private boolean esEnMovimiento = false;
    private boolean isBienvenida = false;
    private boolean isCargoImagen = false;
    boolean esTimeout = true;
    private AlertDialog _dialogTerminos = null;
    private boolean npsPrimeroActivado = false;
    private int totalPreguntas = 0;
    private int controlNpsPrimeroAvance = 0;
    private boolean noRestarMostrar = false;
    private boolean hayClickEncuesta = false;
    private int id_vista_campos_abiertos = -1;
    private boolean presenta_vista_campos_abiertos = false;
    private boolean esUltimoLayout = false;
    private boolean seMostroTerminos = false;


    // protección de pantalla
    private Handler handlerTimer = new Handler();
    private Runnable timerInactividadRunnable;
    private Runnable timerAbandonoRunnable;
    /**
     * Screen-saver delays in milliseconds: 2 minutes of inactivity, or 1 minute after abandoning.
     */
    private int timeOutInactividad = 120000;
    private int timeOutAbandono = 60000;


    class ReiniciaEncuestaRunnable implements Runnable{
        @Override
        public void run(){
            reiniciaEncuesta();
        }
    }

    class SubirAlarma extends AsyncTask<AlarmaDTO,Void,Void>{
        private Context context;
        public SubirAlarma(Context context)
        {
            this.context = context;
        }

        @Override
        protected Void doInBackground(AlarmaDTO... alarmaDTO)
        {
            try {
                // This runs off the main thread. A login failure is only printed, and the alarm is
                // not retried.
                AlarmaEncuestaJSON.alarmaEncuesta(alarmaDTO[0], context);
            }
            catch (LoginJSONException e)
            {
                e.printStackTrace();
            }
            return null;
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
                Calendar cTemp = Calendar.getInstance();
                respuestaActual.setFechaRespuesta(cTemp);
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
                            ((LinearLayout) encuestaFrameLayout.findViewById(R.id.linearLogo)).setVisibility(View.GONE);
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
                    respuestaActual.getTipoComentario() == 3 && respuestaActual.getComentario().length() > 0) {
                despedida = encuestaActual.getDespedidaReclamo();
            } else if (encuestaActual.getDespedidaSugerencia() != null && encuestaActual.getDespedidaSugerencia().length() > 0 &&
                    respuestaActual.getTipoComentario() == 2 && respuestaActual.getComentario().length() > 0) {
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
            int bp = dm.widthPixels;
            int canp = dm.heightPixels;

            float x, y;
            // Diagonal in inches, rounded. For example, 1280x800 at 213 dpi gives about 6.01 by
            // 3.76 inches, so the file is "<idEncuesta>_7.png" in the app files directory.
            x = bp / (float)dm.densityDpi;
            y = canp / (float)dm.densityDpi;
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

}
