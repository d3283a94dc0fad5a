package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dialogs.ErrorCamposDialogFragment;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.PreguntaEncuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopAppSence.dto.RespuestaPreguntaEncuestaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;
import java.util.ArrayList;

public class Encuesta extends Activity{
    private Session sesion;
    private int actual=0;
    private RespuestaDTO respuestaActual = null;
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<CamposAbiertosLayoutInterface>();
    private FrameLayout encuestaFrameLayout;
    private boolean hayMovimiento=false;
    /**
     * Created while the activity is being built, so it posts to the main thread and every Runnable
     * below may touch views.
     */
    private Handler handler = new Handler();


    /**
     * A single shared instance, so handler.removeCallbacks can find and cancel the pending restart
     * before it is posted again.
     */
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private boolean npsPrimeroActivado=false;
    private int controlNpsPrimeroAvance=0;

	/**
	 * Every text event counts as user activity, so typing keeps calling iniciarTimerAbandono.
	 */
	class OnPressKeyListener implements TextWatcher {


		public void afterTextChanged(Editable s) {
			Encuesta.this.hayMovimiento=true;
			Encuesta.this.iniciarTimerAbandono();


		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Encuesta.this.hayMovimiento = true;
			Encuesta.this.iniciarTimerAbandono();

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Encuesta.this.hayMovimiento = true;
			Encuesta.this.iniciarTimerAbandono();
		}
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


    /**
     * A spinner selection counts as activity; clearing the selection does not.
     */
    class OnItemSelectedListener implements AdapterView.OnItemSelectedListener{

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            hayMovimiento=true;
            iniciarTimerAbandono();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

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
        private Context context;
        private int valor;
        private int valorReal;
        private TextView dcTextView;
        private EncuestaDTO encuesta;
        private FrameLayout encuestaFrameLayout;
        private LinearLayout frameLayout2;
        private LinearLayout frameLayout3;
        private int idBackground;


        private ImageView imagen = null;
        private OnPressKeyListener watcher;

        /**
         * One flag per image, 15 in all; the two arrays start as opposites, all false and all
         * true.
         */
        private boolean[] estadoImagen =  {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        private boolean[] estadoImagenAux =  {true, true, true, true, true, true, true, true, true, true, true, true, true, true, true};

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
    }
}
