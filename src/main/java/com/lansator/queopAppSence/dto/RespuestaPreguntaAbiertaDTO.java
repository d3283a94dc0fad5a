package com.lansator.queopAppSence.dto;

public class RespuestaPreguntaAbiertaDTO {

	private int idPregunta;
	private String respuesta;

	public int getIdPregunta() {
		return idPregunta;
	}

	public void setIdPregunta(int idPregunta) {
		this.idPregunta = idPregunta;
	}

	public String getRespuesta() {
		return respuesta;
	}

	public void setRespuesta(String respuesta) {
		this.respuesta = respuesta;
	}

	/** Two answers are equal when they answer the same question (idPregunta), whatever the value. */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof RespuestaPreguntaAbiertaDTO)) return false;
		return idPregunta == ((RespuestaPreguntaAbiertaDTO) o).idPregunta;
	}

	@Override
	public int hashCode() {
		return idPregunta;
	}
}
