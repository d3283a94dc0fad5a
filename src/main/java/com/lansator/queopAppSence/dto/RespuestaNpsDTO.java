package com.lansator.queopAppSence.dto;

/**
 * NPS answer. valor starts at -1 (not scored), since a value >= 0 counts as a score; an
 * instance that only holds a comment keeps -1.
 */
public class RespuestaNpsDTO {

	private int valor = -1;
	private String comentario;

	public int getValor() {
		return valor;
	}

	public void setValor(int valor) {
		this.valor = valor;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}
}
