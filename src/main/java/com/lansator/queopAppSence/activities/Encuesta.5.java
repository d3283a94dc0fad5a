package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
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
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ItemBuzonDTO;
import com.lansator.queopAppSence.dto.OrdenComponentesDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.dto.PreguntaEncuestaDTO;
import com.lansator.queopAppSence.helper.DesordenaArray;
import com.lansator.queopAppSence.helper.ImageResize;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that turns the current EncuestaDTO into a stack of screens inside layoutContenedor.
 * Each screen has one adapter in listaVistas, and the list order is the order in which the survey
 * steps through them. Listeners such as OcultarImgBienvenidaClickListener pass an index into this
 * list to avanzar.
 */
public class Encuesta extends Activity{

    private LinearLayout layoutContenedor;
    private PopupMenu menuEncuesta;
    /**
     * Counts menu openings whose 5 s close timer has not fired yet. The survey layout is restored
     * only when it falls back to 0.
     */
    private int referenciaDesbloqueo;
    private Button bloquearAppBtn;
    private Button desbloquearAppBtn;
    private FrameLayout encuestaFrameLayout;
    private FrameLayout fullEncuestaLayout;

    /**
     * One adapter per screen, in step order. It is replaced by an empty list at the start of every
     * onPostGetEncuesta.
     */
    private ArrayList<LayoutEncuestaAdapterInterface> listaVistas = new ArrayList<LayoutEncuestaAdapterInterface>();
    /**
     * The open fields whose answers the save and skip listeners work on. It is rebuilt on every
     * load and can hold both the welcome screen's initial fields and the contact screen's
     * unanswered fields.
     */
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertos =new ArrayList<CamposAbiertosLayoutInterface>();
    /**
     * Every contact field that was built, including those hidden because an answer is already
     * stored. onPostGetEncuesta adds to it without clearing it first.
     */
    private ArrayList<CamposAbiertosLayoutInterface> camposAbiertosAll =new ArrayList<CamposAbiertosLayoutInterface>();
    private Handler handler = new Handler();
    private ReiniciaEncuestaRunnable reiniciaEncuestaRunnable = new ReiniciaEncuestaRunnable();
    private EncenderPantallaRunnable encenderPantallaRunnable = new EncenderPantallaRunnable();
    /**
     * Reset to false every time the NPS block is built.
     */
    private boolean isProgresChangedNps = false;
    /**
     * Lets only the first tap on a welcome-image button advance. It is reset to false each time
     * the image welcome is built.
     */
    private boolean isSeleccionaBienvenida = false;
    private boolean isBienvenida = false;
    /**
     * -1 means no NPS score has been chosen. It is reset at the start of every load and again
     * before the NPS screens are built.
     */
    private int valorNps = -1;
    
    private Button actualizarAppBtn;
    private Button protectorPantallaBtn;
    private Button menuBtn;
    private Bundle bundle;

    /**
     * Upper scores of the NPS groups, set from getTipoNps in onPostGetEncuesta: 6/8/10 for types 0
     * and 1, and 4/5/7 for type 2. Any other type keeps the values of the previous load, which are
     * 0 before the first one.
     */
    public int NPS_DETRACTOR;
    public int NPS_NEUTRO;
    public int NPS_PROMOTOR;

