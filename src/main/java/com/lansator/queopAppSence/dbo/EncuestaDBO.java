/*
 * Keeps surveys, their assignments and finished answers in the local SQLite database. Surveys are
 * stored whole as Gson JSON keyed by survey id. Assignment rows link a hash to a survey, a user,
 * an assignment id and an order. The lookups by hash and the offline listing join the two tables,
 * so an assignment whose survey row is missing is not returned. Answers form an upload queue:
 * guardaRespuesta adds them with subida 0, getRespuestasPorSubir reads them keyed by local id, and
 * marcarRespuestaSubida takes such an id to set the flag. Each method opens its own database and
 * closes it in finally.
 */
package com.lansator.queopAppSence.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.UsuarioDTO;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Encuestas, asignaciones (hash -> encuesta, usuario, asignación) y respuestas guardadas en la tablet.
 */
public class EncuestaDBO {

	/**
	 * One Gson instance serves every method; Gson is thread-safe, so sharing it is fine.
	 */
	private static final Gson gson = new Gson();

	/** La encuesta enlazada al hash, con el idAsignacion de ese enlace; null si no está guardada. */
	public static EncuestaDTO getEncuestaByHash(String hash, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getReadableDatabase();
		try {
			// This is an inner join, so a hash whose survey row was deleted returns null, just
			// like an unknown hash.
			Cursor c = db.rawQuery("SELECT e.json, a.id_asignacion FROM asignacion a"
					+ " JOIN encuesta e ON e.id_encuesta = a.id_encuesta WHERE a.hash = ?",
					new String[] { hash });
			EncuestaDTO encuesta = null;
			if (c.moveToFirst()) {
				encuesta = gson.fromJson(c.getString(0), EncuestaDTO.class);
				// The assignment id comes from the assignment row and replaces whatever the JSON
				// held, so one survey reached through two hashes carries two different ids.
				encuesta.setIdAsignacion(c.getInt(1));
			}
			c.close();
			return encuesta;
		} finally {
			db.close();
		}
	}

