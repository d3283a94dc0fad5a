package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Base64;

import com.google.gson.Gson;
import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.activities.StartApp;
import com.lansator.queopAppSence.controller.LoginController;
import com.lansator.queopAppSence.dbo.EncuestaDBO;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.LoginDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stub.servidor.ServidorStub;

/** A survey link opens the survey; the first start registers the tablet. */
@RunWith(RobolectricTestRunner.class)
public class AbrirEncuestaTest {

	/** The link as the server hands it out: /<hash>-<base64 of k=v|k=v>. */
	static Intent enlace(String hash, String metadatos) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://encuesta.queop.local/" + hash + "-"
				+ Base64.encodeToString(metadatos.getBytes(), Base64.NO_WRAP)));
	}

	/** The credentials a manual log-in leaves behind for StartApp. */
	static void credencialesGuardadas(String usuario, String clave) {
		LoginDTO login = new LoginDTO();
		login.setUser(usuario);
		login.setPass(clave);
		((Session) RuntimeEnvironment.getApplication()).setLogin(login);
		LoginController.guardarDatosLogin(RuntimeEnvironment.getApplication());
	}

	/** Opens the link (StartApp, as Android resolves it) and then the Encuesta it asks for. */
	static Activity abrirEnlace(Intent enlace) throws Exception {
		assertTrue(Anfitrion.abrir(enlace) instanceof StartApp);
		Activity encuesta = Anfitrion.siguiente(20000);
		assertTrue(encuesta instanceof Encuesta);
		return encuesta;
	}

	static String pantalla(Activity actividad) {
		return String.join(" ", Anfitrion.textos(actividad));
	}

	@Test
	public void elEnlaceAbreLaEncuestaConSusMetadatos() throws Exception {
		Anfitrion.servidor();
		credencialesGuardadas("demo", "demo123");

		Activity inicio = Anfitrion.abrir(enlace("demo101", "mesa=4|garzon=Ana"));
		PowerManager.WakeLock pantallaEncendida = ShadowPowerManager.getLatestWakeLock();
		Activity encuesta = Anfitrion.siguiente(20000);
		// StartApp, finished and destroyed, lets go of the screen.
		Anfitrion.controlador(inicio).pause().stop().destroy();
		assertFalse(pantallaEncendida.isHeld());

		assertEquals(Map.of("mesa", "4", "garzon", "Ana"), Constantes.MAP_RA);
		assertTrue(Constantes.MAP_RA_FULL);
		assertTrue(pantalla(encuesta), pantalla(encuesta).contains("Su opinión nos ayuda a mejorar"));
		assertTrue(encuesta.getTitle().toString().contains("Sucursal Centro"));
		assertEquals(101, EncuestaDBO.getEncuestaByHash("demo101", encuesta).getIdEncuesta());
	}

	@Test
	public void laCopiaGuardadaSinCambiosYSinRedSeDescargaSiCambiaLaConfiguracion() throws Exception {
		ServidorStub servidor = Anfitrion.servidor();
		Application app = RuntimeEnvironment.getApplication();
		Session sesion = (Session) app;
		credencialesGuardadas("demo", "demo123");
		abrirEnlace(enlace("demo101", "mesa=4"));

		// The stored copy is marked, so that the screen tells it from the server's.
		Gson gson = new Gson();
		String guardada = gson.toJson(EncuestaDBO.getEncuestaByHash("demo101", app));
		EncuestaDBO.guardaEncuestaByEncuesta(gson.fromJson(guardada.replace("Su opinión nos ayuda a mejorar", "Copia guardada"),
				EncuestaDTO.class), sesion.getUsuario(), app);

		// Unchanged on the server: the stored copy. Incomplete pairs clear MAP_RA_FULL.
		Activity encuesta = abrirEnlace(enlace("demo101", "mesa=|=5|garzon=Luis"));
		assertTrue(pantalla(encuesta), pantalla(encuesta).contains("Copia guardada"));
		assertEquals(Map.of("mesa", "", "garzon", "Luis"), Constantes.MAP_RA);
		assertFalse(Constantes.MAP_RA_FULL);

		// No network, on a fresh start (nobody logged in yet): the stored user and the stored copy.
		ConnectivityManager red = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo conectada = red.getActiveNetworkInfo();
		shadowOf(red).setActiveNetworkInfo(null);
		sesion.setUsuario(null);
		encuesta = abrirEnlace(enlace("demo101", "mesa=5"));
		assertTrue(pantalla(encuesta), pantalla(encuesta).contains("Copia guardada"));
		assertTrue(encuesta.getTitle().toString().contains("Sucursal Centro"));
		// A survey never stored: StartApp says so and closes, with no survey to open.
		Activity sinCopia = Anfitrion.abrir(enlace("demo102", "mesa=5"));
		Anfitrion.esperar(sinCopia::isFinishing, 20000);
		assertEquals("La encuesta no está disponible.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Back online with a changed configuration: downloaded again.
		shadowOf(red).setActiveNetworkInfo(conectada);
		int version = servidor.cambiarVersion(101);
		encuesta = abrirEnlace(enlace("demo101", "mesa=6"));
		assertTrue(pantalla(encuesta), pantalla(encuesta).contains("Su opinión nos ayuda a mejorar"));
		assertEquals(version, sesion.getEncuestaActual().getVersion());
		assertEquals(version, EncuestaDBO.getEncuestaByHash("demo101", app).getVersion());
	}

	@Test
	public void elPrimerInicioRegistraLaTablet() throws Exception {
		ServidorStub servidor = Anfitrion.servidor();
		Application app = RuntimeEnvironment.getApplication();
		String androidId = "tablet-primer-inicio";
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		File archivo = new File(app.getFilesDir(), Constantes.fileIdentificador);
		assertFalse(archivo.exists());
		credencialesGuardadas("tienda", "tienda123");

		Anfitrion.abrir(enlace("tienda102", "caja=2"));
		Anfitrion.esperar(() -> servidor.getIdentificadores().containsKey(androidId)
				&& servidor.getIdentificadores().get(androidId).equals(Constantes.medio), 20000);
		String identificador = servidor.getIdentificadores().get(androidId);
		assertEquals(identificador, Files.readString(archivo.toPath()).trim());
	}
}
