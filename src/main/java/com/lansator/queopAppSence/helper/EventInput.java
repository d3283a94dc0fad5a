package com.lansator.queopAppSence.helper;

import android.hardware.input.InputManager;
import android.view.InputEvent;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * Inyecta toques por el método oculto InputManager.injectInputEvent. Necesita el permiso
 * INJECT_EVENTS (app de sistema); si no, la llamada falla y el llamador lo captura.
 */
public class EventInput {
	private static final int MODO_ASINCRONO = 0; // INJECT_INPUT_EVENT_MODE_ASYNC

	private final Object inputManager;
	private final Method injectInputEvent;

	public EventInput() throws ReflectiveOperationException {
		inputManager = InputManager.class.getMethod("getInstance").invoke(null);
		injectInputEvent = InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class);
	}

	public void injectMotionEvent(int inputSource, int action, long when, float x, float y, float pressure)
			throws ReflectiveOperationException {
		MotionEvent evento = MotionEvent.obtain(when, when, action, x, y, pressure, 1.0f, 0, 1.0f, 1.0f, 0, 0);
		evento.setSource(inputSource);
		try {
			injectInputEvent.invoke(inputManager, evento, MODO_ASINCRONO);
		} finally {
			evento.recycle();
		}
	}
}
