package com.lansator.queopAppSence.dto;

public class UsuarioDTO {

	private int idUsuario;
	private int idInstancia;
	private int idSucursal;
	private String sucursal;
	private int tipoListado;

	public int getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(int idUsuario) {
		this.idUsuario = idUsuario;
	}

	public int getIdInstancia() {
		return idInstancia;
	}

	public void setIdInstancia(int idInstancia) {
		this.idInstancia = idInstancia;
	}

	public int getIdSucursal() {
		return idSucursal;
	}

	public void setIdSucursal(int idSucursal) {
		this.idSucursal = idSucursal;
	}

	public String getSucursal() {
		return sucursal;
	}

	public void setSucursal(String sucursal) {
		this.sucursal = sucursal;
	}

	public int getTipoListado() {
		return tipoListado;
	}

	public void setTipoListado(int tipoListado) {
		this.tipoListado = tipoListado;
	}
}
