package com.lansator.queopAppSence.dto;

public class VersionEncuestaDTO {

	private int idEncuesta;
	private int version;

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
