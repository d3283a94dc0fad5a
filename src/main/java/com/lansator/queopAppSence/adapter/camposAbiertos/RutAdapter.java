/*
 * Builds the input for a Chilean RUT, a digits-only EditText inside a horizontal container, and
 * exposes it through CamposAbiertosLayoutInterface. While the user types, an inner TextWatcher
 * rewrites the text so that a dash always sits before the last character. getValue strips dots and
 * dashes and rebuilds "number-dv", using ValidadorUtil.getDvRut for the verifier part. isValido
 * hands the raw text to ValidadorUtil.validarRut. The caller's TextWatcher and the formatter are
 * both attached to the same EditText, so the caller also sees the formatter's rewrites.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.ValidadorUtil;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class RutAdapter implements CamposAbiertosLayoutInterface{

	private EditText textoTxt ;
	/**
	 * Static: shared by all instances and never changed.
	 */
	private static int cantidadDeFocos=1;
	private PreguntaAbiertaDTO pregunta;
	private Context context;
	/**
	 * Returned by getView; the EditText is its only child.
	 */
	private LinearLayout container;
	public RutAdapter(Context context,PreguntaAbiertaDTO pregunta, TextWatcher textWatcher) {
		this.context=context;
		this.pregunta=pregunta;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Uses the small text dimension, converted from pixels to a density-independent size for
		// setTextSize.
		float tamanoTexto = context.getResources().getDimension(R.dimen.tamanoTextoPequeno)/metrics.density;
		textoTxt = new EditText(this.context);

		textoTxt.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		TableRow.LayoutParams paramsTextoTxt =new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth), LayoutParams.WRAP_CONTENT);
		int margenExterno= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario);
		paramsTextoTxt.setMargins(margenExterno, margenExterno,  margenExterno, margenExterno);
		paramsTextoTxt.weight=4;

		container = new LinearLayout(this.context);
		container.setLayoutParams(paramsTextoTxt);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// Zero width with weight 9 makes the EditText fill the container's width, since it is the
		// only view added.
		LinearLayout.LayoutParams paramsNumerosRut =new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		paramsNumerosRut.weight=9;

		LinearLayout.LayoutParams paramsGuion =new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		paramsGuion.weight=1;
		paramsGuion.gravity=Gravity.CENTER_HORIZONTAL;

		LinearLayout.LayoutParams paramsDv =new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		paramsDv.weight=2;
		int margenInterno= context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
		// Appends the rutTerminaEnK string in parentheses to the question text to form the hint.
		textoTxt.setHint(this.pregunta.getPregunta()+" ("+context.getResources().getString(R.string.rutTerminaEnK)+")");
		textoTxt.setLayoutParams(paramsNumerosRut);;
		textoTxt.setTextSize(tamanoTexto);
		textoTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(pregunta.getLargoMaximo() ) });
		textoTxt.addTextChangedListener(textWatcher);
		// Added after the caller's watcher, so both run on each edit, and the formatter's own
		// setText notifies the caller's watcher a second time.
		textoTxt.addTextChangedListener(new OnPressKeyListenerRut());
		textoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);//Impide mostrar el texto ingresado en pantalla completa al rotar

		container.addView(this.textoTxt);
	}

	@Override
	public View getView() {
		return container;
	}

	@Override
	public String getValue() {
		String result="";
		// Blank text yields an empty result, so callers get "" rather than a lone dash.
		if(this.textoTxt.getText().toString().trim().length()>0){
			// Uppercasing lets a lowercase k verifier match; dots and dashes are removed so that
			// only digits and the verifier remain.
			String rut=this.textoTxt.getText().toString().trim().toUpperCase().replace(".", "").replace("-", "");
			String arabigos=rut.substring(0,rut.length()-1);//los numeros del rut
			// A single character has no number part, so it is returned alone: "5" gives "5".
			if(arabigos.length()==0){
				result=rut.substring(0);//dv
			}else{
				// Example: "12.345.678-k" becomes "12345678K", so arabigos is "12345678" and the
				// result is "12345678-" followed by getDvRut("12345678K").
				result=arabigos+"-"+ValidadorUtil.getDvRut(rut);//dv
			}
		}
		return result;
	}

	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}

	@Override
	public boolean cambiarFoco() {
		if(this.textoTxt.isFocused()==false){
			return this.textoTxt.requestFocus();
		}
		return false;
	}

	@Override
	public boolean hasFocus() {
		// isFocused is true only when this EditText itself holds focus, not when focus is only
		// inside its container.
		return this.textoTxt.isFocused();
	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario comentario) {
		if(pregunta.isValidar()){
			// Emptiness is checked on the rebuilt getValue, but validity is checked on the raw
			// text, which still contains the dash.
			if(pregunta.isObligatorio(comentario)==false && getValue().trim().length()==0){
				return true;
			}else{
				return ValidadorUtil.validarRut(this.textoTxt.getText().toString());
			}
		}else{
			return true;
		}
	}

	@Override
	public boolean isNotEmpty() {
		// Ignores the comment type and falls back to the general mandatory flag.
		return (this.textoTxt.getText().toString().trim().length()!=0 || pregunta.isObligatorio()==false);
	}

	@Override
	public void setErroneo() {
		textoTxt.setError("");	
	}

	@Override
	public void setNormal() {
		textoTxt.setError(null);		
	}

	@Override
	public void setFocusListener(OnFocusChangeListener listener) {
		this.textoTxt.setOnFocusChangeListener(listener);
	}

	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta() {
		return pregunta;
	}

	//Inserta el guion antes del ultimo caracter (digito verificador) mientras se escribe
	class OnPressKeyListenerRut implements TextWatcher {
		public void beforeTextChanged (CharSequence arg0, int arg1, int arg2, int arg3) {}
		public void onTextChanged (CharSequence arg0,int arg1,int arg2,int arg3){}
		/**
		 * Detaching itself first stops the setText below from calling this method again in an
		 * endless loop. The listener is reattached at the end.
		 */
		public synchronized void afterTextChanged (Editable arg0)
		{
			textoTxt.removeTextChangedListener(this);

			// Dashes are removed before a new one is inserted, so retyping never piles them up:
			// "1234-5" becomes "12345" and then "1234-5" again.
			String textoSinGuiones=arg0.toString().replace("-", "");
			if(textoSinGuiones.length()>0){
				// The dash goes before the last character: "1234" becomes "123-4", and a single
				// "5" becomes "-5".
				textoSinGuiones=textoSinGuiones.substring(0,textoSinGuiones.length()-1)+"-"+textoSinGuiones.substring((textoSinGuiones.length()-1));
			}
			// setText passes through the LengthFilter, so the inserted dash uses up one of the
			// getLargoMaximo characters.
			textoTxt.setText(textoSinGuiones);
			// Puts the cursor at the end, because setText would otherwise leave it at the start.
			textoTxt.setSelection(textoSinGuiones.length()); 
			textoTxt.addTextChangedListener(this);

		}
	}

	@Override
	public boolean isFocusable() {
		return true;
	}

}
