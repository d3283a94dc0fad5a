/*
 * Runs EncuestaDBO and UsuarioDBO against the database of the Robolectric application, with small
 * factories that set only the fields each test reads. The tests cover several cases: finding a
 * survey by hash once an assignment links it, replacing a survey while its assignment stays,
 * listing per user by order, the queue of answers still to upload, and offline login against the
 * stored password. The opening null and count checks expect an empty store at the start of each
 * test.
 */
package com.lansator.queopAppSence.dbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;
import com.lansator.queopAppSence.dto.LoginDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.UsuarioDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncuestaDBOTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Only id, name and version are set; every other field keeps its default.
	 */
	private static EncuestaDTO encuesta(int id, String nombre, int version) {
		EncuestaDTO e = new EncuestaDTO();
		e.setIdEncuesta(id);
		e.setNombre(nombre);
		e.setVersion(version);
		return e;
	}

	private static UsuarioDTO usuario(int id) {
		UsuarioDTO u = new UsuarioDTO();
		u.setIdUsuario(id);
		return u;
	}

	/**
	 * idAsignacion and orden are the values the listing test sorts by and reads back.
	 */
	private static ListadoEncuestasDTO entrada(int idEncuesta, String hash, int idAsignacion, int orden) {
		ListadoEncuestasDTO l = new ListadoEncuestasDTO();
		l.setIdEncuesta(idEncuesta);
		l.setHash(hash);
		l.setIdAsignacion(idAsignacion);
		l.setOrden(orden);
		return l;
	}

	@Test
	public void encuentraPorHashTrasAsignaEncuesta2() {
		// A saved survey cannot be found by hash until asignaEncuesta2 links it. The last
		// argument, 55, becomes its idAsignacion.
		assertNull(EncuestaDBO.getEncuestaByHash("h1", context));
		EncuestaDBO.guardaEncuestaByEncuesta(encuesta(7, "Uno", 1), usuario(1), context);
		assertNull(EncuestaDBO.getEncuestaByHash("h1", context));
		EncuestaDBO.asignaEncuesta2(7, "h1", usuario(1), context, 55);

		EncuestaDTO e = EncuestaDBO.getEncuestaByHash("h1", context);
		assertNotNull(e);
		assertEquals(7, e.getIdEncuesta());
		assertEquals("Uno", e.getNombre());
		assertEquals(55, e.getIdAsignacion());
		assertNull(EncuestaDBO.getEncuestaByHash("otro", context));
	}

	@Test
	public void reemplazaAlDescargarDeNuevo() {
		assertNull(EncuestaDBO.getEncuestaById(7, context));
		EncuestaDBO.guardaEncuestaByEncuesta(encuesta(7, "Vieja", 1), usuario(1), context);
		EncuestaDBO.asignaEncuesta2(7, "h1", usuario(1), context, 55);

		// After the delete and a save of version 2, hash h1 still resolves, now to the new name.
		// So the assignment is expected to survive the delete of the survey row.
		EncuestaDBO.eliminarEncuestaById(7, context);
		assertNull(EncuestaDBO.getEncuestaById(7, context));
		EncuestaDBO.guardaEncuestaByEncuesta(encuesta(7, "Nueva", 2), usuario(1), context);

		assertEquals(2, EncuestaDBO.getEncuestaById(7, context).getVersion());
		assertEquals("Nueva", EncuestaDBO.getEncuestaByHash("h1", context).getNombre());
	}

	@Test
	public void listadoSoloDelUsuarioPorOrden() {
		// User 1 gets order 1 and order 0; user 2's survey also has order 0. asignaEncuesta adds a
		// second assignment of survey 1 with hash ha2 and order 2. The test expects idAsignacion
		// 11 from the last argument, not the entry's 0.
		EncuestaDBO.guardaEncuesta(encuesta(1, "A", 1), usuario(1), entrada(1, "ha", 10, 1), context);
		EncuestaDBO.guardaEncuesta(encuesta(2, "B", 1), usuario(1), entrada(2, "hb", 20, 0), context);
		EncuestaDBO.guardaEncuesta(encuesta(3, "C", 1), usuario(2), entrada(3, "hc", 30, 0), context);
		EncuestaDBO.asignaEncuesta(entrada(1, "ha2", 0, 2), usuario(1), context, 11);

		// Expected order is by orden: hb (0), ha (1), ha2 (2). User 2's survey is left out.
		ArrayList<ListadoEncuestasDTO> lista = EncuestaDBO.getListadoEncuestaByUsuario(usuario(1), context);
		assertEquals(3, lista.size());
		assertEquals("hb", lista.get(0).getHash());
		assertEquals("B", lista.get(0).getNombre());
		assertEquals(20, lista.get(0).getIdAsignacion());
		assertEquals("ha", lista.get(1).getHash());
		assertEquals("ha2", lista.get(2).getHash());
		assertEquals(11, lista.get(2).getIdAsignacion());
		assertEquals(1, lista.get(2).getIdEncuesta());

		// Quitar la asignación y borrar las del usuario 1 no toca al usuario 2
		EncuestaDBO.desasignaEncuestaUsuario(1, 1, context);
		// Survey and user are both 1 here. The count dropping from 3 to 1 means both assignments
		// of survey 1 are removed.
		assertEquals(1, EncuestaDBO.getListadoEncuestaByUsuario(usuario(1), context).size());
		EncuestaDBO.borrarEncuestasByIdUsuario(1, context);
		assertEquals(0, EncuestaDBO.getListadoEncuestaByUsuario(usuario(1), context).size());
		// Survey 2 belonged only to user 1, so the test expects it gone from the survey table too.
		assertNull(EncuestaDBO.getEncuestaById(2, context));
		assertEquals(1, EncuestaDBO.getListadoEncuestaByUsuario(usuario(2), context).size());
	}

	@Test
	public void respuestaPendienteSeLeeYSeMarcaSubida() {
		RespuestaDTO r1 = new RespuestaDTO();
		r1.setIdEncuesta(7);
		r1.setComentario("primera");
		RespuestaDTO r2 = new RespuestaDTO();
		r2.setIdEncuesta(8);
		EncuestaDBO.guardaRespuesta(r1, context);
		EncuestaDBO.guardaRespuesta(r2, context);
		assertEquals(2, EncuestaDBO.contarRespuestasPorSubir(context));

		// Keys are stored row ids, and the map keeps its fill order, so the first entry is
		// expected to be the first saved answer (survey 7).
		LinkedHashMap<Integer, RespuestaDTO> pendientes = EncuestaDBO.getRespuestasPorSubir(context);
		assertEquals(2, pendientes.size());
		Map.Entry<Integer, RespuestaDTO> primera = pendientes.entrySet().iterator().next();
		assertEquals(7, primera.getValue().getIdEncuesta());
		assertEquals("primera", primera.getValue().getComentario());

		// Marking by that key removes the answer from both the count and the pending map, which
		// leaves survey 8.
		EncuestaDBO.marcarRespuestaSubida(primera.getKey(), context);
		assertEquals(1, EncuestaDBO.contarRespuestasPorSubir(context));
		pendientes = EncuestaDBO.getRespuestasPorSubir(context);
		assertEquals(1, pendientes.size());
		assertEquals(8, pendientes.values().iterator().next().getIdEncuesta());
	}

	@Test
	public void loginSinConexionCompruebaPass() {
		LoginDTO login = new LoginDTO();
		login.setUser("ana");
		login.setPass("clave");
		UsuarioDTO u = new UsuarioDTO();
		u.setIdInstancia(1001);
		u.setSucursal("Centro");
		int id = UsuarioDBO.guardarUsuario(login, u, context);
		// Mismo usuario: se actualiza la fila, mismo id
		u.setIdInstancia(1002);
		assertEquals(id, UsuarioDBO.guardarUsuario(login, u, context));

		// Offline login reads the row back by user and password, carrying the values of the second
		// save and the branch of the first.
		UsuarioDTO guardado = UsuarioDBO.LoginDBO(login, context);
		assertNotNull(guardado);
		assertEquals(id, guardado.getIdUsuario());
		assertEquals(1002, guardado.getIdInstancia());
		assertEquals("Centro", guardado.getSucursal());

		LoginDTO mala = new LoginDTO();
		mala.setUser("ana");
		mala.setPass("otra");
		// The same user with another password gives null.
		assertNull(UsuarioDBO.LoginDBO(mala, context));
	}
}
