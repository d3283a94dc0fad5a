/*
 * Collapses the notification panel by finding StatusBarManager through reflection and calling its
 * collapse method on the "statusbar" system service. Any failure, such as a missing class or
 * method or a denied call, is logged as a warning and never thrown.
 */
package com.lansator.queopAppSence.view;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Recoge el panel de notificaciones por reflexión sobre el servicio "statusbar".
 */
public class BlockStatusBar {
	private final Context context;

	public BlockStatusBar(Context context, boolean pausada) {
		this.context = context;
	}

	public void collapseNow() {
		try {
			Object statusBar = context.getSystemService("statusbar");
			Class<?> clase = Class.forName("android.app.StatusBarManager");
			// API 17 (JELLY_BEAN_MR1) and later name the method collapsePanels; older releases
			// call it collapse, so the chosen name must match the running platform or getMethod
			// throws.
			Method recoger = clase.getMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "collapsePanels" : "collapse");
			recoger.invoke(statusBar);
		} catch (Exception e) {
			Log.w("BlockStatusBar", "No se pudo recoger la barra de estado: " + e);
		}
	}
}
