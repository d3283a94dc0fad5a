package com.lansator.queopAppSence.debug;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in del ViewServer del Hierarchy Viewer: solo lleva la cuenta de las ventanas que recibe
 * y de la enfocada. No abre ningún servidor (no hay cliente del Hierarchy Viewer aquí), así que
 * no sirve nada, sea o no depurable la app.
 */
public class ViewServer {
	private static ViewServer instancia;

	private final Map<View, String> ventanas = new WeakHashMap<View, String>();
	private View ventanaEnfocada;

	public static synchronized ViewServer get(Context context) {
		if (instancia == null) {
			instancia = new ViewServer();
		}
		return instancia;
	}

	public void addWindow(Activity actividad) {
		ventanas.put(actividad.getWindow().getDecorView(), String.valueOf(actividad.getTitle()));
	}

	public void removeWindow(Activity actividad) {
		View vista = actividad.getWindow().getDecorView();
		ventanas.remove(vista);
		if (vista == ventanaEnfocada) {
			ventanaEnfocada = null;
		}
	}

	public void setFocusedWindow(Activity actividad) {
		ventanaEnfocada = actividad.getWindow().getDecorView();
	}
}
