/*
 * Checks that the screen-saver activity is started on each of its three timers. Robolectric's
 * main-looper clock is moved to just before a deadline, where no activity may have started yet,
 * and then just past it, where ProtectorPantalla must be next and the survey must be finishing.
 * The helpers find the shown view with an id by walking the window's view tree, tap it and then
 * let one second pass, and collect the comment-box buttons; RedireccionTest also uses
 * avanzarReloj, tocar and botonesBuzon. The abandonment test writes an identifier file before
 * opening the survey, so its partial upload can be picked out by the response's medio field.
 */
package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.activities.ProtectorPantalla;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen saver: inactivity (120 s), abandonment (60 s) and the farewell timeout (the survey's
 * timeoutReinicio, 90 s for demo104) open it. Robolectric's clock stands in for the minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtectorTest {

	/**
	 * Ends the application's web socket after every test so a connection opened by one test does
	 * not carry into the next.
	 */
	@After
	public void cerrarSocket() {
		((Session) RuntimeEnvironment.getApplication()).terminateWebSocketConnection();
	}

	/**
	 * idleFor runs every main-looper task scheduled inside that span, so timers the activity
	 * posted fire as if that many seconds had really passed.
	 */
	static void avanzarReloj(int segundos) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(segundos));
	}

	/** The view with that id that is on screen now. */
	static View enPantalla(Activity actividad, int id) {
		// Matches are gathered depth-first in tree order, so the first one shown wins.
		List<View> vistas = new ArrayList<View>();
		juntar(actividad.getWindow().getDecorView(), id, vistas);
		// If no shown view has the id, get(0) throws IndexOutOfBoundsException and the test fails
		// there.
		return vistas.get(0);
	}

	private static void juntar(View vista, int id, List<View> vistas) {
		// isShown is false when the view or any ancestor is hidden, so hidden views that reuse the
		// id are skipped.
		if (vista.getId() == id && vista.isShown())
			vistas.add(vista);
		// The search goes on into a view's children even when the view itself matched.
		if (vista instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
				juntar(((ViewGroup) vista).getChildAt(i), id, vistas);
	}

	/** Taps the view on screen and lets its 500 ms slide finish. */
	static void tocar(Activity actividad, int id) {
		enPantalla(actividad, id).performClick();
		// One second is more than the 500 ms slide, so the next screen is in place when the call
		// returns.
		avanzarReloj(1);
	}

	/** The comment-box buttons of demo104: compliment, suggestion, complaint, skip. */
	static List<ImageButton> botonesBuzon(Activity encuesta) {
		// The comment-box buttons are siblings of the prompt text; only ImageButton children are
		// kept, in child order, so index 3 is the fourth ImageButton.
		ViewGroup buzon = (ViewGroup) enPantalla(encuesta, R.id.txtConsultaComentario).getParent();
		List<ImageButton> botones = new ArrayList<ImageButton>();
		for (int i = 0; i < buzon.getChildCount(); i++)
			if (buzon.getChildAt(i) instanceof ImageButton)
				botones.add((ImageButton) buzon.getChildAt(i));
		return botones;
	}

	/** The responses the stand-in holds from a tablet with this medio. */
	private static List<JsonObject> respuestas(String medio) {
		List<JsonObject> suyas = new ArrayList<JsonObject>();
		for (JsonObject r : Anfitrion.servidor().getRespuestas())
			if (medio.equals(r.get("medio").getAsString()))
				suyas.add(r);
		return suyas;
	}

	private static void sinProtector() {
		// getNextStartedActivity removes the intent it returns, so null means no activity has been
		// started since the queue was last read.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static Activity protector(Encuesta encuesta) throws Exception {
		Activity protector = Anfitrion.siguiente(1000);
		assertTrue(protector instanceof ProtectorPantalla);
		// The survey must close itself when it hands over to the screen saver.
		assertTrue(encuesta.isFinishing());
		return protector;
	}

	@Test
	public void inactividadAbreElProtector() throws Exception {
		Encuesta encuesta = MenuTest.abrirEncuesta("Encuesta rápida");
		// 119 s is one second short of the 120 s inactivity limit; the 2 s that follow reach 121
		// s.
		avanzarReloj(119);
		sinProtector();
		avanzarReloj(2);
		protector(encuesta);
	}

	@Test
	public void abandonoGuardaLoRespondidoYAbreElProtector() throws Exception {
		// The identifier written here is the value respuestas() later matches against each
		// uploaded response's medio.
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), Constantes.fileIdentificador))) {
			w.write("protector-abandono\n");
		}
		Encuesta encuesta = MenuTest.abrirEncuesta("Encuesta rápida");
		tocar(encuesta, R.id.caritaAlegre);
		// tocar already let 1 s pass, so this reaches 59 s since the tap, and the next 2 s reach
		// 61 s, past the 60 s abandonment limit.
		avanzarReloj(58);
		sinProtector();
		avanzarReloj(2);
		protector(encuesta);
		// Exactly one response with this medio must arrive, and it holds only the single question
		// answered before leaving.
		Anfitrion.esperar(() -> respuestas("protector-abandono").size() == 1, 20000);
		assertEquals(1, respuestas("protector-abandono").get(0).getAsJsonArray("rPreguntasEncuestas").size());
	}

	@Test
	public void despedidaAbreElProtectorTrasSuTiempo() throws Exception {
		Encuesta encuesta = MenuTest.abrirEncuesta("Encuesta rápida");
		tocar(encuesta, R.id.caritaAlegre);
		tocar(encuesta, R.id.caritaTriste);
		// Index 3 is the fourth button, skip, which leads straight to the farewell.
		botonesBuzon(encuesta).get(3).performClick();
		assertTrue(enPantalla(encuesta, R.id.despedidaTxt).isShown());
		// The abandonment timer of the last tap (60 s) no longer runs on the farewell.
		avanzarReloj(89);
		sinProtector();
		avanzarReloj(2);
		protector(encuesta);
	}
}
