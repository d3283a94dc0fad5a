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

	public void setHtml(String html) {
		this.html = html;
	}

	public int getTipoPregunta() {
		return tipoPregunta;
	}

	public void setTipoPregunta(int tipoPregunta) {
		this.tipoPregunta = tipoPregunta;
	}

	public int getLargoMaximo() {
		return largoMaximo;
	}

	public void setLargoMaximo(int largoMaximo) {
		this.largoMaximo = largoMaximo;
	}

	public int getLargoMinimo() {
		return largoMinimo;
	}

	public void setLargoMinimo(int largoMinimo) {
		this.largoMinimo = largoMinimo;
	}

	public boolean isValidar() {
		return validar;
	}

	public void setValidar(boolean validar) {
		this.validar = validar;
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

	public void setCampoInicial(boolean campoInicial) {
		this.campoInicial = campoInicial;
	}

	public boolean isObligatorioFelicitacion() {
		return obligatorioFelicitacion;
	}

	public void setObligatorioFelicitacion(boolean obligatorioFelicitacion) {
		this.obligatorioFelicitacion = obligatorioFelicitacion;
	}

	public boolean isObligatorioSugerencia() {
		return obligatorioSugerencia;
	}

	public void setObligatorioSugerencia(boolean obligatorioSugerencia) {
		this.obligatorioSugerencia = obligatorioSugerencia;
	}

	public boolean isObligatorioReclamo() {
		return obligatorioReclamo;
	}

	public void setObligatorioReclamo(boolean obligatorioReclamo) {
		this.obligatorioReclamo = obligatorioReclamo;
	}

	public boolean isObligatorioDetNps() {
		return obligatorioDetNps;
	}

	public void setObligatorioDetNps(boolean obligatorioDetNps) {
		this.obligatorioDetNps = obligatorioDetNps;
	}

	public boolean isObligatorioNeuNps() {
		return obligatorioNeuNps;
	}

	public void setObligatorioNeuNps(boolean obligatorioNeuNps) {
		this.obligatorioNeuNps = obligatorioNeuNps;
	}

	public boolean isObligatorioProNps() {
		return obligatorioProNps;
	}

	public void setObligatorioProNps(boolean obligatorioProNps) {
		this.obligatorioProNps = obligatorioProNps;
	}

	public String[] getOpciones() {
		return opciones;
	}

	public void setOpciones(String[] opciones) {
		this.opciones = opciones;
	}

	/**
	 * Whether the field is mandatory for the given comment type: the flag of that type, or
	 * isObligatorio() for Ninguno.
	 */
	public boolean isObligatorio(TipoComentario tipo) {
		switch (tipo) {
			case Felicitacion:
				return obligatorioFelicitacion;
			case Sugerencia:
				return obligatorioSugerencia;
			case Reclamo:
				return obligatorioReclamo;
			default:
				return isObligatorio();
		}
	}
}
