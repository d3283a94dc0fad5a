package com.lansator.queopAppSence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lansator.queopAppSence.activities.Encuesta;
import com.lansator.queopAppSence.activities.ProtectorPantalla;
import com.lansator.queopAppSence.activities.StartApp;
import com.lansator.queopAppSence.services.WebSocketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import stub.servidor.ServidorStub;

/** The survey's WebSocket registers, heartbeats, reconnects and takes a pushed survey. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {

	@Test
	public void registraLatidoReconectaYAbreLaEncuestaEnviada() throws Exception {
		ServidorStub servidor = Anfitrion.servidor();
		Session sesion = (Session) RuntimeEnvironment.getApplication();
		// demo: instance 1, branch 10
		String idConexion = ServidorStub.idConexion(1, 10);
		AbrirEncuestaTest.credencialesGuardadas("demo", "demo123");
		int logouts = servidor.getLogoutsWebsocket().size();
		int latidos = servidor.getHeartbeats();

		AbrirEncuestaTest.abrirEnlace(AbrirEncuestaTest.enlace("demo101", "mesa=1"));

		// The earlier connection of the branch is logged out first, then this one registers.
		Anfitrion.esperar(() -> servidor.getLogoutsWebsocket().size() > logouts
				&& servidor.getRegistrados().contains(idConexion), 20000);
		// The first heartbeat goes 15 s after the connection opens.
		Anfitrion.esperar(() -> servidor.getHeartbeats() > latidos, 20000);

		// The server drops: the socket closes, and registers again once the server is back.
		ServidorStub.detener();
		Anfitrion.esperar(() -> !sesion.getWebSocketService().isOpen(), 20000);
		ServidorStub.iniciar();
		Anfitrion.esperar(() -> servidor.getRegistrados().contains(idConexion), 30000);

		// Two idle minutes open the screen saver.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		Activity protector = Anfitrion.siguiente(20000);
		assertTrue(protector instanceof ProtectorPantalla);

		// A survey pushed to the branch closes the screen saver and starts StartApp with its link.
		String enlace = AbrirEncuestaTest.enlace("demo103", "origen=push").getDataString();
		assertTrue(servidor.enviarStartSurvey(1, 10, enlace));
		Activity startApp = Anfitrion.siguiente(20000);
		assertTrue(startApp instanceof StartApp);
		assertEquals(enlace, startApp.getIntent().getDataString());
		assertTrue(protector.isFinishing());

		Activity encuesta = Anfitrion.siguiente(20000);
		assertTrue(encuesta instanceof Encuesta);
		assertEquals(103, sesion.getEncuestaActual().getIdEncuesta());
		assertEquals(Map.of("origen", "push"), Constantes.MAP_RA);

		// A push that reaches the socket after its permanent disconnect (log-out) opens nothing.
		WebSocketService socket = sesion.getWebSocketService();
		socket.disconnectPermanently();
		while (shadowOf(sesion).getNextStartedActivity() != null);
		socket.onMessage("{\"action\":\"start_survey\",\"data\":{\"linkEpa\":\"" + enlace + "\",\"codSucursal\":\"10\"}}");
		Thread.sleep(500);
		Anfitrion.esperar(() -> true, 10);
		assertNull(shadowOf(sesion).getNextStartedActivity());
	}
}
