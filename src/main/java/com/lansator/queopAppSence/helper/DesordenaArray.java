package com.lansator.queopAppSence.helper;

import com.lansator.queopAppSence.dto.PreguntaEncuestaDTO;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Orden al azar de las preguntas que no tienen posición fija.
 */
public class DesordenaArray {

	/** Desordena la lista en su lugar. */
	public static void go(ArrayList<PreguntaEncuestaDTO> lista) {
		Collections.shuffle(lista);
	}
}
