// Part of the stand-in for the survey server, which is not available: starts HTTPS on 8443 (the
// API under /api, the images, the update file and the admin calls) and WSS on 8444 (ports set by
// the system property queop.servidor=host:port), with a
// self-signed certificate it makes itself. Runs alone (main) or inside a test JVM (iniciar/detener).
package stub.servidor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorStub {

	/** host:port of the HTTPS API, the same setting that points the app here; WSS on the next port. */
	public static final String SERVIDOR = System.getProperty("queop.servidor", "localhost:8443");
	public static final int PUERTO_HTTPS = Integer.parseInt(SERVIDOR.substring(SERVIDOR.lastIndexOf(':') + 1));
	public static final int PUERTO_WSS = PUERTO_HTTPS + 1;
	public static final String CLAVE = "queopstub";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Gson GSON_LEGIBLE = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
	/** Last-Modified of every image, fixed for the life of this process, since the app caches by it. */
	private static final String ULTIMA_MODIFICACION = DateTimeFormatter.RFC_1123_DATE_TIME
			.format(ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS));
	private static final byte[] APK = "Archivo de ejemplo del servidor de prueba: la actualización no se instala aquí.\n"
			.getBytes(StandardCharsets.UTF_8);
	private static final Pattern IMAGEN = Pattern.compile("(layout|bienvenida)/(\\d+)_(\\d+)\\.png");

	private static ServidorStub instancia;

	private final Datos datos;
	private final SSLContext ssl;
	private HttpsServer https;
	private ExecutorService hilos;
	private SocketServidor socket;

	private ServidorStub(Datos datos, SSLContext ssl) {
		this.datos = datos;
		this.ssl = ssl;
	}

	public static void main(String[] args) throws Exception {
		iniciar();
		System.out.println("Servidor de prueba: HTTPS https://localhost:" + PUERTO_HTTPS + " (API en /api), WSS wss://localhost:" + PUERTO_WSS + "/ws");
		System.out.println("Almacén de confianza: " + archivoConfianza().getAbsolutePath() + " (clave " + CLAVE + ")");
		Thread.currentThread().join();
	}

	/**
	 * Starts the stand-in, or returns the one already running. After detener() it starts again
	 * with the same data and records.
	 */
	public static synchronized ServidorStub iniciar() {
		try {
			if (instancia == null) {
				Datos datos = new Datos(Path.of(System.getProperty("stub.datos", "stubs/servidor/datos.json")));
				instancia = new ServidorStub(datos, contextoSsl());
			}
			if (instancia.https == null) {
				instancia.abrir();
			}
			return instancia;
		} catch (Exception e) {
			throw new IllegalStateException("No se pudo iniciar el servidor de prueba", e);
		}
	}

	/** Stops both ports (the sockets are dropped); the data stays for the next iniciar(). */
	public static synchronized void detener() {
		if (instancia == null || instancia.https == null) {
			return;
		}
		instancia.https.stop(0);
		instancia.hilos.shutdownNow();
		try {
			instancia.socket.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		instancia.https = null;
		instancia.socket = null;
	}

	private void abrir() throws Exception {
		socket = new SocketServidor(PUERTO_WSS, ssl, datos);
		socket.start();
		socket.esperarInicio();
		https = HttpsServer.create(new InetSocketAddress(PUERTO_HTTPS), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		hilos = Executors.newCachedThreadPool();
		https.setExecutor(hilos);
		https.createContext("/", this::atender);
		https.start();
	}

	// ---- for tests: what the stand-in recorded, and the admin actions ----

	public List<JsonObject> getRespuestas() {
		return datos.copia(datos.respuestas);
	}

	public List<JsonObject> getAlarmas() {
		return datos.copia(datos.alarmas);
	}

	public List<JsonObject> getKeepalives() {
		return datos.copia(datos.keepalives);
	}

	public List<JsonObject> getCierres() {
		return datos.copia(datos.cierres);
	}

	public List<JsonObject> getLogoutsWebsocket() {
		return datos.copia(datos.logoutsWebsocket);
	}

	/** androidId → identifier given to it. */
	public Map<String, String> getIdentificadores() {
		return datos.identificadores();
	}

	public int getHeartbeats() {
		return datos.heartbeats();
	}

	/** Connection ids (md5) of the sockets registered now. */
	public Set<String> getRegistrados() {
		return socket == null ? Set.of() : socket.registrados();
	}

	/** Sends start_survey to the tablet registered for that branch; false when none is. */
	public boolean enviarStartSurvey(int idInstancia, int idSucursal, String linkEpa) {
		return enviarStartSurvey(idInstancia, idSucursal, linkEpa, "Nueva encuesta disponible");
	}

	/** Raises the survey's version by one (its configuration changed); -1 when it is unknown. */
	public int cambiarVersion(int idEncuesta) {
		return datos.cambiarVersion(idEncuesta);
	}

	/** The id a tablet registers with: MD5 hex of idInstancia + "____" + idSucursal. */
	public static String idConexion(int idInstancia, int idSucursal) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5")
					.digest((idInstancia + "____" + idSucursal).getBytes(StandardCharsets.UTF_8));
			return HexFormat.of().formatHex(md5);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean enviarStartSurvey(int idInstancia, int idSucursal, String linkEpa, String mensaje) {
		JsonObject data = new JsonObject();
		data.addProperty("linkEpa", linkEpa);
		data.addProperty("codSucursal", String.valueOf(idSucursal));
		data.addProperty("mensaje", mensaje);
		data.addProperty("fecha", LocalDateTime.now().withNano(0).toString().replace('T', ' '));
		JsonObject m = new JsonObject();
		m.addProperty("action", "start_survey");
		m.add("data", data);
		return socket != null && socket.enviar(idConexion(idInstancia, idSucursal), GSON.toJson(m));
	}

	// ---- HTTPS ----

	private void atender(HttpExchange ex) throws IOException {
		try {
			String ruta = ex.getRequestURI().getPath();
			if (ruta.startsWith("/api/")) {
				api(ex, ruta.substring(5), leer(ex));
			} else if (ruta.startsWith("/admin/")) {
				admin(ex, ruta.substring(7), leer(ex));
			} else if (ruta.startsWith("/img/")) {
				imagen(ex, ruta.substring(5));
			} else if (ruta.equals("/app.apk")) {
				responder(ex, 200, "application/vnd.android.package-archive", APK);
			} else if (ruta.equals("/redir")) {
				String html = "<html><body><h1>Página de reclamos</h1><p>" + ex.getRequestURI().getQuery() + "</p></body></html>";
				responder(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else {
				error(ex, 404, "Ruta desconocida: " + ruta);
			}
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
			error(ex, 400, "JSON no válido: " + e.getMessage());
		} catch (Exception e) {
			error(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String ruta, JsonObject c) throws IOException {
		switch (ruta) {
			case "login": {
				JsonObject resp = datos.login(Datos.texto(c, "user"), Datos.texto(c, "pass"));
				if (resp == null) {
					error(ex, 401, "Usuario o contraseña incorrectos");
				} else {
					json(ex, resp);
				}
				break;
			}
			case "encuesta": {
				JsonObject encuesta = datos.encuesta(Datos.texto(c, "hash"));
				if (encuesta == null) {
					error(ex, 404, "Encuesta no encontrada");
				} else {
					json(ex, encuesta);
				}
				break;
			}
			case "encuesta/configuracion": {
				JsonObject resp = new JsonObject();
				resp.addProperty("cambia", datos.cambiaConfiguracion(Datos.entero(c, "idEncuesta"), Datos.entero(c, "version")));
				json(ex, resp);
				break;
			}
			case "encuesta/version": {
				JsonObject version = datos.version(Datos.entero(c, "idEncuesta"));
				if (version == null) {
					error(ex, 404, "Encuesta no encontrada");
				} else {
					json(ex, version);
				}
				break;
			}
			case "encuestas":
				json(ex, datos.encuestas(Datos.entero(c, "idInstancia")));
				break;
			case "identificador": {
				JsonObject resp = new JsonObject();
				resp.addProperty("identificador", datos.identificador(Datos.texto(c, "androidId")));
				json(ex, resp);
				break;
			}
			case "alarma":
				anotar(ex, datos.alarmas, c);
				break;
			case "respuesta":
				anotar(ex, datos.respuestas, c);
				break;
			case "keepalive":
				anotar(ex, datos.keepalives, c);
				break;
			case "sesion/cerrar":
				anotar(ex, datos.cierres, c);
				break;
			case "websocket/logout":
				socket.cerrar(idConexion(Datos.entero(c, "idInstancia"), Datos.entero(c, "idSucursal")));
				anotar(ex, datos.logoutsWebsocket, c);
				break;
			case "app/version":
				json(ex, datos.app());
				break;
			default:
				error(ex, 404, "Ruta desconocida: /api/" + ruta);
		}
	}

	private void admin(HttpExchange ex, String ruta, JsonObject c) throws IOException {
		switch (ruta) {
			case "registro": {
				JsonObject r = new JsonObject();
				r.add("respuestas", GSON.toJsonTree(getRespuestas()));
				r.add("alarmas", GSON.toJsonTree(getAlarmas()));
				r.add("keepalives", GSON.toJsonTree(getKeepalives()));
				r.add("cierres", GSON.toJsonTree(getCierres()));
				r.add("logoutsWebsocket", GSON.toJsonTree(getLogoutsWebsocket()));
				r.add("identificadores", GSON.toJsonTree(getIdentificadores()));
				r.addProperty("heartbeats", getHeartbeats());
				r.add("registrados", GSON.toJsonTree(new ArrayList<>(getRegistrados())));
				responder(ex, 200, "application/json; charset=utf-8", GSON_LEGIBLE.toJson(r).getBytes(StandardCharsets.UTF_8));
				break;
			}
			case "start_survey": {
				int idInstancia = Datos.entero(c, "idInstancia");
				int idSucursal = Datos.entero(c, "idSucursal");
				JsonObject usuario = c.has("user") ? datos.usuario(Datos.texto(c, "user")) : null;
				if (usuario != null) {
					idInstancia = Datos.entero(usuario, "idInstancia");
					idSucursal = Datos.entero(usuario, "idSucursal");
				}
				String mensaje = c.has("mensaje") ? Datos.texto(c, "mensaje") : "Nueva encuesta disponible";
				if (enviarStartSurvey(idInstancia, idSucursal, Datos.texto(c, "linkEpa"), mensaje)) {
					json(ex, new JsonObject());
				} else {
					error(ex, 404, "No hay una tablet registrada para esa sucursal");
				}
				break;
			}
			case "cambiar_version": {
				int version = cambiarVersion(Datos.entero(c, "idEncuesta"));
				if (version < 0) {
					error(ex, 404, "Encuesta no encontrada");
				} else {
					JsonObject resp = new JsonObject();
					resp.addProperty("idEncuesta", Datos.entero(c, "idEncuesta"));
					resp.addProperty("version", version);
					json(ex, resp);
				}
				break;
			}
			default:
				error(ex, 404, "Ruta desconocida: /admin/" + ruta);
		}
	}

	/** GET /img/layout/<idSucursal>_<inches>.png and /img/bienvenida/<idEncuesta>_<inches>.png. */
	private void imagen(HttpExchange ex, String ruta) throws IOException {
		Matcher m = IMAGEN.matcher(ruta);
		String nombre = null;
		if (m.matches() && m.group(1).equals("layout")) {
			String sucursal = datos.sucursal(Integer.parseInt(m.group(2)));
			nombre = sucursal == null ? null : "Plano de " + sucursal + " (" + m.group(3) + "\")";
		} else if (m.matches()) {
			String encuesta = datos.nombreEncuesta(Integer.parseInt(m.group(2)));
			nombre = encuesta == null ? null : "Bienvenida: " + encuesta;
		}
		if (nombre == null) {
			error(ex, 404, "Imagen no encontrada: " + ruta);
			return;
		}
		ex.getResponseHeaders().set("Last-Modified", ULTIMA_MODIFICACION);
		responder(ex, 200, "image/png", png(1280, 800, m.group(1).equals("layout") ? "#1565C0" : "#2E7D32", nombre));
	}

	private static JsonObject leer(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			String cuerpo = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return cuerpo.isBlank() ? new JsonObject() : JsonParser.parseString(cuerpo).getAsJsonObject();
		}
	}

	private void anotar(HttpExchange ex, List<JsonObject> lista, JsonObject cuerpo) throws IOException {
		datos.anotar(lista, cuerpo);
		json(ex, new JsonObject());
	}

	private static void json(HttpExchange ex, JsonElement cuerpo) throws IOException {
		responder(ex, 200, "application/json; charset=utf-8", GSON.toJson(cuerpo).getBytes(StandardCharsets.UTF_8));
	}

	private static void error(HttpExchange ex, int estado, String mensaje) throws IOException {
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("mensaje", mensaje);
		responder(ex, estado, "application/json; charset=utf-8", GSON.toJson(cuerpo).getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange ex, int estado, String tipo, byte[] cuerpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(cuerpo);
		}
	}

	// ---- images ----

	/** A PNG of one colour (#RRGGBB) with the text written across it in white. */
	static byte[] png(int ancho, int alto, String color, String texto) {
		BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, ancho, alto);
		g.setColor(Color.WHITE);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int tamano = alto / 4;
		FontMetrics fm;
		do {
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, tamano));
			fm = g.getFontMetrics();
			tamano--;
		} while (fm.stringWidth(texto) > ancho * 9 / 10 && tamano > 8);
		g.drawString(texto, (ancho - fm.stringWidth(texto)) / 2, (alto - fm.getHeight()) / 2 + fm.getAscent());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static String base64Png(int ancho, int alto, String color, String texto) {
		return Base64.getEncoder().encodeToString(png(ancho, alto, color, texto));
	}

	// ---- certificate ----

	private static File archivoConfianza() {
		return new File(System.getProperty("stub.truststore", "stubs/servidor/target/confianza.p12"));
	}

	/**
	 * Makes the key store (self-signed, localhost and 127.0.0.1) and the trust store holding its
	 * certificate when they are missing, and returns the server's SSL context.
	 */
	private static SSLContext contextoSsl() throws Exception {
		File llaves = new File(System.getProperty("stub.keystore", "stubs/servidor/target/servidor.p12"));
		File confianza = archivoConfianza();
		if (!llaves.exists()) {
			llaves.getAbsoluteFile().getParentFile().mkdirs();
			confianza.delete();
			keytool("-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", llaves.getPath(), "-storepass", CLAVE, "-keypass", CLAVE);
		}
		if (!confianza.exists()) {
			confianza.getAbsoluteFile().getParentFile().mkdirs();
			File certificado = File.createTempFile("servidor", ".cer");
			keytool("-exportcert", "-alias", "servidor", "-keystore", llaves.getPath(), "-storepass", CLAVE,
					"-file", certificado.getPath());
			keytool("-importcert", "-noprompt", "-alias", "servidor", "-file", certificado.getPath(),
					"-keystore", confianza.getPath(), "-storetype", "PKCS12", "-storepass", CLAVE);
			certificado.delete();
		}
		KeyStore almacen = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(llaves)) {
			almacen.load(in, CLAVE.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(almacen, CLAVE.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static void keytool(String... argumentos) throws Exception {
		List<String> comando = new ArrayList<>();
		comando.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
		comando.addAll(List.of(argumentos));
		Process p = new ProcessBuilder(comando).redirectErrorStream(true).start();
		String salida = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException("keytool falló: " + salida);
		}
	}
}
