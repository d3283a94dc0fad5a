package com.lansator.queopAppSence.helper;

import android.util.Patterns;

/**
 * Validaciones de los campos abiertos (email y RUT).
 */
public class ValidadorUtil {

	public static boolean validarEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/**
	 * RUT con su dígito verificador al final, con o sin puntos y guion ("12.345.678-5", "12345678-5",
	 * "123456785"); la K puede ir en minúscula.
	 */
	public static boolean validarRut(String rut) {
		if (rut == null) return false;
		String limpio = limpiarRut(rut);
		if (limpio.length() < 2) return false;
		String cuerpo = limpio.substring(0, limpio.length() - 1);
		if (!cuerpo.matches("[0-9]+")) return false;
		return calcularDv(cuerpo).equals(getDvRut(limpio));
	}

	/**
	 * Dígito verificador de un RUT escrito con él (el último carácter, en mayúscula), tal como
	 * RutAdapter lo separa del cuerpo.
	 */
	public static String getDvRut(String rut) {
		String limpio = limpiarRut(rut);
		return limpio.substring(limpio.length() - 1);
	}

	/** Módulo 11: factores 2 a 7 desde la derecha; 11 da "0" y 10 da "K". */
	private static String calcularDv(String cuerpo) {
		int suma = 0;
		int factor = 2;
		for (int i = cuerpo.length() - 1; i >= 0; i--) {
			suma += (cuerpo.charAt(i) - '0') * factor;
			factor = (factor == 7) ? 2 : factor + 1;
		}
		int dv = 11 - (suma % 11);
		if (dv == 11) return "0";
		if (dv == 10) return "K";
		return String.valueOf(dv);
	}

	private static String limpiarRut(String rut) {
		return rut.trim().toUpperCase().replace(".", "").replace("-", "");
	}
}
