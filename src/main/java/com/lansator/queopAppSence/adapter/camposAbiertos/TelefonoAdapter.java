/*
 * Wraps one numeric EditText as an open form field: its hint is the question text, its length is
 * capped at the question's maximum, and the caller's TextWatcher receives every edit. Validation
 * reads the trimmed text and compares its length with the question's minimum, while setErroneo and
 * setNormal toggle the EditText's error marker. Unlike the yes/no field it takes focus, and
 * cambiarFoco lets a caller move focus into it.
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

public class TelefonoAdapter implements CamposAbiertosLayoutInterface {

	private Context context;
	private PreguntaAbiertaDTO pregunta;

	private EditText telefonoTxt;
	private static int cantidadDeFocos = 1;

	public TelefonoAdapter(Context context, PreguntaAbiertaDTO preg,
			TextWatcher watcherListener) {

		this.context = context;
		this.pregunta = preg;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// getDimension returns pixels; dividing by density turns it back into a
		// density-independent size for setTextSize, e.g. 24px at density 1.5 becomes 16.
		float texto_Median = context.getResources().getDimension(
				R.dimen.tamanoTextoMediano)
				/ dm.density;

		this.telefonoTxt = new EditText(this.context);
		this.telefonoTxt.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);

		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(context
				.getResources().getDimensionPixelSize(
						R.dimen.BasicoCampoAbiertoWidth),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 2 within the table row, with the same outer margin applied on all four sides.
		layoutParams.weight = 2;
		int margenExterno = context.getResources()
				.getDimensionPixelSize(R.dimen.margenExternoImputComentario);

		layoutParams.setMargins(margenExterno, margenExterno,
				margenExterno, margenExterno);
		this.telefonoTxt.setLayoutParams(layoutParams);

		this.telefonoTxt.setHint(this.pregunta.getPregunta());

		int paddinginputComentario = context.getResources()
				.getDimensionPixelSize(R.dimen.margenInputComentario);

		this.telefonoTxt.setTextSize(texto_Median);
		// LengthFilter stops typing at getLargoMaximo characters and truncates longer pasted text.
		this.telefonoTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				pregunta.getLargoMaximo()) });
		this.telefonoTxt.addTextChangedListener(watcherListener);
		// Stops the keyboard from opening its full-screen extract editor over the form.
		this.telefonoTxt.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

	}

	@Override
	public boolean isFocusable() {

		return true;

	}

	@Override
	public int getCountUsedFocus() {

		return TelefonoAdapter.cantidadDeFocos;
	}

	@Override
	public boolean cambiarFoco() {
		// Focus is requested only when the field is not already focused; true means focus actually
		// moved here.
		if (!this.telefonoTxt.isFocused()) {
			return this.telefonoTxt.requestFocus();
		}
		return false;
	}

	@Override
	public boolean hasFocus() {

		return this.telefonoTxt.hasFocus();
	}

	@Override
	public String getValue() {

		return this.telefonoTxt.getText().toString().trim();
	}

	@Override
	public View getView() {

		return this.telefonoTxt;
	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario tipoComentarioAgregado) {

		if (this.pregunta.isValidar()) {

			// Example with minimum 8: optional and empty passes, "12345" fails, required and empty
			// fails; with minimum 0 a required empty field would pass.
			if (!this.pregunta.isObligatorio(tipoComentarioAgregado)
					&& this.getValue().trim().length() == 0) {
				return true;

			}

			return this.getValue().trim().length() >= this.pregunta
					.getLargoMinimo();

		} else {
			return true;
		}

	}

	@Override
	public boolean isNotEmpty() {
		return this.telefonoTxt.getText().toString().trim().length() != 0
				|| !pregunta.isObligatorio();

	}

	@Override
	public void setErroneo() {
		// An empty message shows the error icon on the field without any error text.
		this.telefonoTxt.setError("");
	}

	@Override
	public void setNormal() {
		this.telefonoTxt.setError(null);
	}

	@Override
	public void setFocusListener(View.OnFocusChangeListener l) {
		this.telefonoTxt.setOnFocusChangeListener(l);

	}

	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta() {
		return this.pregunta;
	}

}
