/*
 * Builds a numeric-only EditText for an age question, with the question text as hint, and serves
 * it through CamposAbiertosLayoutInterface. getView returns the EditText directly. Validation uses
 * the same DTO rules as the text adapters, so it checks the number of digits typed, not the age's
 * value. Focus and error calls act on this single field.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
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
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

 public class EdadAdapter implements CamposAbiertosLayoutInterface {

    private EditText 					edad;
    private Context 					context;
    private PreguntaAbiertaDTO 			pregunta;
    /**
     * Static, so the count of one focusable input is shared by all instances.
     */
    private static int cantidadDeFocos=1;

    public EdadAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher datosIngresadosChecker){

        this.context= context;
        this.pregunta  = pregunta;

        DisplayMetrics metrics 		= context.getResources().getDisplayMetrics();
        // Pixels divided by density give the dp figure, applied by setTextSize as sp; 36 px at
        // density 2.0 gives 18.
        float dimension				= context.getResources().getDimension(R.dimen.tamanoTextoMediano) / metrics.density;


        edad = new EditText(this.context);
        // TYPE_CLASS_NUMBER brings up the numeric keyboard and limits entry to digits.
        edad.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_NUMBER);
        TableRow.LayoutParams params = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth ),LinearLayout.LayoutParams.WRAP_CONTENT);
        // The (int) cast truncates the pixel value, where getDimensionPixelSize rounds; 7.6 px
        // becomes 7 here.
        int  	 margenExterno 		= (int) context.getResources().getDimension(R.dimen.margenExternoImputComentario); // Pasamos el valor al formato pixeles
        params.setMargins( margenExterno,margenExterno,margenExterno,margenExterno  );
        params.weight=4f;

        edad.setLayoutParams(params);
        edad.setHint(pregunta.getPregunta());
        context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        edad.setTextSize(dimension );

        // The length cap bounds the number of digits: a getLargoMaximo of 3 allows at most 999.
        edad.setFilters( new InputFilter[]{new InputFilter.LengthFilter( pregunta.getLargoMaximo() )} );
        edad.addTextChangedListener(datosIngresadosChecker);
        edad.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    }

    @Override
    public View getView() {
        return this.edad;
    }

    @Override
    public boolean isFocusable(){
        return true;
    }

    @Override
    public String getValue(){
        return this.edad.getText().toString().trim();
    }

    @Override
    public int getCountUsedFocus(){
        return this.cantidadDeFocos;

    }

    @Override
    public boolean cambiarFoco(){
        if (!this.edad.isFocused()){
            return this.edad.requestFocus();
        }
        return false;
    }

    @Override
    public boolean hasFocus(){
        return this.edad.hasFocus();
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario){

        boolean obligatorio = this.pregunta.isObligatorio(tipoComentario);



        // Without isValidar, every entry passes. With it, an empty optional field passes, and
        // otherwise digits are counted against getLargoMinimo: with a minimum of 2, "7" fails and
        // "07" passes.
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

        // Relies on the no-argument isObligatorio, so TipoComentario plays no part here.
        if ( edad.getText().toString().trim().length() == 0 && pregunta.isObligatorio() )
            return false;
        else
            return  true;

    }

    @Override
    public void setErroneo() {
        // An empty message shows the error icon without text; setNormal clears it with null.
        this.edad.setError("");
    }

    @Override
    public void setNormal() {
        this.edad.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener listener) {
        this.edad.setOnFocusChangeListener(listener);
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }


}
