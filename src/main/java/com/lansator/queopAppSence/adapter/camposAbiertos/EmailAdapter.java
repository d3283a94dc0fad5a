/*
 * Splits an email address into two inputs, the local part and the domain, with a fixed "@" label
 * between them in a horizontal LinearLayout. getValue joins the two parts again, and isValido
 * passes that joined string to ValidadorUtil.validarEmail. Focus moves through both inputs in
 * turn: cambiarFoco steps from the first to the second, and getCountUsedFocus reports the two
 * stops. Error marking and focus listeners are applied to both inputs together.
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
import android.widget.TextView;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.ValidadorUtil;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class EmailAdapter implements CamposAbiertosLayoutInterface {

    private EditText 		email;
    private EditText 		email2;
    private TextView 		arroba;
    private Context 		context;
    private PreguntaAbiertaDTO pregunta;
    private LinearLayout linearContenedor;
    /**
     * Two focusable inputs, shared by every instance because the field is static.
     */
    private static int cantidadDeFocos=2;

    public EmailAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher datosIngresadosChecker){

        this.context= context;
        this.pregunta  = pregunta;

        DisplayMetrics metrics 		= context.getResources().getDisplayMetrics();
        float dimension				= context.getResources().getDimension(R.dimen.tamanoTextoMediano) / metrics.density;


        /******************** Seteamos los parametros con lo que se armara el Layout *********************/
        LinearLayout.LayoutParams params3 = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT keeps the "@" label only as wide as its text.
        LinearLayout.LayoutParams params4 = new TableRow.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params5 = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);


        int  	 margenExterno 		= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario); // Pasamos el valor al formato pixeles
        params3.setMargins(margenExterno,margenExterno,margenExterno,margenExterno);

        params5.setMargins(margenExterno,margenExterno,margenExterno,margenExterno );

        params3.weight=20f;
        params5.weight=20f;
        context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);



        //Txt Email
        email  = new EditText(this.context);
        // The email-address variation asks the keyboard for a layout suited to addresses.
        email.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setLayoutParams(params3);
        email.setHint("e-mail");
        email.setTextSize(dimension);
        email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pregunta.getLargoMaximo())});
        email.addTextChangedListener(datosIngresadosChecker);
        // Next-focus-down points at id 2, which email2 receives below, so keyboard navigation goes
        // from the local part to the domain.
        email.setNextFocusDownId(2);
        email.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


        //Label Arroba
        arroba = new TextView(this.context);
        arroba.setText("@");
        arroba.setLayoutParams(params4);
        arroba.setTextSize(dimension);


        //Txt Email2
        email2  = new EditText(this.context);
        // This id must match setNextFocusDownId(2) above, or the focus link from the first input
        // breaks.
        email2.setId(2);
        email2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email2.setLayoutParams(params5);
        // No hint for the domain part; the "@" label in front of it shows what belongs there.
        email2.setHint("");
        email2.setTextSize(dimension);
        email2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(pregunta.getLargoMaximo())});
        email2.addTextChangedListener(datosIngresadosChecker);
        email2.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


        /******************************** Comienzo de Linear Layout principal ********************************/
        linearContenedor = new LinearLayout(this.context );
        TableRow.LayoutParams params2 = new TableRow.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.weight=4f;
        linearContenedor.setLayoutParams( params2 );
        linearContenedor.setOrientation(LinearLayout.HORIZONTAL);


        //Agregamos las vistas creadas
        linearContenedor.addView(email);
        linearContenedor.addView(arroba);
        linearContenedor.addView(email2);



        /************************************  FIN de Linear Layout principal ************************************/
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

        if ( email2.getText().toString().trim().equals("") )
            return email.getText().toString().trim();
        else
            return email.getText().toString().trim()+"@"+email2.getText().toString().trim();
    }

    @Override
    public int getCountUsedFocus(){
        return this.cantidadDeFocos;

    }

    @Override
    public boolean cambiarFoco(){

        // First input focused moves focus to the domain; neither focused moves it to the first
        // input; domain focused returns false, meaning both stops are used up.
        if (email.isFocused()){
            return this.email2.requestFocus();

        }
        else{
            if ( !email2.isFocused() )
                return this.email.requestFocus();
        }

        return false;
    }

    @Override
    public boolean hasFocus(){

        // True if either of the two inputs holds focus, so the pair counts as one field.
        return  this.email.isFocused() ||  this.email2.isFocused() ;
    }

    @Override
    public boolean isValido(){
        return this.isValido(TipoComentario.Ninguno);
    }

    @Override
    public boolean isValido(TipoComentario tipoComentario){

        boolean obligatorio = this.pregunta.isObligatorio(tipoComentario);



        if ( pregunta.isValidar() ) {
            // Si es valido el campo
            if ( obligatorio || getValue().trim().length()!=0 ){
                // The joined value is checked, so an empty domain sends a string with no "@" to
                // validarEmail.
                return ValidadorUtil.validarEmail( getValue() );
            }
            else
                return true;


        }
        else
            return true;

    }

    @Override
    public boolean isNotEmpty() {


        // Only both parts empty on a required question counts as empty; text in either part is
        // enough to pass.
        if ( email.getText().toString().trim().length() == 0 && email2.getText().toString().trim().length() == 0 && pregunta.isObligatorio() )
            return false;
        else
            return  true;

    }

    @Override
    public void setErroneo() {
        // Both inputs are marked so the error shows on the whole address.
        this.email.setError("");
        this.email2.setError("");
    }

    @Override
    public void setNormal() {
        this.email.setError(null);
        this.email2.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener listener) {
        this.email.setOnFocusChangeListener(listener);
        this.email2.setOnFocusChangeListener(listener);
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }

}
