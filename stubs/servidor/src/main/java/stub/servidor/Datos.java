// Part of the stand-in for the survey server, which is not available: its data in memory, seeded
// from datos.json, and everything the tablets send to it.
package stub.servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class Datos {

	private final JsonObject app;
	private final List<JsonObject> usuarios = new ArrayList<>();
	private final List<JsonObject> asignaciones = new ArrayList<>();
	private final Map<Integer, JsonObject> encuestas = new LinkedHashMap<>();

	final List<JsonObject> respuestas = new ArrayList<>();
	final List<JsonObject> alarmas = new ArrayList<>();
	final List<JsonObject> keepalives = new ArrayList<>();
	final List<JsonObject> cierres = new ArrayList<>();
	final List<JsonObject> logoutsWebsocket = new ArrayList<>();
	private final Map<String, String> identificadores = new LinkedHashMap<>();
	private int heartbeats;

	Datos(Path archivo) throws IOException {
		JsonObject raiz = JsonParser.parseString(Files.readString(archivo, StandardCharsets.UTF_8)
				.replace("https://localhost:8443", "https://" + ServidorStub.SERVIDOR)).getAsJsonObject();
		generarImagenes(raiz);
		app = raiz.getAsJsonObject("app");
		raiz.getAsJsonArray("usuarios").forEach(u -> usuarios.add(u.getAsJsonObject()));
		raiz.getAsJsonArray("asignaciones").forEach(a -> asignaciones.add(a.getAsJsonObject()));
		for (JsonElement e : raiz.getAsJsonArray("encuestas")) {
			encuestas.put(entero(e.getAsJsonObject(), "idEncuesta"), e.getAsJsonObject());
		}
	}

	/** A text "png:#RRGGBB:Texto" in the seed becomes a Base64 PNG of that colour with that text. */
	private static void generarImagenes(JsonElement elemento) {
		if (elemento.isJsonObject()) {
			for (Entry<String, JsonElement> e : elemento.getAsJsonObject().entrySet()) {
				String png = imagen(e.getValue());
				if (png != null) {
					e.setValue(new JsonPrimitive(png));
				} else {
					generarImagenes(e.getValue());
				}
			}
		} else if (elemento.isJsonArray()) {
			JsonArray arreglo = elemento.getAsJsonArray();
			for (int i = 0; i < arreglo.size(); i++) {
				String png = imagen(arreglo.get(i));
				if (png != null) {
					arreglo.set(i, new JsonPrimitive(png));
				} else {
					generarImagenes(arreglo.get(i));
				}
			}
		}
	}

	private static String imagen(JsonElement valor) {
		if (!valor.isJsonPrimitive() || !valor.getAsJsonPrimitive().isString() || !valor.getAsString().startsWith("png:")) {
			return null;
		}
		String[] partes = valor.getAsString().split(":", 3);
		return ServidorStub.base64Png(240, 120, partes[1], partes[2]);
	}

	static int entero(JsonObject o, String nombre) {
		JsonElement e = o.get(nombre);
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}

	static String texto(JsonObject o, String nombre) {
		JsonElement e = o.get(nombre);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** The login reply (LoginRespDTO), or null when the credentials are wrong. */
	synchronized JsonObject login(String user, String pass) {
		for (JsonObject u : usuarios) {
			if (texto(u, "user").equals(user) && texto(u, "pass").equals(pass)) {
				JsonObject resp = u.deepCopy();
				resp.remove("user");
				resp.remove("pass");
				return resp;
			}
		}
		return null;
	}

	synchronized JsonObject usuario(String user) {
		for (JsonObject u : usuarios) {
			if (texto(u, "user").equals(user)) {
				return u;
			}
		}
		return null;
	}

	/** Branch name of a seeded user, or null when no user has that branch. */
	synchronized String sucursal(int idSucursal) {
		for (JsonObject u : usuarios) {
			if (entero(u, "idSucursal") == idSucursal) {
				return texto(u, "sucursal");
			}
		}
		return null;
	}

	/** The surveys assigned to an instance, as ListadoEncuestasDTO, by their order. */
	synchronized JsonArray encuestas(int idInstancia) {
		JsonArray lista = new JsonArray();
		asignaciones.stream()
				.filter(a -> entero(a, "idInstancia") == idInstancia)
				.sorted(Comparator.comparingInt(a -> entero(a, "orden")))
				.forEach(a -> {
					JsonObject item = new JsonObject();
					item.addProperty("idEncuesta", entero(a, "idEncuesta"));
					item.addProperty("hash", texto(a, "hash"));
					item.addProperty("idAsignacion", entero(a, "idAsignacion"));
					item.addProperty("orden", entero(a, "orden"));
					item.addProperty("nombre", texto(encuestas.get(entero(a, "idEncuesta")), "nombre"));
					lista.add(item);
				});
		return lista;
	}

	/** The survey of the assignment with that hash (EncuestaDTO with its idAsignacion), or null. */
	synchronized JsonObject encuesta(String hash) {
		for (JsonObject a : asignaciones) {
			if (texto(a, "hash").equals(hash)) {
				JsonObject encuesta = encuestas.get(entero(a, "idEncuesta")).deepCopy();
				encuesta.addProperty("idAsignacion", entero(a, "idAsignacion"));
				return encuesta;
			}
		}
		return null;
	}

	synchronized String nombreEncuesta(int idEncuesta) {
		JsonObject e = encuestas.get(idEncuesta);
		return e == null ? null : texto(e, "nombre");
	}

	/** True when the survey is unknown or its stored version differs from the client's. */
	synchronized boolean cambiaConfiguracion(int idEncuesta, int version) {
		JsonObject e = encuestas.get(idEncuesta);
		return e == null || entero(e, "version") != version;
	}

	/** VersionEncuestaDTO of the survey, or null when it is unknown. */
	synchronized JsonObject version(int idEncuesta) {
		JsonObject e = encuestas.get(idEncuesta);
		if (e == null) {
			return null;
		}
		JsonObject v = new JsonObject();
		v.addProperty("idEncuesta", idEncuesta);
		v.addProperty("version", entero(e, "version"));
		return v;
	}

	/** Raises the survey's version by one and returns it; -1 when the survey is unknown. */
	synchronized int cambiarVersion(int idEncuesta) {
		JsonObject e = encuestas.get(idEncuesta);
		if (e == null) {
			return -1;
		}
		e.addProperty("version", entero(e, "version") + 1);
		return entero(e, "version");
	}

	/** The same identifier every time for one androidId; a new one (TAB-0001, ...) the first time. */
	synchronized String identificador(String androidId) {
		return identificadores.computeIfAbsent(String.valueOf(androidId),
				a -> String.format("TAB-%04d", identificadores.size() + 1));
	}

	synchronized JsonObject app() {
		return app.deepCopy();
	}

	/** Keeps what a tablet sent, with the time it arrived under "recibido". */
	synchronized void anotar(List<JsonObject> lista, JsonObject cuerpo) {
		JsonObject copia = cuerpo.deepCopy();
		copia.addProperty("recibido", LocalDateTime.now().withNano(0).toString());
		lista.add(copia);
	}

	synchronized List<JsonObject> copia(List<JsonObject> lista) {
		return new ArrayList<>(lista);
	}

	synchronized Map<String, String> identificadores() {
		return new LinkedHashMap<>(identificadores);
	}

	synchronized void contarHeartbeat() {
		heartbeats++;
	}

	synchronized int heartbeats() {
		return heartbeats;
	}
}
