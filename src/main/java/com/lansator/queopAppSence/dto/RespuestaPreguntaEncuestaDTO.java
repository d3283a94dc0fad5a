package com.lansator.queopAppSence.dto;

public class RespuestaPreguntaEncuestaDTO {

	private int idPregunta;
	private int respuesta;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public int getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(int respuesta) {
		this.respuesta = respuesta;
	}

	/** Two answers are equal when they answer the same question (idPregunta), whatever the value. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof RespuestaPreguntaEncuestaDTO)) return false;
		return idPregunta == ((RespuestaPreguntaEncuestaDTO) o).idPregunta;
	}

	@Override
	public int hashCode() {
		return idPregunta;
	}
}
