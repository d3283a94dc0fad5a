// Part of the stand-in for the survey server, which is not available: its WebSocket endpoint
// (wss, path /ws), where tablets register their branch and send heartbeats.
package stub.servidor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

class SocketServidor extends WebSocketServer {

	private final Datos datos;
	/** Socket of each branch, by its connection id (the md5 the tablet registers with). */
	private final Map<String, WebSocket> registrados = new ConcurrentHashMap<>();
	private final CountDownLatch iniciado = new CountDownLatch(1);
	private volatile Exception falla;

	SocketServidor(int puerto, SSLContext ssl, Datos datos) {
		super(new InetSocketAddress(puerto));
		this.datos = datos;
		setReuseAddr(true);
		setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
	}

	/** Waits until the port is open; throws what made it fail. */
	void esperarInicio() throws Exception {
		if (!iniciado.await(10, TimeUnit.SECONDS)) {
			throw new IllegalStateException("El WebSocket no abrió su puerto");
		}
		if (falla != null) {
			throw falla;
		}
	}

	@Override
	public void onStart() {
		iniciado.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		if (!"/ws".equals(handshake.getResourceDescriptor().split("\\?")[0])) {
			conn.close(CloseFrame.POLICY_VALIDATION, "Ruta desconocida");
		}
	}

	@Override
	public void onMessage(WebSocket conn, String mensaje) {
		JsonObject m;
		try {
			m = JsonParser.parseString(mensaje).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		if ("register".equals(Datos.texto(m, "action")) && Datos.texto(m, "sucursal") != null) {
			conn.setAttachment(Datos.texto(m, "sucursal"));
			registrados.put(Datos.texto(m, "sucursal"), conn);
		} else if ("heartbeat".equals(Datos.texto(m, "type"))) {
			datos.contarHeartbeat();
			conn.send("{\"action\":\"heartbeat_ack\"}");
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		String sucursal = conn.getAttachment();
		if (sucursal != null) {
			registrados.remove(sucursal, conn);
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			falla = ex;
			iniciado.countDown();
		}
	}

	/** Sends the text to the socket registered with that connection id; false when there is none. */
	boolean enviar(String idConexion, String texto) {
		WebSocket conn = registrados.get(idConexion);
		if (conn == null || !conn.isOpen()) {
			return false;
		}
		conn.send(texto);
		return true;
	}

	/** Closes the socket registered with that connection id, if any. */
	void cerrar(String idConexion) {
		WebSocket conn = registrados.remove(idConexion);
		if (conn != null) {
			conn.close();
		}
	}

	Set<String> registrados() {
		return new TreeSet<>(registrados.keySet());
	}
}
