/*
 * Holds the app's shared constants plus a few mutable static values. The server address is read
 * once from a system property when the class loads, and the API, image and WebSocket addresses are
 * all built from it, so changing the property after first use has no effect.
 */
package com.lansator.queopAppSence;

import java.util.HashMap;
import java.util.Map;

public class Constantes {

	// The system property queop.servidor (host:port of the HTTPS API) points a run or a test at
	// another server; its WebSocket listens on the next port.
	public static final String SERVIDOR = System.getProperty("queop.servidor", "localhost:8443");
	public static final String urlServidor = "https://" + SERVIDOR + "/api";
	public static final String dirImgLayout = "https://" + SERVIDOR + "/img/layout/";
	public static final String dirImgBienvenida = "https://" + SERVIDOR + "/img/bienvenida/";
	public static final String WEB_SOCKET_PROTOCOL = "wss";
	/**
	 * The port is the text after the last colon, so "localhost:8443" gives 8443. The property must
	 * end in ":<port>": with no colon the whole string reaches parseInt, which throws while the
	 * class initializes.
	 */
	private static final int PUERTO = Integer.parseInt(SERVIDOR.substring(SERVIDOR.lastIndexOf(':') + 1));
	/**
	 * Keeps the host and its colon, then appends port + 1, so "localhost:8443" becomes
	 * "localhost:8444".
	 */
	public static final String WEB_SOCKET_DOMAIN = SERVIDOR.substring(0, SERVIDOR.lastIndexOf(':') + 1) + (PUERTO + 1);
	public static final String WEB_SOCKET_ENDPOINT = "ws";

	/**
	 * These three are plain mutable statics shared by the whole process and not final, so any
	 * class can overwrite them.
	 */
	public static String medio = "";
	public static Map<String, String> MAP_RA = new HashMap<String, String>();
	public static boolean MAP_RA_FULL = false;

	public static final String PREF_KIOSK_MODE = "pref_kiosk_mode";
	public static final String PREF_SUPER_FULLSCREEN = "pref_super_fullscreen";
	public static final boolean fullScreenEnabled = true;

	public static final String etiquetaWakeUp = "queop:despertar";
	public static final String fileIdentificador = "identificador.txt";
	public static final String fileLoginTemp = "login.json";
	public static final String fileHashTemp = "hash.json";
	/** Seconds. */
	public static final int timeoutConection = 15;

	public static final String btnSiAcepto = "si";
	public static final String btnNoAcepto = "no";
	public static final int opcionHombre = 1;
	public static final int opcionMujer = 2;

	/** The faces and yes/no answers, on the same 1..5 scale as the stars and the five faces. */
	public static final int opcionTriste = 1;
	public static final int opcionNormal = 3;
	public static final int opcionAlegre = 5;

	/**
	 * Values 1..4 of the four-face survey; PreguntaEncuesta4CarasAcidoAdapter maps 4 to the
	 * happiest face and 1 to the saddest.
	 */
	public static final int opcion4carasAcido_1 = 1;
	public static final int opcion4carasAcido_2 = 2;
	public static final int opcion4carasAcido_3 = 3;
	public static final int opcion4carasAcido_4 = 4;

	/**
	 * Comment types; TipoComentario.fromInt maps the same numbers 1..3 to its enum values.
	 */
	public static final int opcionFelicitacion = 1;
	public static final int opcionSugerencia = 2;
	public static final int opcionReclamo = 3;

	public static final int idInstanciaConsalud = 1001;
	public static final int idInstanciaLaFete = 1002;
	public static final int idInstanciaCassis = 1003;

	public static final int idPreguntaTextoPromociones = 9001;
	public static final int idPreguntaIconosPromociones = 9002;
}
