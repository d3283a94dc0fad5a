package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.dto.RedirectFSRDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaNpsDTO;
import com.lansator.queopAppSence.dto.RespuestaPreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;
import com.github.gcacace.signaturepad.views.SignaturePad;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Survey screen. The nested listeners share this activity's state: each records its piece of the
 * answer into respuestaActual, restarts the abandonment timer, then moves with avanzar(n).
 */
public class Encuesta extends Activity {
    /**
     * NPS bands: a score up to NPS_DETRACTOR is detractor, up to NPS_NEUTRO is neutral, anything
     * above is promoter. With 6 and 8, a 7 is neutral and a 9 is promoter. NPS_DETRACTOR must stay
     * below NPS_NEUTRO or the neutral band is empty.
     */
    public int NPS_DETRACTOR;
    public int NPS_NEUTRO;
    private Session sesion;
    /**
     * Index into listaVistas of the view on screen; the NPS-first listeners overwrite it before
     * calling avanzar.
     */
    private int actual = 0;
    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<>();
    /**
     * Created lazily by whichever listener acts first, so every listener checks for null before
     * writing.
     */
    private RespuestaDTO respuestaActual = null;
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos = new ArrayList<>();
    private boolean hayMovimiento = false;
    private Handler handler = new Handler();
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private SignaturePad mSignaturePad;
    private boolean esFirmaObligatoria;
    private boolean usaFirmaCampoAbierto;
    private boolean isProgresChangedNps = false;
    /**
     * -1 means no score chosen yet; ResponderNPSClickListener relies on this for the mandatory
     * check.
     */
    private int valorNps = -1;
    private AlertDialog alertaOmitirDatos = null;
    boolean swTerm = false;
    private boolean directoSug = false;
    private boolean npsPrimeroActivado = false;
    private int totalPreguntas = 0;
    private int controlNpsPrimeroAvance = 0;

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
                respuestaActual.setTipoComentario(2);
                respuestaActual.setCategoriaComentario(2);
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
                // Null or empty values produce no answer entry.
                if (valor != null && !valor.equals("")) {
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

    }

}
