package com.lansator.queopAppSence;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import stub.servidor.ServidorStub;

/**
 * Plays Android's part for the tests and the start example: starts the activities the app asks
 * for, runs the main looper while background work finishes, and reads back what a screen shows.
 */
public class Anfitrion {

	private static final Map<Activity, ActivityController<? extends Activity>> controladores = new WeakHashMap<>();

	public static ServidorStub servidor() {
		return ServidorStub.iniciar();
	}

	/** The application of the last abrir(); Robolectric makes a new one for every test. */
	private static Session anterior;

	/** Starts the activity that Android would pick for this intent. */
	public static Activity abrir(Intent intent) throws ClassNotFoundException {
		// An earlier test's WebSocket lives on in its own threads and would take this test's
		// branch from the server: close it, as the end of that test's process would.
		Session actual = (Session) RuntimeEnvironment.getApplication();
		if (anterior != null && anterior != actual) {
			anterior.terminateWebSocketConnection();
		}
		anterior = actual;
		if (intent.getComponent() == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(intent, 0);
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(clase, intent).setup();
		controladores.put(controller.get(), controller);
		return controller.get();
	}

	/** The controller of an activity opened here, to take it through its lifecycle (pause, stop). */
	public static ActivityController<? extends Activity> controlador(Activity actividad) {
		return controladores.get(actividad);
	}

	/** Starts the next activity the app asked for, waiting up to the given time for it. */
	public static Activity siguiente(long milis) throws ClassNotFoundException {
		final Intent[] pedido = new Intent[1];
		esperar(() -> (pedido[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, milis);
		return abrir(pedido[0]);
	}

	/** Runs the main looper until the condition holds; fails after the given time. */
	public static void esperar(BooleanSupplier condicion, long milis) {
		long fin = System.currentTimeMillis() + milis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > fin) {
				// The failure carries what every thread was doing, so a CI failure can be read back.
				StringBuilder hilos = new StringBuilder("No ocurrió en " + milis + " ms");
				for (Map.Entry<Thread, StackTraceElement[]> hilo : Thread.getAllStackTraces().entrySet()) {
					hilos.append("\nHILO ").append(hilo.getKey().getName()).append(' ').append(java.util.Arrays.toString(hilo.getValue()));
				}
				throw new AssertionError(hilos);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The texts of the visible TextViews (buttons included), in screen order. */
	public static List<String> textos(Activity actividad) {
		List<String> textos = new ArrayList<String>();
		juntar(actividad.getWindow().getDecorView(), textos);
		return textos;
	}

	private static void juntar(View vista, List<String> textos) {
		if (vista.getVisibility() != View.VISIBLE) {
			return;
		}
		if (vista instanceof TextView && ((TextView) vista).getText().length() > 0) {
			textos.add(((TextView) vista).getText().toString());
		}
		if (vista instanceof ViewGroup) {
			ViewGroup grupo = (ViewGroup) vista;
			for (int i = 0; i < grupo.getChildCount(); i++) {
				juntar(grupo.getChildAt(i), textos);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void captura(Activity actividad, File archivo) throws Exception {
		View raiz = actividad.getWindow().getDecorView();
		Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
		raiz.draw(new android.graphics.Canvas(imagen));
		try (FileOutputStream salida = new FileOutputStream(archivo)) {
			imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
		}
	}
}
