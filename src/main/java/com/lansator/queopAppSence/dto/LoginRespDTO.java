/*
 * Reply of LoginJSON.login, filled by Gson from members with the field names. Absent numbers read
 * as 0 and absent strings as null.
 */
package com.lansator.queopAppSence.dto;

public class LoginRespDTO {

	private int idInstancia;
	private String sucursal;
	private int idSucursal;
	private int tipoListado;
	/**
	 * The screen-saver key and protectorPantallaActivo have getters only. protectorPantallaActivo
	 * is an int, so the JSON must carry a number for it.
	 */
	private String claveProtectorPantalla;
	private int protectorPantallaActivo;

	public int getIdInstancia() {
		return idInstancia;
	}

	public void setIdInstancia(int idInstancia) {
		this.idInstancia = idInstancia;
	}

	public String getSucursal() {
		return sucursal;
	}

	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}

	public int getIdSucursal() {
		return idSucursal;
	}

	public void setIdSucursal(int idSucursal) {
		this.idSucursal = idSucursal;
	}

	public int getTipoListado() {
		return tipoListado;
	}

	public void setTipoListado(int tipoListado) {
		this.tipoListado = tipoListado;
	}

	public String getClaveProtectorPantalla() {
		return claveProtectorPantalla;
	}

	public int getProtectorPantallaActivo() {
		return protectorPantallaActivo;
	}
}
