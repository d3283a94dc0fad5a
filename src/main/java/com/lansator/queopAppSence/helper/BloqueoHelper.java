package com.lansator.queopAppSence.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.lansator.queopAppSence.view.CustomViewGroup;

/**
 * Pone una vista que se come los toques sobre la barra de estado, para que no se pueda
 * desplegar, y la quita cuando la actividad deja de verse.
 */
public class BloqueoHelper {
	private WindowManager windowManager;
	private CustomViewGroup vista;

	public void bloqueaScroll(WindowManager windowManager, Context context, Resources resources, Activity actividad) {
		this.windowManager = windowManager;
		ScreenHelper.recordarActividad(actividad);

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		params.gravity = Gravity.TOP;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = altoBarraEstado(resources);
		params.format = PixelFormat.TRANSLUCENT;

		CustomViewGroup nueva = new CustomViewGroup(context, "barra de estado", actividad);
		try {
			windowManager.addView(nueva, params);
			vista = nueva;
		} catch (WindowManager.BadTokenException e) {
			// Sin el permiso de superposición el sistema rechaza la ventana; la barra queda libre.
			Log.w("BloqueoHelper", "No se pudo bloquear la barra de estado: " + e.getMessage());
		}
	}

	public void desbloqueaScroll() {
		if (vista != null) {
			windowManager.removeView(vista);
			vista = null;
		}
	}

	private int altoBarraEstado(Resources resources) {
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		if (id > 0) {
			return resources.getDimensionPixelSize(id);
		}
		return (int) (25 * resources.getDisplayMetrics().density);
	}
}
