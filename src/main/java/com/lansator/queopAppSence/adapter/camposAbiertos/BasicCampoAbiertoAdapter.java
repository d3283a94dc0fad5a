/*
 * Builds one EditText for a generic open question, using the question's own text as the hint, and
 * serves it through CamposAbiertosLayoutInterface. getView returns the EditText itself, with no
 * wrapping container, sized by the BasicoCampoAbiertoWidth dimension. Validation checks the
 * trimmed text against the DTO's isValidar, isObligatorio and largoMinimo rules. Focus and error
 * calls all target the same field.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class BasicCampoAbiertoAdapter implements CamposAbiertosLayoutInterface {

    private EditText textoTxt;
    private Context context;
    private PreguntaAbiertaDTO pregunta;
    /**
     * Static, so this single-input count is shared by every instance of the class.
     */
    private static int cantidadDeFocos=1;


    public BasicCampoAbiertoAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher datosIngresadosChecker){

        this.context= context;
        this.pregunta  = pregunta;

        DisplayMetrics metrics 		= context.getResources().getDisplayMetrics();
        // Pixel size divided by density yields the dp number, which setTextSize(float) reads as
        // sp; 36 px at density 2.0 gives 18.
        float dimension				= context.getResources().getDimension(R.dimen.tamanoTextoMediano) / metrics.density;


        textoTxt = new EditText(this.context);
        textoTxt.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        // A fixed width from resources plus weight 4 decides how much of the parent row this field
        // takes.
        TableRow.LayoutParams params = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth ),LinearLayout.LayoutParams.WRAP_CONTENT);
        int  	 margenExterno 		= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario); // Pasamos el valor al formato pixeles
        params.setMargins( margenExterno,margenExterno,margenExterno,margenExterno  );
        params.weight=4f;

        textoTxt.setLayoutParams(params);
        textoTxt.setHint(this.pregunta.getPregunta());
        context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        textoTxt.setTextSize(dimension );

        // The filter caps the text at getLargoMaximo characters, and the shared TextWatcher hears
        // every change.
        textoTxt.setFilters( new InputFilter[]{new InputFilter.LengthFilter( pregunta.getLargoMaximo() )} );
        textoTxt.addTextChangedListener(datosIngresadosChecker);
        textoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        //Si es la pregunta del texto de promociones, el input se muestra como un label
        if(pregunta.getIdPregunta()==Constantes.idPreguntaTextoPromociones){
            textoTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            textoTxt.setTextSize(12);
            textoTxt.setEnabled(false);

        }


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

        // Whether the field is required depends on the comment type passed in, so the same
        // question can be optional for one type and required for another.
        boolean obligatorio = this.pregunta.isObligatorio(tipoComentario);



        // When isValidar is false, any input passes. An empty optional field also passes.
        // Otherwise the trimmed length must reach getLargoMinimo: with a minimum of 5, "hola"
        // fails and "hola!" passes.
        if ( pregunta.isValidar() ) {
            // Si es valido el campo
            if ( obligatorio || getValue().trim().length()!=0 ){
                return getValue().trim().length() >= pregunta.getLargoMinimo();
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

        // Uses the no-argument isObligatorio, so this check ignores TipoComentario, unlike
        // isValido.
        if ( textoTxt.getText().toString().trim().length() == 0 && pregunta.isObligatorio() )
            return false;
        else
            return  true;

    }

    @Override
    public void setErroneo() {
        // An empty message shows only the error icon; setNormal removes it with null.
        this.textoTxt.setError("");
    }

    @Override
    public void setNormal() {
        this.textoTxt.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener listener) {
        this.textoTxt.setOnFocusChangeListener(listener);
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }
}
