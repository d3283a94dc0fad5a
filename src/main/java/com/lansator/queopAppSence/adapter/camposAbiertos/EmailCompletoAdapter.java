/*
 * Builds one EditText for a complete email address, using the custom font from assets and the
 * question text as hint, and serves it through CamposAbiertosLayoutInterface. getView returns the
 * EditText directly. When validation applies, isValido sends the trimmed text to
 * ValidadorUtil.validarEmail instead of checking a minimum length. Focus and error calls act on
 * this single field.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.ValidadorUtil;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class EmailCompletoAdapter implements CamposAbiertosLayoutInterface {

    private EditText textoTxt;
    private Context context;
    private PreguntaAbiertaDTO pregunta;
    /**
     * Static, so the count of one focusable input is shared across instances.
     */
    private static int cantidadDeFocos=1;


    public EmailCompletoAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher datosIngresadosChecker){

        this.context= context;
        this.pregunta  = pregunta;

        // The font is loaded from assets each time an adapter is constructed.
        Typeface myFont 			= Typeface.createFromAsset(context.getAssets(), "fonts/objective_regular.otf");



        DisplayMetrics metrics 		= context.getResources().getDisplayMetrics();
        // Pixels divided by density give the dp figure, which setTextSize applies as sp; 36 px at
        // density 2.0 gives 18.
        float dimension				= context.getResources().getDimension(R.dimen.tamanoTextoMediano) / metrics.density;


        textoTxt = new EditText(this.context);
        textoTxt.setTypeface(myFont);
        // Address variation plus text class asks the keyboard for an email-friendly layout.
        textoTxt.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Fixed resource width with weight 4 sizes the field within its parent row.
        TableRow.LayoutParams params = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth ),LinearLayout.LayoutParams.WRAP_CONTENT);
        int  	 margenExterno 		= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario); // Pasamos el valor al formato pixeles
        params.setMargins( margenExterno,margenExterno,margenExterno,margenExterno  );
        params.weight=4f;

        textoTxt.setLayoutParams(params);
        textoTxt.setHint(this.pregunta.getPregunta());
        context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        textoTxt.setTextSize(dimension );

        // Input is capped at getLargoMaximo characters; each change reaches the shared
        // TextWatcher.
        textoTxt.setFilters( new InputFilter[]{new InputFilter.LengthFilter( pregunta.getLargoMaximo() )} );
        textoTxt.addTextChangedListener(datosIngresadosChecker);
        textoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // 10 pixels of space between the text and any compound drawable.
        textoTxt.setCompoundDrawablePadding(10);

    }

    @Override
    public View getView() {
        return this.textoTxt;
    }

    @Override
    public boolean isFocusable(){
        return true;
    }

    @Override
    public String getValue(){
        return this.textoTxt.getText().toString().trim();
    }

    @Override
    public int getCountUsedFocus(){
        return this.cantidadDeFocos;

    }

    @Override
    public boolean cambiarFoco(){
        // Returns false if already focused, so true means focus has just moved here.
        if (!textoTxt.isFocused()){
            return this.textoTxt.requestFocus();
        }
        return false;
    }

    @Override
    public boolean hasFocus(){
        return this.textoTxt.hasFocus();
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario){

        boolean obligatorio = this.pregunta.isObligatorio(tipoComentario);



        if ( pregunta.isValidar() ) {
            // Si es valido el campo
            if ( obligatorio || getValue().trim().length()!=0 ){
                return ValidadorUtil.validarEmail( getValue() );
            }
            else
                return true;


        }
        else
            return true;

    }

    @Override
    public boolean isValido(){
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isNotEmpty() {

        // Uses the no-argument isObligatorio, so TipoComentario does not affect this check.
        if ( textoTxt.getText().toString().trim().length() == 0 && pregunta.isObligatorio() )
            return false;
        else
            return  true;

    }

    @Override
    public void setErroneo() {
        // An empty message shows the error icon alone; setNormal clears it with null.
        this.textoTxt.setError("");
    }

    @Override
    public void setNormal() {
        this.textoTxt.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener listener) {
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }
}