    /**
     * Scores recorded by the three-face NPS (type 0): the sad face counts as 3, the neutral as 8
     * and the happy as 10. Against the 6/8/10 thresholds, 3 is below NPS_DETRACTOR, 8 equals
     * NPS_NEUTRO and 10 equals NPS_PROMOTOR.
     */
    public int NPS_CARITA_DETRACTOR = 3;
    public int NPS_CARITA_NEUTRO = 8;
    public int NPS_CARITA_PROMOTOR = 10;
    private Button versionBtn;
    private Button seleccionarOtraEncuestaBtn;
    private Button verEncuestaActivaBtn;
    private Button misDatosPorSubirBtn;
    private Button cerrarSesionBtn;
    private Button menuConfigAdmin;
    /**
     * True when getDirectoSug is 1. The comment-box choice screen is then left out of listaVistas,
     * and the form's text is formatted with nombreDespedida.
     */
    private boolean directoSug = false;
    /**
     * npsPrimero is the survey's own setting. npsPrimeroActivado also requires an NPS and at least
     * one question or double-click view, so there is something to jump over.
     */
    private boolean npsPrimero = false;
    private boolean npsPrimeroActivado = false;
    /**
     * Set once the survey sends a non-empty component order. While it is true, question,
     * double-click and NPS views are collected in mapaLayout and added in component order instead
     * of as they are built.
     */
    private boolean moduloOrdenComponentesActivo = false;
    private boolean isNps=false;
    /**
     * The question count plus 3 when the double-click block is on, because that block always adds
     * three views. It is used as the index of the NPS view. Example: 4 questions with double-click
     * give 7.
     */
    private int totalPreguntas=0;

    private Button botonSiguietenCA;
    private int controlNpsPrimeroAvance = 0;
    private boolean presentaMenu = false;
    private boolean menuEstaVisible = false;
    /**
     * Index in listaVistas of the contact-fields screen. It stays -1 until that screen is added.
     */
    private int id_vista_campos_abiertos = -1;
    private int heightPixels;
    private int widthPixels;
    /**
     * If the menu is opened while this is true, the survey is restarted first.
     */
    private boolean esUltimoLayout = false;
    private Button botonMenuVacio;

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
        byte bImg[] = Base64.decode(encuesta.getLogo(), 0);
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
                                    // free field: the adapter depends on the html name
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

        // fixed questions take the first free positions
        for(int z = 0; z < encuesta.getPreguntasEncuesta().length; z++){
            if(encuesta.getPreguntasEncuesta()[z].isFija())
            {
                // Fixed questions take the first free slots, in array order. When no slot is left,
                // the question is not placed.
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

                TextView pregun = (TextView) pregunta.findViewById(R.id.txtPreguntaEncuesta);
                // Screens under 600 px high get 30sp question text.
                if(heightPixels<600){
                    pregun.setTextSize(TypedValue.COMPLEX_UNIT_SP,30);
                }
                pregun.setText(Html.fromHtml(pregunta2.getPregunta()));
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
                    Button btnNo = (Button) pregunta.findViewById(R.id.caritaNormal);
                    final Button btnNos = (Button) pregunta.findViewById(R.id.caritaTriste);

                    btnSi.setBackgroundResource(R.drawable.btn_si);
                    btnNo.setBackgroundResource(R.drawable.blanco);
                    btnNos.setBackgroundResource(R.drawable.btn_no);

                    btnSi.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter,R.drawable.btn_si_sel));

