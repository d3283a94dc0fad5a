/*
 * Builds a numeric open-answer field, a single EditText that accepts signed decimals, and exposes
 * it through CamposAbiertosLayoutInterface for reading, validation, error marking and focus moves.
 * The constructor sets sizing, hint, a length cap and the caller's TextWatcher once. The remaining
 * methods read or flag that EditText. Validation checks only the trimmed character count against
 * the question's limits and never parses the number.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TableRow;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class NumericoAdapter implements CamposAbiertosLayoutInterface{
	private EditText numerico;
	private PreguntaAbiertaDTO pregunta;
	private Context context;
	/**
	 * Static, so it is shared by every instance. Nothing changes it.
	 */
	private static int cantidadDeFocos=1;
	public NumericoAdapter(Context context,	PreguntaAbiertaDTO pregunta, TextWatcher textWatcher) {
		this.context=context;
		this.pregunta=pregunta;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts the pixel dimension back to a density-independent number for setTextSize: 24 px
		// at density 1.5 gives 16.
		float tamanoTexto = context.getResources().getDimension(R.dimen.tamanoTextoMediano)/metrics.density;
		numerico = new EditText(this.context);

		// Opens a number keyboard that also allows a sign and a decimal point.
		numerico.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		// Fixed width from BasicoCampoAbiertoWidth plus weight 4, so inside a TableRow the field
		// also takes a share of any spare width.
		TableRow.LayoutParams paramsNumericoTxt =new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth), LayoutParams.WRAP_CONTENT);
		// Casting getDimension to int truncates the pixel value toward zero, where
		// getDimensionPixelSize would round it.
		int margenExterno= (int) context.getResources().getDimension(R.dimen.margenExternoImputComentario);
		paramsNumericoTxt.setMargins(margenExterno, margenExterno,  margenExterno, margenExterno);
		paramsNumericoTxt.weight=4;
		numerico.setLayoutParams(paramsNumericoTxt);

		// The question text is the hint, so it is visible only while the field is empty.
		numerico.setHint(this.pregunta.getPregunta());
		int margenInterno= context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
		numerico.setTextSize(tamanoTexto);
		// Limits length to getLargoMaximo characters; a sign and a decimal point count toward that
		// limit.
		numerico.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pregunta.getLargoMaximo()) });
		numerico.addTextChangedListener(textWatcher);
		numerico.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//Impide mostrar el texto ingresado en pantalla completa al rotar

	}

	@Override
	public View getView() {
		return this.numerico;
	}

	@Override
	public String getValue() {
		// Returns the trimmed text as typed, without numeric conversion.
		return this.numerico.getText().toString().trim();
	}

	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}

	@Override
	public boolean cambiarFoco() {
		if(numerico.isFocused()==false){
			return numerico.requestFocus();
		}
		return false;
	}

	@Override
	public boolean hasFocus() {
		return numerico.hasFocus();
	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario comentario) {
		if(pregunta.isValidar()){
			// A blank value is accepted only when the question is optional for this comment type.
			// Otherwise the character count must reach getLargoMinimo: with a minimum of 2, "-5"
			// passes and "7" fails.
			if(pregunta.isObligatorio(comentario)==false && getValue().trim().length()==0){
				return true;
			}else{
				return (getValue().trim().length()>=pregunta.getLargoMinimo());
			}
		}else{
			return true;
		}
	}

	@Override
	public boolean isNotEmpty() {
		// True when something is typed or the question is not mandatory in general, ignoring the
		// comment type.
		return (this.numerico.getText().toString().trim().length()!=0 || pregunta.isObligatorio()==false);
	}


	@Override
	public void setErroneo() {
		// An empty message shows only the error icon; setNormal clears it with null.
		numerico.setError("");		
	}

	@Override
	public void setNormal() {
		numerico.setError(null);
	}

	@Override
	public void setFocusListener(OnFocusChangeListener listener) {
		numerico.setOnFocusChangeListener(listener);
	}




	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta() {
		return pregunta;
	}




	@Override
	public boolean isFocusable() {
		return true;
	}

}
