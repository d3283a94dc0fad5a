/*
 * Builds a receipt-number input as a single digits-only EditText and exposes it through
 * CamposAbiertosLayoutInterface, so a form can read, validate, mark and focus it. The constructor
 * applies layout, text size, hint, a length cap from the question and the caller's TextWatcher.
 * After that the methods only read or flag that EditText. Validity depends on whether the question
 * is validated and mandatory, and on the trimmed length reaching the question's minimum.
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

public class NumeroBoletaAdapter implements CamposAbiertosLayoutInterface{

	private Context context;
	private EditText numeroBoletaTxt;
	private PreguntaAbiertaDTO pregunta;
	/**
	 * Returned by getCountUsedFocus; this field takes a single focus stop.
	 */
	private int cantidadDeFocos=1;
	public NumeroBoletaAdapter(Context context, PreguntaAbiertaDTO pregunta, TextWatcher textWatcher) {
		this.context=context;
		this.pregunta =pregunta;

		numeroBoletaTxt = new EditText(this.context);
		// Digits only: this number class has no sign or decimal flags.
		numeroBoletaTxt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

		TableRow.LayoutParams paramsNumeroBoletaTxt =new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth), LayoutParams.WRAP_CONTENT);
		// Weight 2 on top of the fixed BasicoCampoAbiertoWidth decides how much spare row width
		// this field gets next to weighted siblings.
		paramsNumeroBoletaTxt.weight=2;
		int margenExterno= (int) context.getResources().getDimension(R.dimen.margenExternoImputComentario);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels divided by density, because setTextSize(float) treats its argument as scaled
		// points: 30 px at density 2 gives 15.
		float tamanoTexto = context.getResources().getDimension(R.dimen.tamanoTextoMediano)/metrics.density;
		paramsNumeroBoletaTxt.setMargins(margenExterno, margenExterno,  margenExterno, margenExterno);
		numeroBoletaTxt.setLayoutParams(paramsNumeroBoletaTxt);			

		numeroBoletaTxt.setHint(this.pregunta.getPregunta());	

		int margenInterno= context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
		numeroBoletaTxt.setTextSize(tamanoTexto);

		// The caller's watcher added next is notified of every change that passes this length cap.
		numeroBoletaTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pregunta.getLargoMaximo()) });
		numeroBoletaTxt.addTextChangedListener(textWatcher);
		numeroBoletaTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//Impide mostrar el texto ingresado en pantalla completa al rotar
	}

	@Override
	public View getView() {
		return this.numeroBoletaTxt;
	}

	@Override
	public String getValue() {
		return numeroBoletaTxt.getText().toString().trim();
	}

	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}

	@Override
	public boolean cambiarFoco() {
		if(numeroBoletaTxt.isFocused()==false){
			// requestFocus runs only when the field is not already focused; if it is focused, the
			// method returns false.
			return numeroBoletaTxt.requestFocus();
		}
		return false;
	}

	@Override
	public boolean hasFocus() {
		return numeroBoletaTxt.hasFocus();
	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario comentario) {
		if(pregunta.isValidar()){
			// Empty input counts as valid only for a question that is not mandatory for the given
			// comment type. Non-empty input is compared with getLargoMinimo: with a minimum of 6,
			// "12345" fails and "123456" passes.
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
		// Uses the general mandatory flag, so an optional question is never reported empty, even
		// with no text.
		return (numeroBoletaTxt.getText().toString().trim().length()!=0 || pregunta.isObligatorio()==false);
	}


	@Override
	public void setErroneo() {
		// Shows the error icon with an empty message; setNormal removes it by passing null.
		numeroBoletaTxt.setError("");		
	}

	@Override
	public void setNormal() {
		numeroBoletaTxt.setError(null);
	}

	@Override
	public void setFocusListener(OnFocusChangeListener listener) {
		numeroBoletaTxt.setOnFocusChangeListener(listener);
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
