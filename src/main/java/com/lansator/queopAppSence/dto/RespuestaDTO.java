/*
 * Collects one completed survey response: identifiers, location, comment, terms flag, signature,
 * the answers to closed and open questions, and optional DC and NPS answers. The constructor
 * creates the answer lists empty and the getters hand them out live, so callers add answers
 * straight into them. The three getIQ variants count positive and negative answers on different
 * scales. All three share indice, which turns the counts into a percentage of all recorded
 * answers.
 */
package com.lansator.queopAppSence.dto;

import com.lansator.queopAppSence.Constantes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RespuestaDTO {

	private int idEncuesta;
	private int idAsignacion;
	private String medio;
	private Calendar fechaRespuesta;
	private int idInstancia;
	private double latitud;
	private double longitud;
	private int tipoComentario;
	private int categoriaComentario;
	private String comentario;
	private int terminos;
	private String firmaBase64;
	private List<RespuestaPreguntaAbiertaDTO> rPreguntasAbiertas;
	private List<RespuestaPreguntaEncuestaDTO> rPreguntasEncuestas;
	private RespuestaDcDTO respuestaDc;
	private RespuestaNpsDTO respuestaNps;

	/** Starts with both answer lists empty; respuestaDc and respuestaNps stay null until answered. */
	public RespuestaDTO() {
		// The lists exist from construction and have no setters, so getIQ and the list getters can
		// iterate them without null checks.
		rPreguntasAbiertas = new ArrayList<RespuestaPreguntaAbiertaDTO>();
		rPreguntasEncuestas = new ArrayList<RespuestaPreguntaEncuestaDTO>();
	}

	public int getIdEncuesta() {
		return idEncuesta;
	}

	public void setIdEncuesta(int idEncuesta) {
		this.idEncuesta = idEncuesta;
	}

	public int getIdAsignacion() {
		return idAsignacion;
	}

	public void setIdAsignacion(int idAsignacion) {
		this.idAsignacion = idAsignacion;
	}

	public String getMedio() {
		return medio;
	}

	public void setMedio(String medio) {
		this.medio = medio;
	}

	public void setFechaRespuesta(Calendar fechaRespuesta) {
		this.fechaRespuesta = fechaRespuesta;
	}

	public int getIdInstancia() {
		return idInstancia;
	}

	public void setIdInstancia(int idInstancia) {
		this.idInstancia = idInstancia;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public int getTipoComentario() {
		return tipoComentario;
	}

	public void setTipoComentario(int tipoComentario) {
		this.tipoComentario = tipoComentario;
	}

	public int getCategoriaComentario() {
		return categoriaComentario;
	}

	public void setCategoriaComentario(int categoriaComentario) {
		this.categoriaComentario = categoriaComentario;
	}

	public String getComentario() {
		return comentario;
	}

	public void setComentario(String comentario) {
		this.comentario = comentario;
	}

	public int getTerminos() {
		return terminos;
	}

	public void setTerminos(int terminos) {
		this.terminos = terminos;
	}

	public void setFirmaBase64(String firmaBase64) {
		this.firmaBase64 = firmaBase64;
	}

	public List<RespuestaPreguntaAbiertaDTO> getrPreguntasAbiertas() {
		return rPreguntasAbiertas;
	}

	/**
	 * Returns the live list, not a copy; answers added through it are the ones the getIQ methods
	 * count.
	 */
	public List<RespuestaPreguntaEncuestaDTO> getrPreguntasEncuestas() {
		return rPreguntasEncuestas;
	}

	public RespuestaDcDTO getRespuestaDc() {
		return respuestaDc;
	}

	public void setRespuestaDc(RespuestaDcDTO respuestaDc) {
		this.respuestaDc = respuestaDc;
	}

	public RespuestaNpsDTO getRespuestaNps() {
		return respuestaNps;
	}

	public void setRespuestaNps(RespuestaNpsDTO respuestaNps) {
		this.respuestaNps = respuestaNps;
	}

	/**
	 * Net satisfaction index of the answers on the 1..5 scale (faces, yes/no, stars, five faces):
	 * (answers 4-5 - answers 1-2) * 100 / recorded answers; 3 (opcionNormal) and "no aplica" (-1)
	 * count as neither. 0 when there are no answers.
	 */
	public double getIQ() {
		int positivas = 0;
		int negativas = 0;
		for (RespuestaPreguntaEncuestaDTO r : rPreguntasEncuestas) {
			// Example: answers 5, 4, 3, 2 and -1 give 2 positives and 1 negative over 5 answers,
			// so (2 - 1) * 100.0 / 5 = 20.0. Any value of 4 or more counts as positive.
			if (r.getRespuesta() >= 4) positivas++;
			else if (r.getRespuesta() >= 1 && r.getRespuesta() <= 2) negativas++;
		}
		return indice(positivas, negativas);
	}

	/**
	 * Net satisfaction index of the seven-face answers: (answers 6-7 - answers 1-4) * 100 / recorded
	 * answers; 5 counts as neutral. 0 when there are no answers.
	 */
	public double getIQ7Caritas() {
		int positivas = 0;
		int negativas = 0;
		for (RespuestaPreguntaEncuestaDTO r : rPreguntasEncuestas) {
			// Example: answers 7, 6, 5 and 3 give 2 positives and 1 negative over 4 answers, so
			// the result is 25.0. Values below 1, such as -1, count as neither.
			if (r.getRespuesta() >= 6 && r.getRespuesta() <= 7) positivas++;
			else if (r.getRespuesta() >= 1 && r.getRespuesta() <= 4) negativas++;
		}
		return indice(positivas, negativas);
	}

	/**
	 * Net satisfaction index of the four acid-face answers: (answers opcion4carasAcido_3 or _4 -
	 * answers _1 or _2) * 100 / recorded answers. 0 when there are no answers.
	 */
	public double getIQ4CaritasAcido() {
		int positivas = 0;
		int negativas = 0;
		for (RespuestaPreguntaEncuestaDTO r : rPreguntasEncuestas) {
			int v = r.getRespuesta();
			// Only equality with the four constants counts. Example: two answers of _3 or _4 and
			// three of _1 or _2, out of five answers, give (2 - 3) * 100.0 / 5 = -20.0.
			if (v == Constantes.opcion4carasAcido_3 || v == Constantes.opcion4carasAcido_4) positivas++;
			else if (v == Constantes.opcion4carasAcido_1 || v == Constantes.opcion4carasAcido_2) negativas++;
		}
		return indice(positivas, negativas);
	}

	private double indice(int positivas, int negativas) {
		// Without this check an empty list would divide 0 by 0 and return NaN.
		if (rPreguntasEncuestas.isEmpty()) return 0;
		// 100.0 forces floating-point division: 1 positive among 3 answers gives 33.33..., not the
		// 33 that integer arithmetic would give. Positives and negatives together never exceed the
		// list size, so the result stays between -100 and 100.
		return (positivas - negativas) * 100.0 / rPreguntasEncuestas.size();
	}
}
