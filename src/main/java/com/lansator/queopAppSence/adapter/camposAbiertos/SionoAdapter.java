/*
 * Builds a horizontal row with a yes image, a no image and a hidden error icon, and exposes it
 * through the open-field layout interface so a form can read, validate and flag the answer.
 * Clicking either image runs the inner listener, which writes the shared siono field, clears the
 * error icon and swaps both images to show the chosen one. getValue, isValido and isNotEmpty all
 * read that same field, so they reflect the last click. The row takes no keyboard focus, so its
 * focus methods return fixed values.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

public class SionoAdapter implements CamposAbiertosLayoutInterface {

	private LinearLayout linearContenedor;
	private Context context;
	private PreguntaAbiertaDTO pregunta;

	private ImageView btnSi;
	private ImageView btnNo;
	private ImageView imgError;

	/**
	 * Empty until the first click, then Constantes.btnSiAcepto or Constantes.btnNoAcepto; the
	 * empty string is what validation treats as unanswered.
	 */
	private String siono = "";

	private int cantidadDeFocos = 1;

	public SionoAdapter(Context context, PreguntaAbiertaDTO preg) {
		this.context = context;
		this.pregunta = preg;

		this.btnSi = new ImageView(this.context);
		this.btnNo = new ImageView(this.context);
		this.imgError = new ImageView(this.context);

		// Both images share these params with weight 1, so any spare row width is split equally
		// between yes and no.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		this.btnSi.setLayoutParams(layoutParams);
		this.btnNo.setLayoutParams(layoutParams);

		// The application context must be a Session or this cast throws; the current survey's icon
		// type is read once here and handed to both listeners.
		Session session = ((Session) context.getApplicationContext());
		EncuestaDTO encuestaActual = session.getEncuestaActual();

		btnSi.setImageResource(R.drawable.si_check_false);
		btnNo.setImageResource(R.drawable.no_check_false);
		// The error icon is looked up by name in the platform's drawable resources; getIdentifier
		// returns 0 when no such name exists.
		imgError.setImageResource(Resources.getSystem().getIdentifier("indicator_input_error", "drawable",
				"android"));
		btnSi.setOnClickListener(new CambiarSioNoOnClickListener(Constantes.btnSiAcepto, encuestaActual.getTipoIconos()));
		btnNo.setOnClickListener(new CambiarSioNoOnClickListener(Constantes.btnNoAcepto, encuestaActual.getTipoIconos()));

		// INVISIBLE rather than GONE keeps the icon's space reserved, so showing an error later
		// does not shift the two buttons.
		imgError.setVisibility(View.INVISIBLE);

		linearContenedor = new LinearLayout(this.context);
		// The row is given a fixed height of 80 pixels.
		TableRow.LayoutParams layoutForTabla = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.anchoTablaCamposAbiertos), 80);
		linearContenedor.setLayoutParams(layoutForTabla);
		linearContenedor.setOrientation(LinearLayout.HORIZONTAL);

		linearContenedor.addView(this.btnSi);
		linearContenedor.addView(this.btnNo);
		linearContenedor.addView(this.imgError);
	}

	@Override
	public View getView() {
		return linearContenedor;

	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	public String getValue() {
		String r = String.valueOf(siono);
		r = siono.isEmpty() ? "" : r;
		return r;
	}

	@Override
	public int getCountUsedFocus() {
		return this.cantidadDeFocos;
	}

	@Override
	public boolean cambiarFoco() {
		// Images take no focus, so this always reports that focus did not move.
		return false;
	}

	@Override
	public boolean hasFocus() {
		return true;
	}

	@Override
	public void setFocusListener(View.OnFocusChangeListener l) {

	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario tipoComentarioAgregado) {

		// With validation on, an unanswered optional question passes and an unanswered required
		// one fails; for example, required for the given comment type with siono "" returns false.
		if (this.pregunta.isValidar()) {

			if (!this.pregunta.isObligatorio(tipoComentarioAgregado)
					&& siono.isEmpty()) {
				return true;
			}

			return !siono.isEmpty();
		}

		return true;
	}

	@Override
	public boolean isNotEmpty() {

		// Uses the plain isObligatorio with no comment type, so it can differ from
		// isValido(TipoComentario).
		return !siono.isEmpty() || !pregunta.isObligatorio();

	}

	@Override
	public void setErroneo() {
		imgError.setVisibility(View.VISIBLE);

	}

	@Override
	public void setNormal() {
		imgError.setVisibility(View.INVISIBLE);
	}

	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta() {
		return this.pregunta;
	}

	class CambiarSioNoOnClickListener implements View.OnClickListener {
		private String aceptoValue;
		private int tipoIconos;

		public CambiarSioNoOnClickListener(String aceptoValue, int tipoIconos) {
			this.aceptoValue = aceptoValue;
			this.tipoIconos = tipoIconos;
		}

		@Override
		public void onClick(View v) {

			// The answer is stored before setNormal, so a click both records the choice and clears
			// any earlier error mark.
			siono = aceptoValue;
			setNormal();
			if (siono.equals(Constantes.btnSiAcepto)) {

				// Each switch has only a default branch, so every tipoIconos value shows the
				// selected yes image and resets no to unselected.
				switch (tipoIconos) {
					default: btnSi.setImageResource(R.drawable.si_check_true);
				}

				switch (tipoIconos) {
					default: btnNo.setImageResource(R.drawable.no_check_false);
				}

			} else if (siono.equals(Constantes.btnNoAcepto)) {
				switch (tipoIconos) {
					default: btnSi.setImageResource(R.drawable.si_check_false);
				}
				switch (tipoIconos) {
					default: btnNo.setImageResource(R.drawable.no_check_true);
				}
			}
		}
	}

}
