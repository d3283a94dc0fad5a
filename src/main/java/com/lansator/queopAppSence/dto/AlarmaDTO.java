/*
 * Payload that AlarmaEncuestaJSON.alarmaEncuesta serializes with Gson into the members
 * idAsignacion and iqRespuesta.
 */
package com.lansator.queopAppSence.dto;

public class AlarmaDTO {

	private int idAsignacion;
	private double iqRespuesta;

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	public void setIqRespuesta(double iqRespuesta) {
		this.iqRespuesta = iqRespuesta;
	}
}
