/*
 * Robolectric tests of the kiosk behaviour around a survey. Each test reaches Encuesta or StartApp
 * through MenuTest.abrirEncuesta or Anfitrion.abrir, then reads the result back from Robolectric
 * shadows: window flags and overlays, the lock-task state, started services and activities,
 * registered receivers, and the keep-alives the server stub records. KioskService is driven
 * directly with a ServiceController, while the main looper clock is advanced by hand so that
 * periodic work runs without real waiting. The BarraEstado shadow keeps a static counter that the
 * focus test resets before it measures. The @After step closes the session's WebSocket so that a
 * finished test's connection does not answer for a later one.
 */
package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.receivers.OnScreenOffReceiver;
import com.lansator.queopAppSence.services.KioskService;
import com.lansator.queopAppSence.view.CustomViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The kiosk steps Encuesta and StartApp take, and the keep-alives while a survey is in front. */
@RunWith(RobolectricTestRunner.class)
public class KioskoTest {

	/**
	 * A socket left open keeps running on its own threads and would take the next test's branch
	 * from the server, so it is closed after every test, including failed ones.
	 */
	@After
	public void cerrarSocket() {
		((Session) RuntimeEnvironment.getApplication()).terminateWebSocketConnection();
	}

	/**
	 * Only CustomViewGroup views among those added to the shadow window manager are kept, so the
	 * count reflects the status bar overlay and ignores any other windows the app adds.
	 */
	private static List<View> superpuestas() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> vistas = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (v instanceof CustomViewGroup)
				vistas.add(v);
		}
		return vistas;
	}

	@Test
	public void encuestaBloqueaPantallaIniciaKioscoYEscalaElLogo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Encuesta encuesta = MenuTest.abrirEncuesta("Experiencia en tienda");

		assertTrue((encuesta.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		int ui = encuesta.getWindow().getDecorView().getSystemUiVisibility();
		// Masking with both flags checks that each one is set, whatever other visibility bits
		// (such as immersive) the activity also sets.
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				ui & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
		// When the bars come back on the first screen, both are hidden again.
		View decor = encuesta.getWindow().getDecorView();
		// Clearing the flags and dispatching the change plays the system bringing the bars back;
		// the activity's visibility listener has to set both flags again for the next assertion to
		// pass.
		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
		// Exactly one overlay is expected: a second one would mean it was added twice without the
		// first being removed.
		assertEquals("the status bar overlay", 1, superpuestas().size());
		// Without device owner, lock task still starts (Android falls back to screen pinning).
		assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED,
				((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getLockTaskModeState());

		Intent servicio = shadowOf(app).getNextStartedService();
		assertEquals(KioskService.class.getName(), servicio.getComponent().getClassName());
		// getNextStartedService consumes the queue, so a null here proves KioskService was started
		// only once.
		assertNull("started once", shadowOf(app).getNextStartedService());
		// The preference defaults to false in this read, so true proves that opening the survey
		// wrote it.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(Constantes.PREF_KIOSK_MODE, false));

		boolean apagado = false;
		// The |= keeps the result true once any registered receiver matches both the class and the
		// SCREEN_OFF action.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			apagado |= w.broadcastReceiver instanceof OnScreenOffReceiver && w.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF);
		}
		assertTrue("screen-off receiver registered", apagado);

		// The 240x120 logo fits the 200x80 box keeping its 2:1 shape.
		Bitmap logo = ((BitmapDrawable) ((ImageView) encuesta.findViewById(R.id.logoEmpresa)).getDrawable()).getBitmap();
		float ancho = encuesta.getResources().getDimension(R.dimen.widthLogo);
		float alto = encuesta.getResources().getDimension(R.dimen.heigthLogo);
		// With the 200x80 box the height bound wins: 120 scales to 80 and 240 to 160, which keeps
		// the 2:1 shape and fits inside the 200 width.
		assertEquals(Math.round(alto), logo.getHeight());
		assertEquals(2 * logo.getHeight(), logo.getWidth());
		assertTrue(logo.getWidth() <= ancho);

		// Pausing and stopping must take the overlay down; otherwise it would stay over the status
		// bar after the survey leaves the screen.
		Anfitrion.controlador(encuesta).pause().stop();
		assertEquals("overlay removed on stop", 0, superpuestas().size());
	}

	/** Counts the collapses of the notification panel, which Android would carry out. */
	@Implements(value = StatusBarManager.class, isInAndroidSdk = false)
	public static class BarraEstado extends ShadowStatusBarManager {
		/**
		 * Static, so it outlives a single call; the test sets it to zero after opening the survey,
		 * because earlier steps may already have collapsed the panel.
		 */
		static int recogidas;

		/**
		 * Replaces the framework method, so a reflective call to collapsePanels on the statusbar
		 * service is counted here instead of reaching Android.
		 */
		@Implementation
		protected void collapsePanels() {
			recogidas++;
		}
	}

	@Test
	@Config(shadows = BarraEstado.class)
	public void startAppRecogeLaBarraAlPerderElFoco() throws Exception {
		// Opening a survey first leaves the app logged in as demo before StartApp receives the
		// link.
		MenuTest.abrirEncuesta("Encuesta rápida");
		// The link has the server's shape: the hash demo104, a dash, then the Base64 of the
		// metadata pairs.
		String meta = Base64.encodeToString("mesa=4".getBytes(), Base64.NO_WRAP);
		Activity inicio = Anfitrion.abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("https://encuesta.queop.local/demo104-" + meta)));
		BarraEstado.recogidas = 0;
		// Gaining focus must not collapse anything; only losing it (as when the panel is pulled
		// down) collapses once.
		Anfitrion.controlador(inicio).windowFocusChanged(true);
		assertEquals(0, BarraEstado.recogidas);
		Anfitrion.controlador(inicio).windowFocusChanged(false);
		assertEquals(1, BarraEstado.recogidas);
	}

	@Test
	public void kioskServiceTraeLaAppSoloMientrasElModoKioscoEsteActivoYBloqueada() {
		Application app = RuntimeEnvironment.getApplication();
		((Session) app).setLocked(true);
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The app's own process is reported with IMPORTANCE_CACHED, so the service sees the app as
		// not in front.
		ActivityManager.RunningAppProcessInfo fondo = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		fondo.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(fondo));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constantes.PREF_KIOSK_MODE, true).commit();
		// The kiosk preference is set before the service is created, because the service reads it
		// on its periodic checks.
		ServiceController<KioskService> servicio = Robolectric.buildService(KioskService.class).create().startCommand(0, 1);
		// Idling runs the check the service posted, which should bring the app back through a
		// launcher-category intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent frente = shadowOf(app).getNextStartedActivity();
		assertTrue(frente.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertFalse(shadowOf(servicio.get()).isStoppedBySelf());

		// Unlocked by the admin (Android settings in front): the app stays in the background.
		((Session) app).setLocked(false);
		// Advancing the looper clock by 2 s lets the periodic check run again; while the app is
		// unlocked it must start nothing, which keeps Android settings usable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).getNextStartedActivity());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Constantes.PREF_KIOSK_MODE, false).commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(app).getNextStartedActivity());
		// With kiosk mode off, the service stops itself rather than keep checking.
		assertTrue(shadowOf(servicio.get()).isStoppedBySelf());
	}

	/**
	 * Counts only the keep-alives whose medio matches, so any others the stub has received are not
	 * counted.
	 */
	private static int keepalives(String medio) {
		int n = 0;
		for (JsonObject k : Anfitrion.servidor().getKeepalives()) {
			if (medio.equals(k.get("medio").getAsString()))
				n++;
		}
		return n;
	}

	@Test
	public void keepAlivesMientrasLaEncuestaEstaAlFrente() throws Exception {
		// The identifier file is written before the survey opens, so the keep-alives carry
		// "kiosko-keepalive" as their medio.
		try (FileWriter w = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), Constantes.fileIdentificador))) {
			w.write("kiosko-keepalive\n");
		}
		Encuesta encuesta = MenuTest.abrirEncuesta("Encuesta rápida");
		// The first keep-alive comes when the survey opens. Advancing the clock 60 s brings the
		// second, and esperar keeps looping because the send completes off the main thread.
		Anfitrion.esperar(() -> keepalives("kiosko-keepalive") == 1, 20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Anfitrion.esperar(() -> keepalives("kiosko-keepalive") == 2, 20000);

		// While paused, 61 s of looper time and 2 s of real time pass without a new keep-alive,
		// which shows the timer stops on pause.
		Anfitrion.controlador(encuesta).pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		Thread.sleep(2000); // room for a keep-alive that must not come
		assertEquals("none while paused", 2, keepalives("kiosko-keepalive"));
		// Resuming sends again without another 60 s wait.
		Anfitrion.controlador(encuesta).resume();
		Anfitrion.esperar(() -> keepalives("kiosko-keepalive") == 3, 20000);
	}
}
