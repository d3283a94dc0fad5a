package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.activities.ListaEncuesta;
import com.lansator.queopAppSence.activities.Login;
import com.lansator.queopAppSence.dbo.BaseDatosHelper;
import com.lansator.queopAppSence.services.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stub.servidor.ServidorStub;

/** Manual log-in and survey pick, another survey, log-out. */
@RunWith(RobolectricTestRunner.class)
public class SesionTest {
	/**
	 * Every wait in this class uses this 20000 limit.
	 */
	private static final long LIMITE = 20000;
	/**
	 * assertEquals compares these lists in order, so the list must show the surveys in exactly
	 * this order.
	 */
	private static final List<String> ENCUESTAS_DEMO = Arrays.asList("Experiencia en tienda", "Atención en caja",
			"Calificación del servicio", "Encuesta rápida", "Bienvenida con imagen", "Doble click",
			"Encuesta en inglés");
	/** The questions of "Atención en caja"; the survey shuffles them. */
	private static final List<String> PREGUNTAS_CAJA = Arrays.asList("¿Cómo evalúa la rapidez en caja?",
			"¿Cómo evalúa la amabilidad del cajero?");

	private Session app;

	@Before
	public void sesion() {
		app = (Session) RuntimeEnvironment.getApplication();
	}

	@After
	public void soltarSocket() {
		app.terminateWebSocketConnection();
	}

	@Test
	public void entraAManoYEligeEncuesta() throws Exception {
		Anfitrion.servidor();
		Activity login = Anfitrion.abrir(lanzador());
		assertTrue(login instanceof Login);

		// An empty user only marks the field; no toast shows, so the request is never answered.
		ingresar(login, "", "demo123");
		assertNotNull(((EditText) login.findViewById(R.id.usuarioEditTextLogin)).getError());
		assertEquals(0, ShadowToast.shownToastCount());

		ingresar(login, "demo", "mala");
		Anfitrion.esperar(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()), LIMITE);
		// A wrong password leaves the login screen open.
		assertFalse(login.isFinishing());

		ingresar(login, "demo", "demo123");
		Activity lista = Anfitrion.siguiente(LIMITE);
		assertTrue(lista instanceof ListaEncuesta);
		assertEquals(ENCUESTAS_DEMO, nombres(lista));
		// A successful login keeps the credentials in the login file.
		assertTrue(archivo(Constantes.fileLoginTemp).exists());

		ImageView plano = (ImageView) lista.findViewById(R.id.imgLayoutSucursal);
		Anfitrion.esperar(() -> plano.getDrawable() != null, LIMITE);
		// Exactly one file in the layout folder must match 10_ followed by digits and .png.
		assertEquals(1, new File(app.getFilesDir(), "layout").listFiles((d, n) -> n.matches("10_\\d+\\.png")).length);