                    btnNos.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter,R.drawable.btn_no_sel));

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
                    Button btnNo = (Button) pregunta.findViewById(R.id.caritaNormal);
                    Button btnNos = (Button) pregunta.findViewById(R.id.caritaTriste);

                    btnSi.setBackgroundResource(R.drawable.btn_bg_si);
                    btnNo.setBackgroundResource(R.drawable.blanco);
                    btnNos.setBackgroundResource(R.drawable.btn_bg_no);

                    btnSi.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionAlegre, adapter,R.drawable.btn_bg_si_sel));

                    btnNos.setOnClickListener(new VotarCaritas(pregunta2, Constantes.opcionTriste, adapter,R.drawable.btn_bg_no_sel));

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
                    int layoutPregunta = R.layout.form_nps_layout_es;

                    if (encuesta.getIdioma() == 1) {
                        layoutEncuesta = R.layout.nps_layout_1a7_eng;
                        layoutPregunta = R.layout.form_nps_layout_eng;

                    } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                        layoutEncuesta = R.layout.nps_layout_1a7_pt;
                        layoutPregunta = R.layout.form_nps_layout_pt;
                    }

                    preguntaNPS1 = (LinearLayout) inflater.inflate(layoutEncuesta, null, false);
                    preguntaNPSForm = (LinearLayout) inflater.inflate(layoutPregunta, null, false);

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

                    int layoutEncuesta = R.layout.form_nps_layout_es;

                    if (encuesta.getIdioma() == 1) {
                        layoutEncuesta = R.layout.form_nps_layout_eng;
                    } else if (encuesta.getIdioma() == 2 || encuesta.getIdioma() == 4) {
                        layoutEncuesta = R.layout.form_nps_layout_pt;
                    }

                    // Type 0 uses one face layout for every language. Only the comment form varies
                    // by language.
                    preguntaNPS1 = (LinearLayout) inflater.inflate(R.layout.cara_nps_layout, null, false);
                    preguntaNPSForm = (LinearLayout) inflater.inflate(layoutEncuesta, null, false);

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
                Button otro = (Button) despedidaComentariosLayout.findViewById(R.id.btnOmitirComentario);
                otro.setOnClickListener(new AvanzarClickListener(2));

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
                    if(item.getIdTipo() == 2)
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

            final Button siguiente2 = (Button)resource.findViewById(R.id.btnOmitirCampoAbierto);

            final Button siguiente4 = (Button)resource.findViewById(R.id.btnGuardarCampoAbierto);

            if(encuesta.getTipoIconos() == 1)
            {
                if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaLaFete){
                    siguiente2.setBackgroundResource(R.drawable.btn_omitir_lafete_es);
                    siguiente4.setBackgroundResource(R.drawable.btn_enviar_lafete_es);
                }
                else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaCassis)
                {
                    siguiente2.setBackgroundResource(R.drawable.btn_omitir_cassis_es);
                    siguiente4.setBackgroundResource(R.drawable.btn_enviar_cassis_es);
                }
                else if(session.getUsuario().getIdInstancia() == Constantes.idInstanciaConsalud)
                {
                    siguiente2.setBackgroundResource(R.drawable.btn_omitir_consalud_es);
                    siguiente4.setBackgroundResource(R.drawable.btn_enviar_consalud_es);
                }
                else
                {
                    siguiente2.setBackgroundResource(R.drawable.btn_omitir_es);
                    siguiente4.setBackgroundResource(R.drawable.btn_enviar_es);

                    if(encuesta.getIdioma() == 1)
                    {
                        siguiente2.setBackgroundResource(R.drawable.btn_omitir_eng);
                        siguiente4.setBackgroundResource(R.drawable.btn_enviar_eng);
                    }
                    else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4)
                    {
                        siguiente2.setBackgroundResource(R.drawable.btn_omitir_pt);
                        siguiente4.setBackgroundResource(R.drawable.btn_enviar_pt);
                    }
                }
            }
            else if (encuesta.getTipoIconos() == 2)
            {
                siguiente2.setBackgroundResource(R.drawable.btn_omitir_es_v2);
                siguiente4.setBackgroundResource(R.drawable.btn_enviar_es_v2);

                if(encuesta.getIdioma() == 1)
                {
                    siguiente2.setBackgroundResource(R.drawable.btn_omitir_eng);
                    siguiente4.setBackgroundResource(R.drawable.btn_enviar_eng);
                }
                else if(encuesta.getIdioma() == 2|| encuesta.getIdioma() == 4)
                {
                    siguiente2.setBackgroundResource(R.drawable.btn_omitir_pt);
                    siguiente4.setBackgroundResource(R.drawable.btn_enviar_pt);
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
                ArrayList<CamposAbiertosLayoutInterface> campoAbiertos_ = camposAbiertos;
                siguiente4.setOnClickListener(new GuardarCamposAbiertosClickListener(campoAbiertos_, this));

                ArrayList<CamposAbiertosLayoutInterface> campoAbiertos2 = camposAbiertos;
                siguiente2.setOnClickListener(new AvanzaDatosContactoClickListener(1, campoAbiertos2, this));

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
        handler.postDelayed(encenderPantallaRunnable , 5000);

        handler.postDelayed(reiniciaEncuestaRunnable , 60*1000);

        // This runs after every screen has been added.
        configurarSignaturePad();
    }
}
