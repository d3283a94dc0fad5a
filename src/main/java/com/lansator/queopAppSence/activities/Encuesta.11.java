package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaDcDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import java.util.ArrayList;

public class Encuesta extends Activity {

    private FrameLayout encuestaFrameLayout;
    private Session sesion;
    private int actual = 0;
    private RespuestaDTO respuestaActual = null;
    private boolean hayMovimiento = false;
    private boolean esEnMovimiento = false;
    private boolean isBienvenida = false;
    private AlertDialog alertaOmitirDatos = null;
    private boolean npsPrimeroActivado = false;
    private boolean noRestarMostrar = false;

    /**
     * Runnable so a vote can advance the survey after a delay, such as after a selection
     * animation.
     */
    class VotaCaritaRunnable implements Runnable {
        private int cantidad;

        public VotaCaritaRunnable(int cantidad) {
            this.cantidad = cantidad;
        }

        public void run() {
            avanzar(this.cantidad);
        }
    }

    /**
     * Runnable so a dialog fragment can be closed from a posted or delayed task.
     */
    class CerrarFragment implements Runnable {
        private DialogFragment dialog;

        public CerrarFragment(DialogFragment dialog) {
            this.dialog = dialog;
        }

        public void run() {
            ocultarFragmentoDialogo(this.dialog);
        }
    }

    class OcultaTecladoClickListener implements View.OnClickListener {
        public void onClick(View view) { }
    }

    class OnClickChangeFocusListener implements View.OnClickListener {
        /**
         * Any tap on the background counts as activity. It restarts the abandonment timer, closes
         * the keyboard and hides the system bars again.
         */
        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            ocultarTeclado();
            hideSystemUI();
        }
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
            // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. Only in landscape is the first
            // button row swapped for the second comment and skip buttons. Visibility 8 is
            // View.GONE and 0 is View.VISIBLE.
            int orientation = getResources().getConfiguration().orientation;
            // While the comment box has focus, the title is hidden. Losing focus restores the
            // layout and hides the keyboard.
            if (hasFocus) {
                this.tituloLayout.setVisibility(8);
                if (orientation == 2) {
                    this.botonesLayout1.setVisibility(8);
                    this.btnComentar2.setVisibility(0);
                    this.btnOmitir2.setVisibility(0);
                }
            } else {
                this.tituloLayout.setVisibility(0);
                if (orientation == 2) {
                    this.botonesLayout1.setVisibility(0);
                    this.btnComentar2.setVisibility(8);
                    this.btnOmitir2.setVisibility(8);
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
                valorSeleccion = valorSeleccion + ":" + this.valorOpcion;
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
            ((LinearLayout) Encuesta.this.encuestaFrameLayout.findViewById(R.id.linearLogo)).setVisibility(0);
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

    class AnimacionEncuestaListener implements Animation.AnimationListener {
        public void onAnimationStart(Animation animation) {
            // 16 is WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, so taps are ignored while the
            // transition animation runs. onAnimationEnd must clear it, or the screen stays
            // untouchable.
            Encuesta.this.getWindow().setFlags(16, 16);
        }

        public void onAnimationEnd(Animation animation) {
            // Clearing esEnMovimiento here marks the transition as finished.
            Encuesta.this.esEnMovimiento = false;
            Encuesta.this.getWindow().clearFlags(16);
        }

        public void onAnimationRepeat(Animation animation) { }
    }

    /**
     * Every keystroke phase marks activity and restarts the abandonment timer, so typing a long
     * comment does not trigger abandonment.
     */
    class OnPressKeyListener implements TextWatcher {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }

        public void afterTextChanged(Editable s) {
            hayMovimiento = true;
            iniciarTimerAbandono();
        }
    }

    class AvanzaDatosContactoClickListener implements View.OnClickListener {
        private Context context;
        private ArrayList<CamposAbiertosLayoutInterface> camposView;
        private int cantidad;

        public AvanzaDatosContactoClickListener(int quienPuso, ArrayList<CamposAbiertosLayoutInterface> vp, Context context) {
            this.cantidad = quienPuso;
            this.camposView = vp;
            this.context = context;
        }

        public void onClick(View v) {
            hayMovimiento = true;
            iniciarTimerAbandono();
            int valor = 1;
            // Any mandatory field that is not an initial field sets valor to 0, so the warning
            // dialog below is shown even when the field has a value. Only fields whose value is
            // exactly "" get marked erroneous.
            for (int i3 = 0; i3 < this.camposView.size(); i3++) {
                if (this.camposView.get(i3).getPreguntaAbierta().isObligatorio() && !this.camposView.get(i3).getPreguntaAbierta().isCampoInicial()) {
                    valor = 0;
                    if (this.camposView.get(i3).getValue() != null && this.camposView.get(i3).getValue().equals("")) {
                        this.camposView.get(i3).setErroneo();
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
            // the dialog texts below show. Any other non-zero type leaves h2 false.
            if (valor != 0 && Encuesta.this.respuestaActual.getTipoComentario() != 0 && Encuesta.this.respuestaActual.getComentario() != null && !Encuesta.this.respuestaActual.getComentario().equals("")) {
                for (int z = 0; z < this.camposView.size(); z++) {
                    boolean h2 = false;
                    if (Encuesta.this.respuestaActual.getTipoComentario() == 3) {
                        h2 = this.camposView.get(z).getPreguntaAbierta().isObligatorioReclamo();
                    }
                    if (Encuesta.this.respuestaActual.getTipoComentario() == 2) {
                        h2 = this.camposView.get(z).getPreguntaAbierta().isObligatorioSugerencia();
                    }
                    if (Encuesta.this.respuestaActual.getTipoComentario() == 1) {
                        h2 = this.camposView.get(z).getPreguntaAbierta().isObligatorioFelicitacion();
                    }
                    if (h2) {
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
                if (Encuesta.this.respuestaActual.getTipoComentario() == 3) {
                    tipo = "Reclamo";
                    accion = "GUARDADO";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == 2) {
                    tipo = "Sugerencia";
                    accion = "GUARDADA";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == 1) {
                    tipo = "Felicitaci\u00f3n";
                    accion = "GUARDADO";
                } else {
                    tipo = "Opini\u00f3n";
                    accion = "GUARDADO";
                }
                String tipoEng = "";
                if (Encuesta.this.respuestaActual.getTipoComentario() == 3) {
                    tipoEng = "Complaint";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == 2) {
                    tipoEng = "Suggestion";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == 1) {
                    tipoEng = "Compliment";
                } else {
                    tipoEng = "Opinion";
                }
                String tipoPt = "";
                if (Encuesta.this.respuestaActual.getTipoComentario() == 3) {
                    tipoPt = "Reclama\u00e7\u00e3o";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == 2) {
                    tipoPt = "sugest\u00e3o";
                } else if (Encuesta.this.respuestaActual.getTipoComentario() == 1) {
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
                        boolean listValue2 = listaVacia(pa.getTipoPregunta(), cali.getValue());
                        // A field fails when its band flag is set and its value is null, empty, or
                        // still the list placeholder.
                        if ((errorDetractores || errorNeutros || errorPromotor) && (cali.getValue() == null || cali.getValue().equals("") || listValue2)) {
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
}
