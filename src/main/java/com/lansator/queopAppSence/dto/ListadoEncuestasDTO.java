/*
 * One entry of the assigned-survey list that ListaEncuestasJSON parses with Gson; the field names
 * match the JSON member names.
 */
package com.lansator.queopAppSence.dto;

public class ListadoEncuestasDTO {

	private int idEncuesta;
	/**
	 * A hash string of the kind EncuestaJSON.getEncuesta sends to download the full survey.
	 */
	private String hash;
	private int idAsignacion;
	private int orden;
	private String nombre;

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
}
