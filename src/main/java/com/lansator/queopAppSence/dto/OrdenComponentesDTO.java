/*
 * Element of EncuestaDTO.ordenComponentes; its JSON member is id_componente, underscore included.
 */
package com.lansator.queopAppSence.dto;

public class OrdenComponentesDTO {

	private int id_componente;

	public int getId_componente() {
		return id_componente;
	}
}
