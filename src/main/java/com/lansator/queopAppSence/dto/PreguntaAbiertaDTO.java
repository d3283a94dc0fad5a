/*
 * Open question of a survey, an element of EncuestaDTO.preguntasAbiertas that Gson fills from
 * members of the same names. Besides its text, length limits and options, it carries several
 * required flags. isObligatorio(TipoComentario) chooses among those flags by comment type.
 */
package com.lansator.queopAppSence.dto;

import com.lansator.queopAppSence.TipoComentario;

public class PreguntaAbiertaDTO {

	private int idPregunta;
	private String pregunta;
	private String html;
	private int tipoPregunta;
	private int largoMaximo;
	private int largoMinimo;
	private boolean validar;
	private boolean obligatorio;
	private boolean campoInicial;
	private boolean obligatorioFelicitacion;
	private boolean obligatorioSugerencia;
	private boolean obligatorioReclamo;
	private boolean obligatorioDetNps;
	private boolean obligatorioNeuNps;
	private boolean obligatorioProNps;
	/**
	 * No initializer, so this is null when the reply has no opciones.
	 */
	private String[] opciones;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getPregunta() {
		return pregunta;
	}

	public void setPregunta(String pregunta) {
		this.pregunta = pregunta;
	}

	public String getHtml() {
		return html;
	}

	public int getTipoPregunta() {
		return tipoPregunta;
	}

	public int getLargoMaximo() {
		return largoMaximo;
	}

	public int getLargoMinimo() {
		return largoMinimo;
	}

	public boolean isValidar() {
		return validar;
	}

	public boolean isObligatorio() {
		return obligatorio;
	}

	public void setObligatorio(boolean obligatorio) {
		this.obligatorio = obligatorio;
	}

	public boolean isCampoInicial() {
		return campoInicial;
	}

	public boolean isObligatorioFelicitacion() {
		return obligatorioFelicitacion;
	}

	public boolean isObligatorioSugerencia() {
		return obligatorioSugerencia;
	}

	public boolean isObligatorioReclamo() {
		return obligatorioReclamo;
	}

	public boolean isObligatorioDetNps() {
		return obligatorioDetNps;
	}

	public boolean isObligatorioNeuNps() {
		return obligatorioNeuNps;
	}

	public boolean isObligatorioProNps() {
		return obligatorioProNps;
	}

	public String[] getOpciones() {
		return opciones;
	}

	/**
	 * Whether the field is mandatory for the given comment type: the flag of that type, or
	 * isObligatorio() for Ninguno.
	 */
	public boolean isObligatorio(TipoComentario tipo) {
		// tipo must not be null, because switching on a null enum throws NullPointerException.
		// Example: with obligatorioSugerencia false and obligatorio true, Sugerencia gives false
		// while Ninguno gives true.
		switch (tipo) {
			case Felicitacion:
				return obligatorioFelicitacion;
			case Sugerencia:
				return obligatorioSugerencia;
			case Reclamo:
				return obligatorioReclamo;
			default:
				// Goes through isObligatorio(), so setObligatorio also changes the answer for
				// every type not listed above.
				return isObligatorio();
		}
	}
}
