package com.lansator.queopAppSence.helper;

import android.content.Context;

import com.lansator.queopAppSence.Constantes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class Medio {

	/** Identificador del dispositivo: el texto (sin espacios a los lados) de filesDir/fileIdentificador, "" si no existe. */
	public static String getMedio(Context context) {
		File file = new File(context.getFilesDir(), Constantes.fileIdentificador);
		if (!file.exists())
			return "";
		StringBuilder contenido = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"))) {
			String linea;
			while ((linea = br.readLine()) != null) {
				contenido.append(linea).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return contenido.toString().trim();
	}
}
