/*
 * Builds a two-icon gender selector, male and female ImageViews plus an error indicator, and
 * exposes it through CamposAbiertosLayoutInterface like the text fields. A tap on an icon stores
 * its Constantes option in sexo and swaps both images to show which one is selected. getValue and
 * the validation methods read only that int. The icon set (1 or 2) comes from the current
 * EncuestaDTO held by the Session application object, so that survey must already be set when the
 * adapter is built. The views take no keyboard focus, so the focus methods return fixed values.
 */
package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class SexoAdapter  implements CamposAbiertosLayoutInterface{
	private Context context;
	/**
	 * 0 means nothing is selected yet; a tap sets Constantes.opcionHombre or
	 * Constantes.opcionMujer.
	 */
	private int sexo=0;
	private PreguntaAbiertaDTO pregunta;
	private ImageView hombre;
	private ImageView mujer;
	private ImageView imgError;
	private LinearLayout linearContenedor;
	private int cantidadDeFocos=1;
	public SexoAdapter(Context context,PreguntaAbiertaDTO pregunta) {
		this.context=context;
		this.pregunta=pregunta;
		hombre = new ImageView(this.context);
		mujer = new ImageView(this.context);	
		imgError = new ImageView(this.context);
		// One params object is shared by both icons, so they get equal weight and the same width.
		LinearLayout.LayoutParams paramsSexoSelect =new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth), LayoutParams.WRAP_CONTENT);
		paramsSexoSelect.weight=1;
		hombre.setLayoutParams(paramsSexoSelect);
		mujer.setLayoutParams(paramsSexoSelect);
		// Casting the application context to Session fails unless the app runs with that
		// Application class.
		EncuestaDTO encuesta=((Session)context.getApplicationContext()).getEncuestaActual();//Obtener el tipo de iconos
		// Icon types other than 1 or 2 leave both images without a drawable, and taps then change
		// sexo without changing any picture.
		if(encuesta.getTipoIconos()==1){
			hombre.setImageResource(R.drawable.hombre);
			mujer.setImageResource(R.drawable.mujer);
		}else if(encuesta.getTipoIconos()==2){
			hombre.setImageResource(R.drawable.hombre_v2);
			mujer.setImageResource(R.drawable.mujer_v2);
		}
		// The framework's input-error drawable is looked up by name at runtime, so the marker
		// looks like the error icon on EditTexts.
		imgError.setImageResource(Resources.getSystem().getIdentifier("indicator_input_error", "drawable", "android"));
		hombre.setOnClickListener(new CambiarSexoOnClickListener(Constantes.opcionHombre,encuesta.getTipoIconos()));
		mujer.setOnClickListener(new CambiarSexoOnClickListener(Constantes.opcionMujer,encuesta.getTipoIconos()));	
		// INVISIBLE rather than GONE keeps the icon's space, so showing the error does not shift
		// the two options.
		imgError.setVisibility(View.INVISIBLE);
		linearContenedor = new LinearLayout(context);
		ViewGroup.LayoutParams params = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.anchoTablaCamposAbiertos), LayoutParams.WRAP_CONTENT);
		linearContenedor.setLayoutParams(params);
		linearContenedor.setOrientation(LinearLayout.HORIZONTAL);
		linearContenedor.addView(hombre);
		linearContenedor.addView(mujer);
		linearContenedor.addView(imgError);

	}

	@Override
	public View getView() {
		return linearContenedor;
	}

	@Override
	public String getValue() {
		String cadResultado = String.valueOf(sexo);
		// Returns "" while nothing is selected, so it behaves like an empty text field for
		// callers.
		return (sexo==0)?"":cadResultado;
	}

	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}

	/**
	 * The ImageViews are not focusable, so focus cannot move here, and hasFocus always answers
	 * true.
	 */
	@Override
	public boolean cambiarFoco() {
		return false;
	}

	@Override
	public boolean hasFocus() {
		return true;
	}

	@Override
	public boolean isValido() {
		return isValido(TipoComentario.Ninguno);
	}

	@Override
	public boolean isValido(TipoComentario comentario) {
		if(pregunta.isValidar()){
			// With no selection the answer passes only if the question is optional for this
			// comment type; otherwise any selection (sexo > 0) is enough.
			if(pregunta.isObligatorio(comentario)==false && sexo==0){
				return true;
			}else{
				return sexo>0;
			}
		}else{
			return true;
		}
	}



	@Override
	public boolean isNotEmpty() {
		// Uses the mandatory flag without a comment type.
		return (sexo!=0 || pregunta.isObligatorio()==false);
	}

	@Override
	public void setErroneo() {
		// Errors are shown by revealing imgError, because ImageViews have no setError.
		imgError.setVisibility(View.VISIBLE);
	}

	@Override
	public void setNormal() {
		imgError.setVisibility(View.INVISIBLE);
	}

	@Override
	public PreguntaAbiertaDTO getPreguntaAbierta() {
		return pregunta;
	}

	/**
	 * Left empty: the focus listener is ignored, since the icons never take focus.
	 */
	@Override
	public void setFocusListener(OnFocusChangeListener listener) {
	}


	/**
	 * Each instance carries a fixed option and icon type, so one listener per ImageView is enough.
	 */
	class CambiarSexoOnClickListener implements View.OnClickListener{
		private int sexoValue;
		private int tipoIconos; 
		public CambiarSexoOnClickListener(int opcion,int tipoIconos){
			this.sexoValue=opcion;
			this.tipoIconos=tipoIconos;
		}

		@Override
		public void onClick(View arg0) {
			sexo=this.sexoValue;
			// Any selection hides the error marker before the images are swapped.
			setNormal();
			// Sets the chosen icon to its "_sel" drawable and resets the other to its plain
			// drawable, within the same icon set.
			if(sexo==Constantes.opcionHombre){
				if(tipoIconos==1){
				hombre.setImageResource(R.drawable.hombre_sel);
				mujer.setImageResource(R.drawable.mujer);	
				}else if(tipoIconos==2){
					hombre.setImageResource(R.drawable.hombre_sel_v2);
					mujer.setImageResource(R.drawable.mujer_v2);
				}
			}
			else if(sexo==Constantes.opcionMujer){
				if(tipoIconos==1){
				mujer.setImageResource(R.drawable.mujer_sel);
				hombre.setImageResource(R.drawable.hombre);
				}else if(tipoIconos==2){
					hombre.setImageResource(R.drawable.hombre_v2);
					mujer.setImageResource(R.drawable.mujer_sel_v2);
				}
			}
		}
	}



	@Override
	public boolean isFocusable() {
		return false;
	}

}
