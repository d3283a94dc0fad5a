package com.lansator.queopAppSence;

import java.util.HashMap;
import java.util.Map;

public class Constantes {

	// The system property queop.host points a run or a test at another server.
	public static final String HOST = System.getProperty("queop.host", "localhost");
	public static final String urlServidor = "https://" + HOST + ":8443/api";
	public static final String dirImgLayout = "https://" + HOST + ":8443/img/layout/";
	public static final String dirImgBienvenida = "https://" + HOST + ":8443/img/bienvenida/";
	public static final String WEB_SOCKET_PROTOCOL = "wss";
	public static final String WEB_SOCKET_DOMAIN = HOST + ":8444";
	public static final String WEB_SOCKET_ENDPOINT = "ws";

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

	public static final int opcionTriste = 1;
	public static final int opcionNormal = 2;
	public static final int opcionAlegre = 3;

	public static final int opcion4carasAcido_1 = 1;
	public static final int opcion4carasAcido_2 = 2;
	public static final int opcion4carasAcido_3 = 3;
	public static final int opcion4carasAcido_4 = 4;

	public static final int opcionFelicitacion = 1;
	public static final int opcionSugerencia = 2;
	public static final int opcionReclamo = 3;

	public static final int idInstanciaConsalud = 1001;
	public static final int idInstanciaLaFete = 1002;
	public static final int idInstanciaCassis = 1003;

	public static final int idPreguntaTextoPromociones = 9001;
	public static final int idPreguntaIconosPromociones = 9002;
}
