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

import java.util.List;

/** demo104's complaint button has a redirect: the page opens with its token, the survey restarts. */
@RunWith(RobolectricTestRunner.class)
public class RedireccionTest {

	@After
	public void cerrarSocket() {
		((Session) RuntimeEnvironment.getApplication()).terminateWebSocketConnection();
	}

	@Test
	public void reclamoAbreSuPaginaConElTokenYReiniciaLaEncuesta() throws Exception {
		int antes = ProtectorTest.respuestas(104);
		Encuesta encuesta = MenuTest.abrirEncuesta("Encuesta rápida");
		ProtectorTest.tocar(encuesta, R.id.caritaAlegre);
		ProtectorTest.tocar(encuesta, R.id.caritaAlegre);
		ProtectorTest.botonesBuzon(encuesta).get(2).performClick();

		Activity web = Anfitrion.siguiente(1000);
		assertTrue(web instanceof WebviewActivity);
		String url = "https://" + Constantes.SERVIDOR + "/redir";
		assertEquals(url, web.getIntent().getStringExtra("url"));
		assertEquals("tok-104-reclamo", web.getIntent().getStringExtra("token"));
		WebView vista = (WebView) web.findViewById(R.id.webView);
		assertEquals(url, shadowOf(vista).getLastLoadedUrl());
		assertEquals("Bearer tok-104-reclamo", shadowOf(vista).getLastAdditionalHttpHeaders().get("Authorization"));

		// One second later the survey restarts: the response is stored and uploaded as "Derivado".
		ProtectorTest.avanzarReloj(1);
		Anfitrion.esperar(() -> ProtectorTest.respuestas(104) == antes + 1, 20000);
		List<JsonObject> respuestas = Anfitrion.servidor().getRespuestas();
		JsonObject ultima = respuestas.get(respuestas.size() - 1);
		assertEquals("Derivado", ultima.get("comentario").getAsString());
		assertEquals(3, ultima.get("tipoComentario").getAsInt());

		web.onBackPressed();
		assertTrue(web.isFinishing());
		assertFalse(encuesta.isFinishing());
	}
}
