/*
 * Saves and removes two JSON files in the app's files directory: the session's login object and
 * the current survey hash. The file names come from Constantes, and write errors are only printed.
 */
package com.lansator.queopAppSence.controller;

import android.content.Context;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.Session;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class LoginController {

	public static void guardarDatosLogin(Context context){
		Session session = ((Session) context.getApplicationContext());
		Gson gson = new Gson();
		// Gson writes a null login as the text null.
		String loginString = gson.toJson(session.getLogin());
		File f = context.getFilesDir();
		File dataLogin = new File(f, Constantes.fileLoginTemp);
		// FileWriter replaces any previous contents of the file.
		try (FileWriter writerLogin = new FileWriter(dataLogin)){
			writerLogin.write(loginString);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteLogin(Context context){
		File f = context.getFilesDir();
		File dataLogin = new File(f, Constantes.fileLoginTemp);
		// The delete result is ignored, so a missing file is not an error.
		dataLogin.delete();
	}
	
	public static void guardarEncuestaActual(Context context){
		Session session = ((Session) context.getApplicationContext());
		Gson gson = new Gson();
		String hashEncuesta = session.getHashActual();
		// The hash is stored as a quoted JSON string, so abc is written as "abc".
		String hashEncuestaString = gson.toJson(hashEncuesta);
		File f = context.getFilesDir();
		File dataHash = new File(f, Constantes.fileHashTemp);
		try (FileWriter writerHash = new FileWriter(dataHash)){
			writerHash.write(hashEncuestaString);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void deleteEncuestaActual(Context context){
		File f = context.getFilesDir();
		File dataHash = new File(f, Constantes.fileHashTemp);
		dataHash.delete();
	}
}
