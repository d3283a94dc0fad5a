/*
 * Tests the survey menu and the app update it starts, through the login helper that KioskoTest
 * also uses. abrirEncuesta logs in as demo on the launcher activity, waits for the survey list to
 * fill, clicks the survey by name and returns the Encuesta that opens. The tests then press menu
 * buttons, type into the latest password dialog and check the lock state, the action bar, the
 * dialog texts and the activities started. A survey in another language opens a PopupMenu instead
 * of the full-screen menu, and the last test drives it through its item-click listener.
 */
package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lansator.queopAppSence.activities.ActualizaApp;
import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.activities.ProtectorPantalla;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/** The survey's menu (idioma 0: the full-screen menu_layout) and the app update it starts. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Logs in as demo by hand, picks the survey by its name in the list and returns Encuesta. */
	static Encuesta abrirEncuesta(String nombre) throws Exception {
		// The server stub is started before the launcher, so the log-in reaches it.
		Anfitrion.servidor();
		Activity login = Anfitrion.abrir(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		((EditText) login.findViewById(R.id.usuarioEditTextLogin)).setText("demo");
		((EditText) login.findViewById(R.id.passEditTextLogin)).setText("demo123");
		login.findViewById(R.id.btnLogin).performClick();
		Activity lista = Anfitrion.siguiente(20000);
		ListView lv = (ListView) lista.findViewById(R.id.listaEncuestas);
		// The list loads asynchronously; searching before the adapter has items would find
		// nothing.
		Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 20000);
		// Every item equal to the name is clicked. If none matches, no Encuesta is started and
		// siguiente fails after 20 s.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (nombre.equals(lv.getAdapter().getItem(i))) {
				lv.performItemClick(null, i, i);
			}
		}
		return (Encuesta) Anfitrion.siguiente(20000);
	}

	/** Closes this test's WebSocket so that it does not answer for the branch in later tests. */
	@After
	public void cerrarSocket() {
		((Session) RuntimeEnvironment.getApplication()).terminateWebSocketConnection();
	}

	/** Opens the menu; one still open goes back to the survey on its own after 5 s. */
	private static void abrirMenu(Encuesta encuesta) {
		// While a menu is still open the button is not found; advancing the clock 5 s lets that
		// menu close on its own first.
		if (encuesta.findViewById(R.id.botonMenuEncuesta) == null) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		}
		encuesta.findViewById(R.id.botonMenuEncuesta).performClick();
	}

	private static void menu(Encuesta encuesta, int boton) {
		abrirMenu(encuesta);
		encuesta.findViewById(boton).performClick();
	}

	/** Types the text into the dialog's password field and presses OK. */
	private static void clave(String texto) {
		// The latest AlertDialog is the password prompt the menu button just opened; idling
		// afterwards runs the OK handler's posted work before any check.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialogo.findViewById(R.id.passwordDesbloquearAppTxt)).setText(texto);
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String mensaje() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void menuBloqueaInformaYAbreAjustesYProtectorConSuClave() throws Exception {
		// The tablet registered earlier: its identifier is the medio the version shows.
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), Constantes.fileIdentificador))) {
			// The trailing newline matches how the file is written on registration, and the
			// version dialog must still show only the identifier as the medio.
			w.write("tablet-menu-7\n");
		}
		Encuesta encuesta = abrirEncuesta("Encuesta rápida");
		Session sesion = (Session) encuesta.getApplication();
		assertTrue("the survey locks on its first load", sesion.isLocked());

		menu(encuesta, R.id.menu_desbloquear_app);
		// A wrong password leaves the app locked.
		clave("otra");
		assertTrue(sesion.isLocked());
		abrirMenu(encuesta);
		assertEquals(View.VISIBLE, encuesta.findViewById(R.id.menu_desbloquear_app).getVisibility());
		assertEquals(View.GONE, encuesta.findViewById(R.id.menu_bloquear_app).getVisibility());
		menu(encuesta, R.id.menu_desbloquear_app);
		// Surrounding spaces and a different case are still accepted as the demo123 log-in
		// password.
		clave(" DEMO123 ");
		assertFalse(sesion.isLocked());
		// The action bar shows only while the app is unlocked, and hides again once it is locked.
		assertTrue(encuesta.getActionBar().isShowing());
		menu(encuesta, R.id.menu_bloquear_app);
		assertTrue(sesion.isLocked());
		assertFalse(encuesta.getActionBar().isShowing());

		menu(encuesta, R.id.menu_ver_encuesta_activa);
		assertEquals("Sucursal: Sucursal Centro - Encuesta: Encuesta rápida", mensaje());
		menu(encuesta, R.id.menu_version);
		assertEquals("Versión: 1.0 (1)\nMedio: tablet-menu-7", mensaje());

		menu(encuesta, R.id.menu_configuracion_android);
		// Android settings need the log-in password: "demo" opens nothing and leaves the lock in
		// place.
		clave("demo");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(sesion.isLocked());
		menu(encuesta, R.id.menu_configuracion_android);
		clave("demo123");
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertFalse("settings stay usable: KioskService leaves an unlocked app alone", sesion.isLocked());

		assertEquals(View.VISIBLE, encuesta.findViewById(R.id.menu_protector_pantalla).getVisibility());
		menu(encuesta, R.id.menu_protector_pantalla);
		// The screen saver has its own password: 4321 is rejected and the survey stays open, while
		// 1234 finishes Encuesta and starts ProtectorPantalla.
		clave("4321");
		assertFalse(encuesta.isFinishing());
		menu(encuesta, R.id.menu_protector_pantalla);
		clave("1234");
		assertEquals(ProtectorPantalla.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(encuesta.isFinishing());
	}

	@Test
	public void actualizacionSinRootSoloAvisaYConRootVuelveConSuError() throws Exception {
		Encuesta encuesta = abrirEncuesta("Encuesta rápida");
		menu(encuesta, R.id.menu_actualizar_app);
		String aviso = encuesta.getString(R.string.existeUpdateNoRoot);
		// The root check runs in the background, so the test waits for the notice instead of
		// reading the dialog at once.
		Anfitrion.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && aviso.equals(mensaje()), 20000);

		// A rooted device (test-keys build) is asked, and "yes" hands over to ActualizaApp.
		ShadowBuild.setTags("test-keys");
		menu(encuesta, R.id.menu_actualizar_app);
		String pregunta = encuesta.getString(R.string.preguntaActualizar);
		Anfitrion.esperar(() -> pregunta.equals(mensaje()), 20000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(encuesta.isFinishing());
		Activity actualiza = Anfitrion.siguiente(5000);
		assertTrue(actualiza instanceof ActualizaApp);
		// The APK downloads from the stand-in; the root install fails here, so Encuesta comes back.
		Activity vuelta = Anfitrion.siguiente(30000);
		assertTrue(vuelta instanceof Encuesta);
		assertEquals(encuesta.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
		// Recreated from the same intent, it does not report the error again.
		int avisos = ShadowToast.shownToastCount();
		// The error must be shown once: a recreated Encuesta reads the same intent but adds no
		// toast.
		Anfitrion.controlador(vuelta).recreate();
		assertEquals(avisos, ShadowToast.shownToastCount());
	}

	@Test
	public void menuEmergenteDeLosOtrosIdiomas() throws Exception {
		// A survey in another language (1, English) gets the PopupMenu with the same actions.
		Encuesta encuesta = abrirEncuesta("Encuesta en inglés");
		Session sesion = (Session) encuesta.getApplication();
		encuesta.findViewById(R.id.botonMenuEncuesta).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertTrue(shadowOf(menu).isShowing());
		assertTrue(menu.getMenu().findItem(R.id.desbloquearApp).isVisible());
		assertFalse(menu.getMenu().findItem(R.id.bloquearApp).isVisible());
		assertTrue(menu.getMenu().findItem(R.id.protectorPantalla).isVisible());
		// The item-click listener is called directly, just as a tap on the popup item would call
		// it.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.desbloquearApp));
		clave("demo123");
		assertFalse(sesion.isLocked());
		// After unlocking, the popup swaps its items: lock becomes visible and unlock is hidden.
		assertTrue(menu.getMenu().findItem(R.id.bloquearApp).isVisible());
		assertFalse(menu.getMenu().findItem(R.id.desbloquearApp).isVisible());
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.encuestaActiva));
		assertEquals("Sucursal: Sucursal Centro - Encuesta: Encuesta en inglés", mensaje());
	}
}
