package com.lansator.queopAppSence.debug;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Hierarchy Viewer's ViewServer, a debug server that no registry serves and that
 * the app does not need to run. It opens no server and does nothing; it only has the three members
 * Encuesta calls.
 */
public class ViewServer {
	private static ViewServer instancia;

	public static synchronized ViewServer get(Context context) {
		if (instancia == null) {
			instancia = new ViewServer();
		}
		return instancia;
	}

	public void addWindow(Activity actividad) {
	}

	public void removeWindow(Activity actividad) {
	}

	public void setFocusedWindow(Activity actividad) {
	}
}