	/** La encuesta guardada con ese id; null si no está. */
	public static EncuestaDTO getEncuestaById(int idEncuesta, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT json FROM encuesta WHERE id_encuesta = ?",
					new String[] { String.valueOf(idEncuesta) });
			EncuestaDTO encuesta = null;
			if (c.moveToFirst())
				encuesta = gson.fromJson(c.getString(0), EncuestaDTO.class);
			c.close();
			return encuesta;
		} finally {
			db.close();
		}
	}

	/** Borra la copia guardada de la encuesta; sus asignaciones se mantienen. */
	public static void eliminarEncuestaById(int idEncuesta, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			// Assignment rows stay, but the join queries skip them until the survey is saved
			// again.
			db.delete("encuesta", "id_encuesta = ?", new String[] { String.valueOf(idEncuesta) });
		} finally {
			db.close();
		}
	}

	/** Guarda (o reemplaza) la encuesta para el usuario. */
	public static void guardaEncuestaByEncuesta(EncuestaDTO encuesta, UsuarioDTO usuario, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			// No assignment row is written, so the survey only shows in the listing or a hash
			// lookup once it has been assigned.
			insertaEncuesta(db, encuesta, usuario);
		} finally {
			db.close();
		}
	}

	/** Guarda la encuesta junto con su entrada del listado (hash, idAsignacion, orden). */
	public static void guardaEncuesta(EncuestaDTO encuesta, UsuarioDTO usuario,
			ListadoEncuestasDTO listado, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			// Both writes commit together. If an exception escapes, endTransaction runs without
			// setTransactionSuccessful and rolls both back.
			db.beginTransaction();
			insertaEncuesta(db, encuesta, usuario);
			insertaAsignacion(db, listado.getHash(), encuesta.getIdEncuesta(), usuario,
					listado.getIdAsignacion(), listado.getOrden());
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/** Registra solo la asignación de una encuesta ya guardada y vigente. */
	public static void asignaEncuesta(ListadoEncuestasDTO listado, UsuarioDTO usuario, Context context,
			int idAsignacion) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			// The assignment id comes from the parameter, not from listado; the survey id, hash
			// and order come from listado.
			insertaAsignacion(db, listado.getHash(), listado.getIdEncuesta(), usuario, idAsignacion,
					listado.getOrden());
		} finally {
			db.close();
		}
	}

	/** Enlaza el hash con la encuesta, el usuario y la asignación. */
	public static void asignaEncuesta2(int idEncuesta, String hash, UsuarioDTO usuario, Context context,
			int idAsignacion) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			// The order is fixed at 0, so in the listing these rows sort ahead of any assignment
			// with a positive order.
			insertaAsignacion(db, hash, idEncuesta, usuario, idAsignacion, 0);
		} finally {
			db.close();
		}
	}

	/** Quita las asignaciones del usuario para esa encuesta. */
	public static void desasignaEncuestaUsuario(int idUsuario, int idEncuesta, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			db.delete("asignacion", "id_usuario = ? AND id_encuesta = ?",
					new String[] { String.valueOf(idUsuario), String.valueOf(idEncuesta) });
		} finally {
			db.close();
		}
	}

	/** Borra las encuestas guardadas del usuario y sus asignaciones. */
	public static void borrarEncuestasByIdUsuario(int idUsuario, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			String[] args = new String[] { String.valueOf(idUsuario) };
			db.delete("asignacion", "id_usuario = ?", args);
			// Surveys are deleted only where id_usuario matches. Because each save replaces
			// id_usuario, this covers the surveys this user saved last.
			db.delete("encuesta", "id_usuario = ?", args);
		} finally {
			db.close();
		}
	}

	/** Listado sin conexión: las encuestas guardadas y asignadas al usuario, por orden. */
	public static ArrayList<ListadoEncuestasDTO> getListadoEncuestaByUsuario(UsuarioDTO usuario,
			Context context) {
		ArrayList<ListadoEncuestasDTO> listado = new ArrayList<ListadoEncuestasDTO>();
		SQLiteDatabase db = new BaseDatosHelper(context).getReadableDatabase();
		try {
			// Rows come out by ascending orden. Ties have no set order.
			Cursor c = db.rawQuery("SELECT a.hash, a.id_encuesta, a.id_asignacion, a.orden, e.json"
					+ " FROM asignacion a JOIN encuesta e ON e.id_encuesta = a.id_encuesta"
					+ " WHERE a.id_usuario = ? ORDER BY a.orden",
					new String[] { String.valueOf(usuario.getIdUsuario()) });
			while (c.moveToNext()) {
				ListadoEncuestasDTO item = new ListadoEncuestasDTO();
				item.setHash(c.getString(0));
				item.setIdEncuesta(c.getInt(1));
				item.setIdAsignacion(c.getInt(2));
				item.setOrden(c.getInt(3));
				// The full survey JSON is parsed only to read its name.
				item.setNombre(gson.fromJson(c.getString(4), EncuestaDTO.class).getNombre());
				listado.add(item);
			}
			c.close();
		} finally {
			db.close();
		}
		return listado;
	}

	/** Guarda la respuesta terminada como pendiente de subir. */
	public static void guardaRespuesta(RespuestaDTO respuesta, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			ContentValues valores = new ContentValues();
			valores.put("json", gson.toJson(respuesta));
			valores.put("subida", 0);
			// The save time in epoch milliseconds.
			valores.put("fecha", System.currentTimeMillis());
			db.insert("respuesta", null, valores);
		} finally {
			db.close();
		}
	}

	/** Respuestas pendientes de subir: id local -> respuesta, la más antigua primero. */
	public static LinkedHashMap<Integer, RespuestaDTO> getRespuestasPorSubir(Context context) {
		LinkedHashMap<Integer, RespuestaDTO> respuestas = new LinkedHashMap<Integer, RespuestaDTO>();
		SQLiteDatabase db = new BaseDatosHelper(context).getReadableDatabase();
		try {
			// The AUTOINCREMENT id grows with each insert, so ordering by id gives the oldest
			// answer first, and the LinkedHashMap keeps that order.
			Cursor c = db.rawQuery("SELECT id, json FROM respuesta WHERE subida = 0 ORDER BY id", null);
			while (c.moveToNext())
				respuestas.put(c.getInt(0), gson.fromJson(c.getString(1), RespuestaDTO.class));
			c.close();
		} finally {
			db.close();
		}
		return respuestas;
	}

	public static void marcarRespuestaSubida(int idRespuestaLocal, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			ContentValues valores = new ContentValues();
			valores.put("subida", 1);
			// An id with no matching row updates nothing, and no error is raised.
			db.update("respuesta", valores, "id = ?", new String[] { String.valueOf(idRespuestaLocal) });
		} finally {
			db.close();
		}
	}

	public static int contarRespuestasPorSubir(Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getReadableDatabase();
		try {
			// COUNT(*) always returns one row, so moveToFirst succeeds, and the total is 0 when
			// nothing is pending.
			Cursor c = db.rawQuery("SELECT COUNT(*) FROM respuesta WHERE subida = 0", null);
			c.moveToFirst();
			int total = c.getInt(0);
			c.close();
			return total;
		} finally {
			db.close();
		}
	}

	private static void insertaEncuesta(SQLiteDatabase db, EncuestaDTO encuesta, UsuarioDTO usuario) {
		ContentValues valores = new ContentValues();
		valores.put("id_encuesta", encuesta.getIdEncuesta());
		valores.put("id_usuario", usuario.getIdUsuario());
		valores.put("json", gson.toJson(encuesta));
		// id_encuesta is the primary key, so saving an existing survey replaces both its JSON and
		// its owning user.
		db.insertWithOnConflict("encuesta", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static void insertaAsignacion(SQLiteDatabase db, String hash, int idEncuesta, UsuarioDTO usuario,
			int idAsignacion, int orden) {
		ContentValues valores = new ContentValues();
		valores.put("hash", hash);
		valores.put("id_encuesta", idEncuesta);
		valores.put("id_usuario", usuario.getIdUsuario());
		valores.put("id_asignacion", idAsignacion);
		valores.put("orden", orden);
		// hash is the primary key, so reusing a hash replaces the earlier link, including its user
		// and order.
		db.insertWithOnConflict("asignacion", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
