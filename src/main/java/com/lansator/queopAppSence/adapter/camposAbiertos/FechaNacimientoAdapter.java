/*
 * A read-only date field: typing is off, so a date can only be entered by opening a
 * DatePickerDialog when the field is clicked or gains focus. The picked date is kept in a
 * Calendar, so reopening the picker starts on it, and is written into the EditText as dd/MM/yyyy.
 * That text write reaches the TextWatcher passed in, and getValue and the validity checks read the
 * same text. A listener given through setFocusListener is called before the picker opens.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

import java.util.Calendar;
import java.util.Locale;

 /**
  * Date field (birth date): the EditText takes no typing; a click or gaining focus opens a
  * DatePickerDialog, and the chosen date is written as dd/MM/yyyy, which is the value.
  */
 public class FechaNacimientoAdapter implements CamposAbiertosLayoutInterface {

    private EditText 					fecha;
    private Context 					context;
    private Activity 					activity;
    private PreguntaAbiertaDTO 			pregunta;
    private View.OnFocusChangeListener 	focusListener;
    /**
     * Starts at the current date and is overwritten by each pick, so every later picker opens on
     * the last chosen day.
     */
    private Calendar 					fechaSeleccionada = Calendar.getInstance();
    /**
     * Static, so every instance shares one value; nothing here changes it, and getCountUsedFocus
     * always returns 1.
     */
    private static int cantidadDeFocos=1;

    public FechaNacimientoAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher datosIngresadosChecker, Activity activity){

        this.context= context;
        this.pregunta  = pregunta;
        this.activity = activity;

        DisplayMetrics metrics 		= context.getResources().getDisplayMetrics();
        // Pixel size divided by density gives the sp value that setTextSize(float) expects; for
        // example, 36 px at density 1.5 gives 24.
        float dimension				= context.getResources().getDimension(R.dimen.tamanoTextoMediano) / metrics.density;


        fecha = new EditText(this.context);
        // TYPE_NULL: no keyboard, the date comes only from the picker.
        fecha.setInputType(InputType.TYPE_NULL);
        // The width comes from a dimension resource in pixels, and the height wraps the text; the
        // weight of 4 only matters inside a weighted row.
        TableRow.LayoutParams params = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth ),LinearLayout.LayoutParams.WRAP_CONTENT);
        int  	 margenExterno 		= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario); // Pasamos el valor al formato pixeles
        params.setMargins( margenExterno,margenExterno,margenExterno,margenExterno  );
        params.weight=4f;

        fecha.setLayoutParams(params);
        fecha.setHint(pregunta.getPregunta());
        fecha.setTextSize(dimension );

        // With typing disabled, the watcher fires only when the picker writes the formatted date.
        fecha.addTextChangedListener(datosIngresadosChecker);
        fecha.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        fecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abrirCalendario();
            }
        });
        // The listener given by setFocusListener is called from here, so gaining focus both opens
        // the picker and reaches it.
        fecha.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (focusListener != null)
                    focusListener.onFocusChange(view, hasFocus);
                // Losing focus only forwards the event; the picker opens only when focus is
                // gained.
                if (hasFocus)
                    abrirCalendario();
            }
        });

    }

    private void abrirCalendario() {
        // Built on the Activity rather than the stored Context, because a dialog needs an activity
        // window to show in.
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int anio, int mes, int dia) {
                // DatePicker and Calendar both count months from 0, so the month is stored
                // unchanged.
                fechaSeleccionada.set(anio, mes, dia);
                // Adds 1 to the month for display: year 2000, month 0, day 5 becomes "05/01/2000".
                // Locale.US keeps ASCII digits whatever the device locale.
                fecha.setText(String.format(Locale.US, "%02d/%02d/%04d", dia, mes + 1, anio));
            }
        }, fechaSeleccionada.get(Calendar.YEAR), fechaSeleccionada.get(Calendar.MONTH), fechaSeleccionada.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public View getView() {
        return this.fecha;
    }

    @Override
    public boolean isFocusable(){
        return true;
    }

    @Override
    public String getValue(){
        // Empty until a date is picked; after a pick, it is always ten characters.
        return this.fecha.getText().toString().trim();
    }

    @Override
    public int getCountUsedFocus(){
        return this.cantidadDeFocos;

    }

    @Override
    public boolean cambiarFoco(){
        if (!this.fecha.isFocused()){
            // Gaining focus runs the focus listener above, so moving focus here also opens the
            // picker. The method returns false when the field already has focus.
            return this.fecha.requestFocus();
        }
        return false;
    }

    @Override
    public boolean hasFocus(){
        return this.fecha.hasFocus();
    }

    /**
     * Same rules as the text fields: without validation everything passes, and a required or
     * non-empty answer needs getLargoMinimo() characters.
     */
    @Override
    public boolean isValido(TipoComentario tipoComentario){

        boolean obligatorio = this.pregunta.isObligatorio(tipoComentario);

        if ( pregunta.isValidar() ) {
            if ( obligatorio || getValue().trim().length()!=0 ){
                // A picked date has length 10, so it passes any minimum up to 10; an empty
                // required field fails any minimum above 0.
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

        // Uses isObligatorio() without a comment type, so the result can differ from
        // isValido(tipoComentario).
        if ( fecha.getText().toString().trim().length() == 0 && pregunta.isObligatorio() )
            return false;
        else
            return  true;

    }

    @Override
    public void setErroneo() {
        // An empty, non-null message shows the error icon with no text; setNormal removes it by
        // passing null.
        this.fecha.setError("");
    }

    @Override
    public void setNormal() {
        this.fecha.setError(null);
    }

    @Override
    public void setFocusListener(View.OnFocusChangeListener listener) {
        this.focusListener = listener;
    }

    @Override
    public PreguntaAbiertaDTO getPreguntaAbierta() {
        return pregunta;
    }


}
