/*
 * Plays a respondent on a landscape tablet, answering the seeded surveys through the real screens.
 * abrir writes the login file, fires a survey link and keeps the started activity in encuesta.
 * Every later lookup reads that field, so abrir must come first in each test and again for each
 * survey. tocar and escribir click or type into views found among those shown, and tocar then runs
 * the main looper long enough for the screen to change. respuestaSubida runs the clock past the
 * survey's restart timeout and returns the first response beyond a count taken before answering,
 * which the tests compare with exact JSON. The TIPOS table drives one loop over every question
 * type; other tests cover detractor alarms, storing while offline with a later retry, and
 * rejection of bad contact data.
 */
package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.activities.ProtectorPantalla;
import com.lansator.queopAppSence.dbo.EncuestaDBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.servidor.ServidorStub;

/**
 * A respondent answers the seeded surveys on the tablet: Encuesta opened from the survey link with
 * the stored credentials, buttons pressed and fields typed as a person would; the response is
 * stored, uploaded, and read back from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ResponderEncuestaTest {

	/**
	 * The survey activity started by the latest abrir call; each call replaces it.
	 */
	private Activity encuesta;

	/** Opens the survey as a link does, logging in with the stored credentials (pass = user + "123"). */
	private void abrir(String hash, String usuario) throws Exception {
		Anfitrion.servidor();
		// Screens asked for by the surveys opened before (their screen saver) are left behind.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		try (FileWriter login = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), Constantes.fileLoginTemp))) {
			// For usuario "demo" this writes {"user":"demo","pass":"demo123"}.
			login.write("{\"user\":\"" + usuario + "\",\"pass\":\"" + usuario + "123\"}");
		}
		// "origen=" has no value, so MAP_RA is not full and the contact screen stays.
		String datos = Base64.encodeToString("origen=".getBytes(), Base64.NO_WRAP);
		// The link's path is the survey hash, a hyphen and the Base64 data, for example demo101
		// followed by the encoded origen parameter.
		Anfitrion.abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("https://encuesta.queop.local/" + hash + "-" + datos)));
		encuesta = Anfitrion.siguiente(20000);
		// Lets 100 ms of the new activity's queued main-looper work run before the test looks at
		// its views.
		pasar(100);
	}

	private static void pasar(long milis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milis));
	}

	/**
	 * Depth-first search for the first shown view with the id; unlike ProtectorTest.enPantalla it
	 * returns null when none is found, and ver turns that into a readable failure.
	 */
	private static View buscar(View vista, int id) {
		if (vista.getId() == id && vista.isShown()) {
			return vista;
		}
		if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				View hallada = buscar(((ViewGroup) vista).getChildAt(i), id);
				if (hallada != null) {
					return hallada;
				}
			}
		}
		return null;
	}

	/** The view with this id on the screen in front. */
	private View ver(int id) {
		View vista = buscar(encuesta.getWindow().getDecorView(), id);
		// The failure message names the id's resource entry and lists the texts on screen, so a
		// wrong screen is visible in the test report.
		assertNotNull("No se ve " + encuesta.getResources().getResourceEntryName(id) + " en " + pantalla(), vista);
		return vista;
	}

	/** Presses and lets the screen change (vote delay 200 ms, slide 500 ms). */
	private void tocar(View vista) {
		vista.performClick();
		// 800 ms covers the 200 ms vote delay plus the 500 ms slide (700 ms) with 100 ms to spare.
		pasar(800);
	}

	private void tocar(int id) {
		tocar(ver(id));
	}

	private String pantalla() {
		// The texts are joined with " | ", the form the assertions compare against, for example
		// "¡Gracias por su opinión! | Menú".
		return String.join(" | ", Anfitrion.textos(encuesta));
	}

	/**
	 * Collects shown EditTexts in tree order, appending to the list passed in and returning that
	 * same list.
	 */
	private static List<EditText> campos(View vista, List<EditText> campos) {
		if (vista instanceof EditText && vista.isShown()) {
			campos.add((EditText) vista);
		} else if (vista instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
				campos(((ViewGroup) vista).getChildAt(i), campos);
			}
		}
		return campos;
	}

	/** Types the texts into the shown EditTexts of the view, in order. */
	private static void escribir(View vista, String... textos) {
		List<EditText> campos = campos(vista, new ArrayList<EditText>());
		for (int i = 0; i < textos.length; i++) {
			// More texts than fields throws IndexOutOfBoundsException; fewer texts leave the
			// remaining fields untouched.
			campos.get(i).setText(textos[i]);
		}
	}

	/** The n-th button of the comment box (idioma 0 builds them from the items, skip last). */
	private ImageButton buzon(int n) {
		// Same walk as ProtectorTest.botonesBuzon, but through ver, so a hidden comment box fails
		// with the screen's texts.
		ViewGroup botones = (ViewGroup) ver(R.id.txtConsultaComentario).getParent();
		List<View> lista = new ArrayList<View>();
		for (int i = 0; i < botones.getChildCount(); i++) {
			if (botones.getChildAt(i) instanceof ImageButton) {
				lista.add(botones.getChildAt(i));
			}
		}
		return (ImageButton) lista.get(n);
	}

	/** The field of the n-th row of the contact screen. */
	private View fila(int n) {
		// Each child of camposAbiertosLayout is one row whose first child is the field; for some
		// rows that field is itself a group that callers index into.
		return ((ViewGroup) ((ViewGroup) ver(R.id.camposAbiertosLayout)).getChildAt(n)).getChildAt(0);
	}

	/** Waits for the farewell timeout and returns the response the stand-in received. */
	private JsonObject respuestaSubida(int antes) {
		// Running past the restart timeout sends the stored response; without it the loop below
		// would wait for an upload that has not happened.
		pasar(encuestaTimeout());
		Anfitrion.esperar(() -> Anfitrion.servidor().getRespuestas().size() > antes, 20000);
		// get(antes) is the first response added after the count was taken, so only this test's
		// upload may arrive in between.
		return Anfitrion.servidor().getRespuestas().get(antes);
	}

	private long encuestaTimeout() {
		// timeoutReinicio is in seconds; 1000L makes the product a long, and the extra 100 ms
		// passes the deadline, so 90 s gives 90100 ms.
		return ((Session) encuesta.getApplication()).getEncuestaActual().getTimeoutReinicio() * 1000L + 100;
	}

	private static AlertDialog dialogo() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String mensaje(AlertDialog dialogo) {
		// String.valueOf turns a missing message into the text "null" instead of throwing.
		return String.valueOf(shadowOf(dialogo).getMessage());
	}

	/**
	 * The two expected lines are joined with the running JVM's line separator.
	 */
	private static final String TERMINOS = "Autorizo el uso de mis datos para responder a mi comentario."
			+ System.lineSeparator() + "Puedo pedir que se eliminen en cualquier momento.";

	@Test
	public void respondeEncuestaConReclamoDatosTerminosYFirma() throws Exception {
		abrir("demo101", "demo");
		int antes = Anfitrion.servidor().getRespuestas().size();
		assertTrue(pantalla(), pantalla().startsWith("Bienvenido\nSu opinión nos ayuda"));
		// The welcome field's answer is uploaded first in rPreguntasAbiertas, as question 1101.
		escribir(ver(R.id.linearCamposAbiertosBienvenida), "Rosa");
		tocar(R.id.btnBienvenida);
		// Component order: the question with orden 1 (also fixed) first, then the fixed one, then the rest.
		assertTrue(pantalla(), pantalla().startsWith("¿Cómo fue la atención del personal?"));
		// The three faces in this order are stored as 1, 3 and 5 for questions 1011, 1012 and
		// 1013.
		tocar(R.id.caritaTriste);
		tocar(R.id.caritaNormal);
		tocar(R.id.caritaAlegre);
		assertTrue(pantalla(), pantalla().contains("¿Qué tan probable es que nos recomiende a un amigo?"));
		// rb3 becomes the NPS value 3 in respuestaNps.
		tocar(R.id.rb3);
		tocar(R.id.btnEnviarForm1);
		assertTrue(pantalla(), pantalla().startsWith("¿Qué deberíamos mejorar?"));
		escribir(ver(R.id.txtComentarioNps), "Demasiada espera");
		tocar(R.id.btnComentarForm1);
		assertTrue(pantalla(), pantalla().startsWith("¿Quiere dejarnos un comentario?"));
		// The third comment-box button, the complaint, gives tipoComentario 3.
		tocar(buzon(2));
		assertTrue(pantalla(), pantalla().startsWith("Escriba aquí su reclamo"));
		escribir(ver(R.id.txtComentario), "Me cobraron de más");
		tocar(R.id.btnComentarForm1);

		assertTrue(pantalla(), pantalla().startsWith("Déjenos sus datos de contacto"));
		escribir(fila(0), "Ana");
		escribir(fila(1), "Pérez");
		escribir(fila(2), "ana", "correo.cl");
		// The dots are dropped on upload, so this is sent as "12345678-5".
		escribir(fila(3), "12.345.678-5");
		escribir(fila(4), "912345678");
		escribir(fila(5), "34");
		// The second choice of row 6 is uploaded as "2" for question 1108.
		tocar(((ViewGroup) fila(6)).getChildAt(1));
		tocar(fila(7));
		DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so 4 is May and the upload reads "17/05/1990".
		calendario.updateDate(1990, 4, 17);
		tocar(calendario.getButton(DialogInterface.BUTTON_POSITIVE));
		// The first choice of row 8 is uploaded as "si" for question 9002, between 1109 and 1110,
		// in row order.
		tocar(((ViewGroup) fila(8)).getChildAt(0));
		((Spinner) ((ViewGroup) fila(9)).getChildAt(0)).setSelection(2);
		escribir(fila(10), "3");
		escribir(fila(11), "12345");
		View firma = ver(R.id.signature_pad);
		// The three events share t as their down time, with event times 0, 50 and 100 ms after it,
		// forming one stroke.
		long t = SystemClock.uptimeMillis();
		firma.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 80, 60, 0));
		firma.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 40, 0));
		// With a comment written, saving shows the terms dialog before the answer is finished.
		tocar(R.id.btnGuardarCampoAbierto);

		AlertDialog terminos = dialogo();
		assertEquals(TERMINOS, ((TextView) terminos.findViewById(R.id.lblTerminos)).getText().toString());
		// Accepting the terms is uploaded as terminos 1.
		tocar(terminos.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("Lamentamos lo ocurrido. Lo contactaremos a la brevedad. | Menú", pantalla());

		JsonObject r = respuestaSubida(antes);
		// After the restart timeout the screen saver is the next activity started.
		assertEquals(ProtectorPantalla.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(501, r.get("idAsignacion").getAsInt());
		assertEquals("[{\"idPregunta\":1011,\"respuesta\":1},{\"idPregunta\":1012,\"respuesta\":3},{\"idPregunta\":1013,\"respuesta\":5}]",
				r.get("rPreguntasEncuestas").toString());
		assertEquals("{\"valor\":3,\"comentario\":\"Demasiada espera\"}", r.get("respuestaNps").toString());
		assertEquals(3, r.get("tipoComentario").getAsInt());
		assertEquals("Me cobraron de más", r.get("comentario").getAsString());
		assertEquals(1, r.get("terminos").getAsInt());
		assertTrue(r.get("firmaBase64").getAsString().startsWith("iVBORw0KGgo"));
		// Open answers are uploaded in screen order, the welcome field first and then the contact
		// rows.
		assertEquals("[{\"idPregunta\":1101,\"respuesta\":\"Rosa\"},{\"idPregunta\":1102,\"respuesta\":\"Ana\"},"
				+ "{\"idPregunta\":1103,\"respuesta\":\"Pérez\"},{\"idPregunta\":1104,\"respuesta\":\"ana@correo.cl\"},"
				+ "{\"idPregunta\":1105,\"respuesta\":\"12345678-5\"},{\"idPregunta\":1106,\"respuesta\":\"912345678\"},"
				+ "{\"idPregunta\":1107,\"respuesta\":\"34\"},{\"idPregunta\":1108,\"respuesta\":\"2\"},"
				+ "{\"idPregunta\":1109,\"respuesta\":\"17/05/1990\"},{\"idPregunta\":9002,\"respuesta\":\"si\"},"
				+ "{\"idPregunta\":1110,\"respuesta\":\"Providencia\"},{\"idPregunta\":1111,\"respuesta\":\"3\"},"
				+ "{\"idPregunta\":1112,\"respuesta\":\"12345\"}]", r.get("rPreguntasAbiertas").toString());
	}

	/**
	 * One row a question type: survey, the steps (a view id is pressed, a negative n presses
	 * comment-box button -n-1, a text is typed into the EditText in front), the answers stored
	 * (values sorted, since questions are shuffled), a piece of the uploaded response, and the IQ
	 * of the alarm raised on leaving the questions (null: with a component order none is sent).
	 */
	private static final Object[][] TIPOS = {
			{"demo103", "demo", new Object[]{R.id.estrella2, R.id.estrella1, R.id.caritaTriste, "Poca variedad", R.id.btnComentarForm1},
					"[1, 2]", "\"respuestaNps\":{\"valor\":3,\"comentario\":\"Poca variedad\"}", -100.0},
			{"demo104", "demo", new Object[]{R.id.caritaAlegre, R.id.caritaTriste, -1, "Muy amables", R.id.btnComentarForm1},
					"[1, 5]", "\"tipoComentario\":1,\"categoriaComentario\":1,\"comentario\":\"Muy amables\"", 0.0},
			{"tienda105", "tienda", new Object[]{R.id.caritaMuyAlegre}, "[5]", "\"idAsignacion\":602", 100.0},
			{"tienda106", "tienda", new Object[]{R.id.caritaMuyTriste, R.id.caritaTriste}, "[1, 2]", "\"idAsignacion\":603", -100.0},
			{"tienda107", "tienda", new Object[]{R.id.carita2}, "[2]", "\"idAsignacion\":604", -100.0},
			{"tienda108", "tienda", new Object[]{R.id.carita4}, "[4]", "\"idAsignacion\":605", 100.0},
			{"demo109", "demo", new Object[]{R.id.btnIniciaEncuesta, R.id.caritaAlegre}, "[5]", "\"idAsignacion\":505", 100.0},
			{"demo110", "demo", new Object[]{R.id.caritaAlegre, R.id.caritaTriste, R.id.image3, "Nadie atendía", R.id.btnComentarForm1},
					"[5]", "\"respuestaDc\":{\"valor\":\"3\",\"comentario\":\"Nadie atendía\",\"resp\":0,\"respReal\":0}", null},
			{"tienda111", "tienda", new Object[]{R.id.caritaTriste, R.id.rb9, R.id.image1, R.id.image3, R.id.btnComentarForm1},
					"[1]", "\"respuestaDc\":{\"valor\":\"21:23\",\"comentario\":\"\",\"resp\":2,\"respReal\":9}", -100.0},
			{"tienda111", "tienda", new Object[]{R.id.caritaTriste, R.id.rb9, R.id.image4, "Estacionamiento", R.id.btnComentarForm1},
					"[1]", "\"respuestaDc\":{\"valor\":\"24\",\"comentario\":\"Estacionamiento\"", -100.0},
	};

	@Test
	public void cadaTipoDePreguntaSeMuestraSeGuardaYSube() throws Exception {
		// Each row opens a fresh survey in the same test, so the response and alarm counts are
		// taken again for each row.
		for (Object[] tipo : TIPOS) {
			abrir((String) tipo[0], (String) tipo[1]);
			int respuestas = Anfitrion.servidor().getRespuestas().size();
			int alarmas = Anfitrion.servidor().getAlarmas().size();
			// findViewById gives null for surveys without an image welcome, and then the wait is
			// skipped.
			ImageView imagen = encuesta.findViewById(R.id.imgBackgroundBienvenida);
			if (imagen != null) {
				// The image welcome shows the picture downloaded from the server (1280x800).
				Anfitrion.esperar(() -> imagen.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) imagen.getDrawable()).getBitmap().getWidth() == 1280, 20000);
			}
			// For example, -1 presses buzon(0), the first comment-box button, and a text is typed
			// into the first shown EditText of the survey content.
			for (Object paso : (Object[]) tipo[2]) {
				if (paso instanceof String) {
					escribir(ver(R.id.contenidoEncuesta), (String) paso);
				} else if ((Integer) paso < 0) {
					tocar(buzon(-(Integer) paso - 1));
				} else {
					tocar((Integer) paso);
				}
			}
			// tipo[0] + "" names the survey in the failure message, since one test covers every
			// row.
			assertEquals(tipo[0] + "", "¡Gracias por su opinión! | Menú", pantalla());
			ViewGroup banderas = encuesta.findViewById(R.id.linearLayoutFlags);
			// After answering, no question flag may still show the grey drawable.
			for (int i = 0; i < banderas.getChildCount(); i++) {
				assertNotEquals(tipo[0] + "", R.drawable.flag_gris,
						shadowOf(((ImageView) banderas.getChildAt(i)).getDrawable()).getCreatedFromResId());
			}
			JsonObject r = respuestaSubida(respuestas);
			List<Integer> valores = new ArrayList<Integer>();
			r.getAsJsonArray("rPreguntasEncuestas").forEach(e -> valores.add(e.getAsJsonObject().get("respuesta").getAsInt()));
			// Sorting removes the effect of the shuffle: demo104's happy then sad faces give 5 and
			// 1, compared as "[1, 5]".
			valores.sort(null);
			assertEquals(tipo[0] + "", tipo[3], valores.toString());
			// tipo[4] is a fragment that must appear in the uploaded JSON text, so it checks only
			// the fields the row cares about.
			assertTrue(tipo[0] + ": " + r, r.toString().contains((String) tipo[4]));
			if (tipo[5] == null) {
				// With no alarm expected, the alarm count must be the same after the upload as
				// before answering.
				assertEquals(tipo[0] + "", alarmas, Anfitrion.servidor().getAlarmas().size());
			} else {
				Anfitrion.esperar(() -> Anfitrion.servidor().getAlarmas().size() > alarmas, 20000);
				// The first alarm added after the count must carry the row's IQ, to within 0.01.
				assertEquals(tipo[0] + "", (Double) tipo[5], Anfitrion.servidor().getAlarmas().get(alarmas).get("iqRespuesta").getAsDouble(), 0.01);
			}
		}
	}

	@Test
	public void unDetractorLanzaUnaAlarmaQueLlegaAlServidor() throws Exception {
		abrir("tienda102", "tienda");
		ServidorStub servidor = Anfitrion.servidor();
		int alarmas = servidor.getAlarmas().size();
		int respuestas = servidor.getRespuestas().size();
		tocar(R.id.carita1);
		// One answer on its own raises no alarm.
		assertEquals(alarmas, servidor.getAlarmas().size());
		tocar(R.id.carita2);
		// Leaving the last question for the NPS screen raises it, with the seven-face IQ.
		assertTrue(pantalla(), pantalla().contains("1 | 2 | 3 | 4 | 5 | 6 | 7"));
		Anfitrion.esperar(() -> servidor.getAlarmas().size() > alarmas, 20000);
		JsonObject alarma = servidor.getAlarmas().get(alarmas);
		assertEquals(601, alarma.get("idAsignacion").getAsInt());
		assertEquals(-100.0, alarma.get("iqRespuesta").getAsDouble(), 0.01);
		// After the detractor alarm every flag shows the red drawable.
		ViewGroup banderas = encuesta.findViewById(R.id.linearLayoutFlags);
		for (int i = 0; i < banderas.getChildCount(); i++) {
			assertEquals(R.drawable.flag_rojo, shadowOf(((ImageView) banderas.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}

		tocar(R.id.rb2);
		tocar(R.id.btnEnviarForm1);
		assertTrue(pantalla(), pantalla().startsWith("¿Qué deberíamos mejorar?"));
		escribir(ver(R.id.txtComentarioNps), "Muy lento");
		tocar(R.id.btnComentarForm1);
		JsonObject r = respuestaSubida(respuestas);
		// The whole answer raises exactly one alarm; the NPS answer that follows adds none.
		assertEquals(alarmas + 1, servidor.getAlarmas().size());
		assertTrue(r.toString(), r.toString().contains("\"respuestaNps\":{\"valor\":2,\"comentario\":\"Muy lento\"}"));
	}

	@Test
	public void laOpcionElegidaSeEnmarcaAlTamanoDeSuImagen() throws Exception {
		abrir("demo110", "demo");
		tocar(R.id.caritaAlegre);
		tocar(R.id.caritaTriste);
		ImageView opcion = (ImageView) ver(R.id.image1);
		opcion.performClick();
		// The selected option's frame must be exactly 10 px wider than its image.
		assertEquals(opcion.getDrawable().getIntrinsicWidth() + 10, opcion.getBackground().getIntrinsicWidth());
	}

	/**
	 * Reads the pending-uploads count from the menu's dialog text, closes the dialog and lets 5 s
	 * of looper time run.
	 */
	private String misDatos() {
		tocar(R.id.botonMenuEncuesta);
		tocar(R.id.menu_mis_datos_por_subir);
		AlertDialog dialogo = dialogo();
		String texto = mensaje(dialogo);
		dialogo.dismiss();
		pasar(5000);
		return texto;
	}

	@Test
	public void respuestaGuardadaSinServidorSeSubeCuandoVuelve() throws Exception {
		abrir("tienda105", "tienda");
		ServidorStub servidor = Anfitrion.servidor();
		int respuestas = servidor.getRespuestas().size();
		ServidorStub.detener();
		try {
			tocar(R.id.caritaMuyTriste);
			// Opening the menu on the farewell ends the answer: it is stored, the upload fails.
			assertEquals("Datos por subir: 1", misDatos());
			// Time for the failed upload to run; nothing may reach the stand-in.
			Thread.sleep(1000);
			assertEquals(respuestas, servidor.getRespuestas().size());
		} finally {
			ServidorStub.iniciar();
		}
		// The next survey start retries the pending responses.
		abrir("tienda105", "tienda");
		Anfitrion.esperar(() -> servidor.getRespuestas().size() > respuestas, 20000);
		assertEquals("[{\"idPregunta\":1051,\"respuesta\":1}]", servidor.getRespuestas().get(respuestas).get("rPreguntasEncuestas").toString());
		// The tablet marks it uploaded once the server's answer is back.
		Anfitrion.esperar(() -> EncuestaDBO.contarRespuestasPorSubir(encuesta) == 0, 20000);
		assertEquals("Datos por subir: 0", misDatos());
	}

	private static EditText texto(View campo) {
		// The first shown EditText inside a field; for the email field that is the name half.
		return campos(campo, new ArrayList<EditText>()).get(0);
	}

	@Test
	public void losDatosMalIngresadosSeRechazanYSeMarcan() throws Exception {
		abrir("demo101", "demo");
		tocar(R.id.btnBienvenida);
		for (int i = 0; i < 3; i++) {
			tocar(R.id.caritaAlegre);
		}
		tocar(R.id.rb3);
		tocar(R.id.btnEnviarForm1);
		escribir(ver(R.id.txtComentarioNps), "Lento");
		tocar(R.id.btnComentarForm1);
		tocar(buzon(1));
		assertTrue(pantalla(), pantalla().startsWith("Escriba aquí su sugerencia"));
		escribir(ver(R.id.txtComentario), "Más cajas");
		tocar(R.id.btnComentarForm1);
		assertTrue(pantalla(), pantalla().startsWith("Déjenos sus datos de contacto"));

		// "correo" has no domain dot, so the email is not accepted.
		escribir(fila(2), "ana", "correo");
		// Enter (focus down) in the name half of the email goes on to its domain half.
		List<EditText> correo = campos(fila(2), new ArrayList<EditText>());
		assertSame(correo.get(1), correo.get(0).focusSearch(View.FOCUS_DOWN));
		// Only the last digit differs from the RUT accepted later, and this one gets marked.
		escribir(fila(3), "12.345.678-4");
		tocar(R.id.btnGuardarCampoAbierto);
		// The dialog names only the email field, although both bad fields are marked.
		assertEquals("El campo \"Email\" no tiene un formato válido.", mensaje(dialogo()));
		assertNotNull(texto(fila(2)).getError());
		assertNotNull(texto(fila(3)).getError());
		// A correct field carries no mark.
		assertNull(texto(fila(0)).getError());
		dialogo().dismiss();

		// A detractor who wrote a reason must leave a phone number.
		escribir(fila(2), "ana", "correo.cl");
		escribir(fila(3), "12.345.678-5");
		tocar(R.id.btnGuardarCampoAbierto);
		assertTrue(mensaje(dialogo()), mensaje(dialogo()).endsWith("su comentario escrito NO SERÁ GUARDADO"));
		EditText telefono = texto(fila(4));
		assertNotNull(telefono.getError());
		dialogo().dismiss();
		// Focusing a marked field clears its mark.
		telefono.requestFocus();
		assertNull(telefono.getError());
		telefono.setText("912345678");
		tocar(R.id.btnGuardarCampoAbierto);
		assertEquals(TERMINOS, ((TextView) dialogo().findViewById(R.id.lblTerminos)).getText().toString());
		// Declining the terms still finishes the answer and shows the farewell.
		tocar(dialogo().getButton(DialogInterface.BUTTON_NEGATIVE));
		// The farewell for a suggestion.
		assertEquals("Gracias por su sugerencia, la tendremos en cuenta. | Menú", pantalla());
	}
}
