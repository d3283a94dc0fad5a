package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.activities.WebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** demo104's complaint button has a redirect: the page opens with its token, the survey restarts. */
@RunWith(RobolectricTestRunner.class)
public class RedireccionTest {

	/**
	 * Closes the application's web socket after the test so it does not carry into other tests.
	 */
	@After
	public void cerrarSocket() {
		((Session) RuntimeEnvironment.getApplication()).terminateWebSocketConnection();
	}

	/** Responses to demo104 whose complaint (type 3) went to the redirect page. */
	private static int derivadas() {
		int n = 0;
		for (JsonObject r : Anfitrion.servidor().getRespuestas())
			if (r.get("idEncuesta").getAsInt() == 104 && r.has("comentario") && "Derivado".equals(r.get("comentario").getAsString())
					&& r.get("tipoComentario").getAsInt() == 3)
				n++;
		return n;
	}

	@Test
	public void reclamoAbreSuPaginaConElTokenYReiniciaLaEncuesta() throws Exception {
		int antes = derivadas();
		Encuesta encuesta = MenuTest.abrirEncuesta("Encuesta rápida");
		ProtectorTest.tocar(encuesta, R.id.caritaAlegre);
		ProtectorTest.tocar(encuesta, R.id.caritaAlegre);
		// Index 2 is the third ImageButton of the comment box, the complaint.
		ProtectorTest.botonesBuzon(encuesta).get(2).performClick();

		Activity web = Anfitrion.siguiente(1000);
		assertTrue(web instanceof WebviewActivity);
		// The expected address is built from Constantes.SERVIDOR, the same constant the app is
		// checked against.
		String url = "https://" + Constantes.SERVIDOR + "/redir";
		assertEquals(url, web.getIntent().getStringExtra("url"));
		assertEquals("tok-104-reclamo", web.getIntent().getStringExtra("token"));
		WebView vista = (WebView) web.findViewById(R.id.webView);
		// The shadow WebView records the last URL loaded and the extra headers sent with it.
		assertEquals(url, shadowOf(vista).getLastLoadedUrl());
		assertEquals("Bearer tok-104-reclamo", shadowOf(vista).getLastAdditionalHttpHeaders().get("Authorization"));

		// One second later the survey restarts: the response is stored and uploaded as "Derivado".
		ProtectorTest.avanzarReloj(1);
		// The count must rise by exactly one; a second upload would keep the condition false.
		Anfitrion.esperar(() -> derivadas() == antes + 1, 20000);

		web.onBackPressed();
		assertTrue(web.isFinishing());
		// The survey activity must still be running behind the web page.
		assertFalse(encuesta.isFinishing());
	}
}