		Activity encuesta = elegir(lista, "Atención en caja");
		assertEquals("demo102", app.getHashActual());
		muestraCaja(encuesta);
	}

	@Test
	public void sinRedEntraConLoGuardado() throws Exception {
		Anfitrion.servidor();
		// The first login is online so the surveys and the layout image are stored on the tablet.
		Activity lista = entrar("demo", "demo123");
		// The layout image is fetched once the surveys are stored.
		ImageView plano = (ImageView) lista.findViewById(R.id.imgLayoutSucursal);
		Anfitrion.esperar(() -> plano.getDrawable() != null, LIMITE);
		lista.finish();

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = Anfitrion.abrir(lanzador());
		// Offline, a wrong password gets the no-connection toast, while the stored password below
		// opens the saved list.
		ingresar(login, "demo", "otra");
		Anfitrion.esperar(() -> "No hay conexión a internet".equals(ShadowToast.getTextOfLatestToast()), LIMITE);
		assertFalse(login.isFinishing());

		ingresar(login, "demo", "demo123");
		Activity listaLocal = Anfitrion.siguiente(LIMITE);
		assertEquals(ENCUESTAS_DEMO, nombres(listaLocal));
		Activity encuesta = elegir(listaLocal, "Atención en caja");
		muestraCaja(encuesta);
	}

	@Test
	public void otraEncuestaConClave() throws Exception {
		Anfitrion.servidor();
		Activity encuesta = elegir(entrar("demo", "demo123"), "Atención en caja");
		assertTrue(encuesta instanceof Encuesta);
		Button otra = botonDelMenu(encuesta, R.id.menu_seleccionar_otra_encuesta);

		otra.performClick();
		// A wrong key starts nothing and keeps the survey and the hash file.
		clave("mala");
		assertFalse(encuesta.isFinishing());
		// peekNextStartedActivity looks at the queue without removing the intent.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertTrue(archivo(Constantes.fileHashTemp).exists());

		otra.performClick();
		// The right key finishes the survey, deletes the hash file and opens the survey list.
		clave("demo123");
		assertTrue(encuesta.isFinishing());
		assertFalse(archivo(Constantes.fileHashTemp).exists());
		Activity lista = Anfitrion.siguiente(LIMITE);
		assertTrue(lista instanceof ListaEncuesta);
		assertEquals(ENCUESTAS_DEMO, nombres(lista));
	}

	@Test
	public void cerrarSesionConClave() throws Exception {
		ServidorStub servidor = Anfitrion.servidor();
		Activity encuesta = elegir(entrar("tienda", "tienda123"), "Atención en caja");
		// The socket must be open before it is captured, so the closing check below has a live
		// connection to watch.
		Anfitrion.esperar(() -> app.getWebSocketService() != null && app.getWebSocketService().isOpen(), LIMITE);
		WebSocketService socket = app.getWebSocketService();
		// Closures for instance 2 and branch 20 are counted first, so the check below requires
		// exactly one more.
		int cierres = cierresDe(servidor, 2, 20);
		Button cerrar = botonDelMenu(encuesta, R.id.menu_cerrar_sesion);

		cerrar.performClick();
		clave("mala");
		assertFalse(encuesta.isFinishing());
		assertTrue(socket.isOpen());
		assertTrue(archivo(Constantes.fileLoginTemp).exists());

		cerrar.performClick();
		clave("tienda123");
		assertTrue(encuesta.isFinishing());
		// The app drops its socket service at once, while the socket itself closes asynchronously.
		assertNull(app.getWebSocketService());
		Anfitrion.esperar(() -> !socket.isOpen() && cierresDe(servidor, 2, 20) == cierres + 1, LIMITE);
		assertFalse(archivo(Constantes.fileLoginTemp).exists());
		assertFalse(archivo(Constantes.fileHashTemp).exists());
		// The local cierre table must record the user who logged out.
		try (Cursor c = new BaseDatosHelper(app).getReadableDatabase().rawQuery("SELECT usuario FROM cierre", null)) {
			assertTrue(c.moveToFirst());
			assertEquals("tienda", c.getString(0));
		}
		assertTrue(Anfitrion.siguiente(LIMITE) instanceof Login);
	}

	private static Intent lanzador() {
		// Limiting the launcher intent to the app's package makes it start this app's launcher
		// activity.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.lansator.queopAppSence");
	}

	private static void ingresar(Activity login, String usuario, String pass) {
		((EditText) login.findViewById(R.id.usuarioEditTextLogin)).setText(usuario);
		((EditText) login.findViewById(R.id.passEditTextLogin)).setText(pass);
		login.findViewById(R.id.btnLogin).performClick();
	}

	private static Activity entrar(String usuario, String pass) throws Exception {
		ingresar(Anfitrion.abrir(lanzador()), usuario, pass);
		return Anfitrion.siguiente(LIMITE);
	}

	private static List<String> nombres(Activity lista) {
		ListView lv = (ListView) lista.findViewById(R.id.listaEncuestas);
		Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, LIMITE);
		String[] nombres = new String[lv.getAdapter().getCount()];
		for (int i = 0; i < nombres.length; i++) {
			nombres[i] = String.valueOf(lv.getAdapter().getItem(i));
		}
		return Arrays.asList(nombres);
	}

	private static Activity elegir(Activity lista, String nombre) throws Exception {
		int pos = nombres(lista).indexOf(nombre);
		ListView lv = (ListView) lista.findViewById(R.id.listaEncuestas);
		// getChildAt counts from the first visible row, so the position is made relative to it; a
		// missing name gives -1 and fails here.
		lv.performItemClick(lv.getChildAt(pos - lv.getFirstVisiblePosition()), pos, pos);
		return Anfitrion.siguiente(LIMITE);
	}

	/** Opens the full-screen menu (the seeded surveys have idioma 0) and returns one of its buttons. */
	private static Button botonDelMenu(Activity encuesta, int id) {
		encuesta.findViewById(R.id.botonMenuEncuesta).performClick();
		// The button is looked up after the menu opens.
		return (Button) encuesta.findViewById(id);
	}

	private static void clave(String clave) {
		// The latest alert dialog is the password dialog opened by the menu button.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialogo.findViewById(R.id.passwordDesbloquearAppTxt)).setText(clave);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Anfitrion.esperar(() -> true, 10);
	}

	private static void muestraCaja(Activity encuesta) {
		// The questions are shuffled, so either one on screen shows the survey opened.
		Anfitrion.esperar(() -> Anfitrion.textos(encuesta).stream().anyMatch(PREGUNTAS_CAJA::contains), LIMITE);
	}

	private File archivo(String nombre) {
		return new File(app.getFilesDir(), nombre);
	}

	private static int cierresDe(ServidorStub servidor, int idInstancia, int idSucursal) {
		return (int) servidor.getCierres().stream().filter(c -> c.get("idInstancia").getAsInt() == idInstancia
				&& c.get("idSucursal").getAsInt() == idSucursal).count();
	}
}
