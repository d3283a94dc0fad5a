/*
 * Closed question of a survey, an element of EncuestaDTO.preguntasEncuesta that Gson fills from
 * members of the same names.
 */
package com.lansator.queopAppSence.dto;

public class PreguntaEncuestaDTO {

	private int idPregunta;
	private String pregunta;
	private int orden;
	private boolean fija;
	/**
	 * An int rather than a boolean, so the JSON must carry a number.
	 */
	private int noAplica;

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

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public boolean isFija() {
		return fija;
	}

	public int getNoAplica() {
		return noAplica;
	}
}
