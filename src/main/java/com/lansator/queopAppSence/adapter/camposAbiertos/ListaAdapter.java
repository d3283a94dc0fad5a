package com.lansator.queopAppSence.adapter.camposAbiertos;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.TipoComentario;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List of options (question type 4) in a Spinner. The first item is the placeholder
 * "Seleccione <question>", which getValue returns while nothing is chosen: Encuesta treats a value
 * starting with "Seleccione" as an empty list and blanks it when saving.
 */
public class ListaAdapter implements CamposAbiertosLayoutInterface{
	private Context context;
	private PreguntaAbiertaDTO pregunta;
	private Spinner lista;
	private ImageView imgError;
	private LinearLayout linearContenedor;
	private int cantidadDeFocos=1;
	public ListaAdapter(Context context,PreguntaAbiertaDTO pregunta, final AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.context=context;
		this.pregunta=pregunta;
		ArrayList<String> opciones = new ArrayList<String>();
		opciones.add("Seleccione " + pregunta.getPregunta());
		if(pregunta.getOpciones()!=null){
			opciones.addAll(Arrays.asList(pregunta.getOpciones()));
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.context, android.R.layout.simple_spinner_item, opciones);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		lista = new Spinner(this.context);
		LinearLayout.LayoutParams paramsLista =new LinearLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.BasicoCampoAbiertoWidth), LayoutParams.WRAP_CONTENT);
		paramsLista.weight=1;
		lista.setLayoutParams(paramsLista);
		lista.setAdapter(adapter);
		// Choosing an option clears the error mark, then the given listener is told.
		lista.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position>0){
					setNormal();
				}
				itemSelectedListener.onItemSelected(parent, view, position, id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				itemSelectedListener.onNothingSelected(parent);
			}
		});
		imgError = new ImageView(this.context);
		imgError.setImageResource(Resources.getSystem().getIdentifier("indicator_input_error", "drawable", "android"));
		imgError.setVisibility(View.INVISIBLE);
		linearContenedor = new LinearLayout(context);
		ViewGroup.LayoutParams params = new TableRow.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.anchoTablaCamposAbiertos), LayoutParams.WRAP_CONTENT);
		linearContenedor.setLayoutParams(params);
		linearContenedor.setOrientation(LinearLayout.HORIZONTAL);
		linearContenedor.addView(lista);
		linearContenedor.addView(imgError);
	}

	@Override
	public View getView() {
		return linearContenedor;
	}

	/**
	 * The text of the chosen item, or the placeholder while nothing is chosen.
	 */
	@Override
	public String getValue() {
		return String.valueOf(lista.getSelectedItem());
	}

	private boolean isSeleccionado() {
		return lista.getSelectedItemPosition()>0;
	}

	@Override
	public int getCountUsedFocus() {
		return cantidadDeFocos;
	}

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

	/**
	 * As SexoAdapter: the placeholder counts as empty, which passes only when validation is off or
	 * the field is not mandatory for this comment type.
	 */
	@Override
	public boolean isValido(TipoComentario comentario) {
		if(pregunta.isValidar()){
			if(pregunta.isObligatorio(comentario)==false && !isSeleccionado()){
				return true;
			}else{
				return isSeleccionado();
			}
		}else{
			return true;
		}
	}

	@Override
	public boolean isNotEmpty() {
		return (isSeleccionado() || pregunta.isObligatorio()==false);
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
		return pregunta;
	}

	@Override
	public void setFocusListener(OnFocusChangeListener listener) {
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

}
