package com.lansator.queopAppSence.dto;

public class RespuestaDcDTO {

	private String valor;
	private String comentario;
	private int resp;
	private int respReal;

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public void setResp(int resp) {
		this.resp = resp;
	}

	public void setRespReal(int respReal) {
		this.respReal = respReal;
	}
}
