/*
 * Builds a single surname input for an open survey question and serves it through the
 * CamposAbiertosLayoutInterface contract. The constructor creates the EditText with the question's
 * length cap and the caller's TextWatcher, then wraps it in a horizontal LinearLayout, which
 * getView returns. Focus calls (cambiarFoco, hasFocus, setFocusListener) and error marking
 * (setErroneo, setNormal) all act on that one EditText. The validation methods read its trimmed
 * text against the rules held in the PreguntaAbiertaDTO.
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
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class ApellidoCompletoAdapter implements CamposAbiertosLayoutInterface {

    private EditText 		apellidoTxt;
    private LinearLayout linearContenedor;

    private Context context;
    private PreguntaAbiertaDTO campo;
    /**
     * One focusable input is contributed, and getCountUsedFocus reports that count to the caller.
     */
    private int cantidadDeFocos=1;


    public ApellidoCompletoAdapter(Context context, PreguntaAbiertaDTO campo, TextWatcher datosIngresadosChecker){

        this.context= context;
        this.campo  = campo;

        int  	 margenExterno 		= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario); // Pasamos el valor al formato pixeles
        context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
        Typeface myFont 			= Typeface.createFromAsset(context.getAssets(), "fonts/objective_regular.otf");
        DisplayMetrics metrics 		= context.getResources().getDisplayMetrics();
        // getDimension returns pixels, so dividing by density gives back the dp figure, which
        // setTextSize(float) then applies as sp; for example 36 px at density 2.0 becomes 18.
        float dimension				= context.getResources().getDimension(R.dimen.tamanoTextoMediano) / metrics.density;


        /******************** Seteamos los parametros con lo que se armara el Layout *********************/
        LinearLayout.LayoutParams params = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 with MATCH_PARENT lets the EditText fill the horizontal container it is added
        // to further down.
        params.weight=1f;
        params.setMargins(margenExterno,margenExterno,margenExterno,margenExterno);


        //Txt Apellido
        apellidoTxt = new EditText(this.context);
        apellidoTxt.setTypeface(myFont);
        apellidoTxt.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT);
        apellidoTxt.setLayoutParams(params);
        // The hint is fixed text, not the question's wording from getPregunta as in the other
        // adapters.
        apellidoTxt.setHint("Apellidos");

        apellidoTxt.setTextSize(dimension );

        // Typed or pasted text beyond getLargoMaximo characters is cut off, so the value never
        // exceeds that length.
        apellidoTxt.setFilters( new InputFilter[]{new InputFilter.LengthFilter( campo.getLargoMaximo() )} );
        apellidoTxt.addTextChangedListener(datosIngresadosChecker);
        // Keeps the keyboard from opening the full-screen extract editor, so the field itself
        // stays on screen while typing.
        apellidoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        apellidoTxt.setCompoundDrawablePadding(10);

        linearContenedor = new LinearLayout(this.context );

        TableRow.LayoutParams params2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 4 sets the container's share of width when its parent is a TableRow or another
        // horizontal LinearLayout.
        params2.weight=4f;
        linearContenedor.setLayoutParams( params2 );
        linearContenedor.setOrientation(LinearLayout.HORIZONTAL);
        linearContenedor.addView(apellidoTxt);


        /************************************  FIN de Linear Layout principal *****************************************/

    }

    @Override
    public View getView() {
        return this.linearContenedor;
    }

    @Override
    public boolean isFocusable(){
        return true;
    }

    @Override
    public String getValue(){
        return this.apellidoTxt.getText().toString().trim().trim();
    }

    @Override
    public int getCountUsedFocus(){
        return this.cantidadDeFocos;
    }

    @Override
    public boolean cambiarFoco(){
        // Returns false when the field already has focus, so true means focus actually moved to it
        // now.
        if (!apellidoTxt.isFocused()){
            return this.apellidoTxt.requestFocus();
        }
        return false;
    }

    @Override
    public boolean hasFocus(){
        return this.apellidoTxt.isFocused();
    }

    @Override
    public boolean isValido(){
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario) {

      boolean isValido = true;

        // When isValidar is false, any input passes. Otherwise an empty optional field passes, and
        // a required or filled one needs at least getLargoMinimo characters; with a minimum of 3,
        // "Li" fails and "Lee" passes.
        if ( campo.isValidar() ) {
            // Si es valido el campo
            if ( campo.isObligatorio( tipoComentario ) || getValue().trim().length()!=0 ){
                isValido = getValue().trim().length() >= campo.getLargoMinimo();
            }


        }

        return isValido;

    }

    @Override
    public boolean isNotEmpty() {

        // Uses the no-argument isObligatorio, so emptiness is judged without a TipoComentario,
        // unlike isValido.
        if ( apellidoTxt.getText().toString().trim().length() == 0 && campo.isObligatorio() )
            return false;
        else
            return  true;

    }

    @Override
    public void setErroneo() {
        // An empty message shows the error icon with no popup text; setNormal clears it by passing
        // null.
        this.apellidoTxt.setError("");
    }

    @Override
    public void setNormal() {
        this.apellidoTxt.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener listener) {
        this.apellidoTxt.setOnFocusChangeListener(listener);
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return campo;
    }
}
