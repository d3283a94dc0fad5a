/*
 * Builds a free-text name input, an EditText wrapped in a horizontal LinearLayout, and exposes it
 * through CamposAbiertosLayoutInterface so a form can read, validate, flag and focus it. The
 * constructor does all the setup: sizes from dimension resources, a bundled font, a length cap
 * taken from the question, and the caller's TextWatcher. After construction every method only
 * reads or flags that same EditText. Validation combines the question's validar, obligatorio and
 * minimum-length settings with the trimmed text.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class NombreAdapter implements CamposAbiertosLayoutInterface {
	private Context context;
	private EditText nombreTxt;
	private PreguntaAbiertaDTO campo;
	private LinearLayout linearContenedor;
	/**
	 * Reported by getCountUsedFocus as one focus stop; nothing in this class changes it.
	 */
	private int cantidadDeFocos=1;
	
	public NombreAdapter(final Context context,PreguntaAbiertaDTO campo, TextWatcher textWatcher) {
		this.context = context;
		this.campo = campo;
		int margenExterno= context.getResources().getDimensionPixelSize(R.dimen.margenExternoImputComentario);
		int margenInterno= context.getResources().getDimensionPixelSize(R.dimen.margenInputComentario);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/objective_regular.otf");//Seteo de tipografia
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// getDimension returns pixels, but setTextSize(float) expects scaled points, so the value
		// is divided by density: 24 px at density 1.5 becomes 16.
		float tamanoTexto = context.getResources().getDimension(R.dimen.tamanoTextoMediano)/metrics.density;
		
		/** NOMBRES*/
		ViewGroup.LayoutParams containerNombres =new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((LayoutParams)containerNombres).weight=1;
		((LayoutParams)containerNombres).setMargins(margenExterno, margenExterno,  margenExterno, margenExterno);
		// The params built above are TableRow.LayoutParams, a subclass of
		// LinearLayout.LayoutParams, which is why the casts used to set weight and margins
		// succeed.
		nombreTxt = new EditText(this.context);	
		nombreTxt.setTypeface(tf);
		nombreTxt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		nombreTxt.setLayoutParams(containerNombres);
		nombreTxt.setHint("Nombres");
		nombreTxt.setTextSize(tamanoTexto);
		// Caps typed length at getLargoMaximo; the caller's TextWatcher added next sees every
		// change the filter accepts.
		nombreTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(campo.getLargoMaximo() ) });
		nombreTxt.addTextChangedListener(textWatcher);
		nombreTxt.setNextFocusDownId(4);
		nombreTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		nombreTxt.setCompoundDrawablePadding(10);
		
		linearContenedor = new LinearLayout(context);
		// getView returns this container rather than the EditText, so the weight of 4 applies to
		// the wrapper inside the caller's row.
		ViewGroup.LayoutParams params = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((LayoutParams)params).weight=4;
		linearContenedor.setLayoutParams(params);
		linearContenedor.setOrientation(LinearLayout.HORIZONTAL);

		linearContenedor.addView(nombreTxt);
		
	}
	
		
	

	@Override
	public View getView() {
		return linearContenedor;
	}

	@Override
	public String getValue() {
		return nombreTxt.getText().toString().trim().trim();
	}

	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}

	@Override
	public boolean cambiarFoco() {
		// Returns false when the field already holds focus, so the caller can tell that focus did
		// not move.
		if(nombreTxt.isFocused()==false){
			return nombreTxt.requestFocus();
		}
		return false;
	}

	@Override
	public boolean hasFocus() {
		return nombreTxt.hasFocus();
	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario comentario) {
		if(campo.isValidar()){
			// Empty input passes only when the question is not mandatory for this comment type.
			// Any other text, even in an optional field, must reach getLargoMinimo: with a minimum
			// of 3, "ab" fails.
			if(campo.isObligatorio(comentario)==false && getValue().trim().length()==0){
				return true;
			}else{
				return (getValue().trim().length()>=campo.getLargoMinimo());
			}
		}else{
			return true;
		}
	}



	@Override
	public boolean isNotEmpty() {
		// Uses the isObligatorio overload without a comment type, so its answer can differ from
		// isValido(TipoComentario) for the same field.
		return (nombreTxt.getText().toString().trim().length()!=0 || campo.isObligatorio()==false);
	}

	@Override
	public void setErroneo() {
		// An empty error string still shows the EditText's error icon, just without a message;
		// setNormal passes null to clear it.
		nombreTxt.setError("");	
	}

	@Override
	public void setNormal() {
		nombreTxt.setError(null);
	}

	@Override
	public void setFocusListener(OnFocusChangeListener listener) {
		nombreTxt.setOnFocusChangeListener(listener);
		
	}



	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta() {
		return campo;
	}




	@Override
	public boolean isFocusable() {
		return true;
	}

}
