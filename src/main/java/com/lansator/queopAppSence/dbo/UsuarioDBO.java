/*
 * Stores login credentials and branch data for each username, for logins without a connection.
 * guardarUsuario keeps one row per username by updating the row if it exists and inserting one if
 * not, and it returns the local row id. LoginDBO returns a user only when name and pass both match
 * the stored values exactly, with idUsuario set to that same local row id.
 */
package com.lansator.queopAppSence.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lansator.queopAppSence.dto.LoginDTO;
import com.lansator.queopAppSence.dto.UsuarioDTO;

/**
 * Usuarios guardados en la tablet, para el login sin conexión.
 */
public class UsuarioDBO {

	/** Guarda o actualiza el usuario con ese nombre y devuelve su id local. */
	public static int guardarUsuario(LoginDTO login, UsuarioDTO usuario, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			ContentValues valores = new ContentValues();
			valores.put("usuario", login.getUser());
			valores.put("pass", login.getPass());
			valores.put("id_instancia", usuario.getIdInstancia());
			valores.put("id_sucursal", usuario.getIdSucursal());
			valores.put("sucursal", usuario.getSucursal());
			valores.put("tipo_listado", usuario.getTipoListado());
			// Checking by name first decides between update and insert, which keeps a single row
			// per username.
			Cursor c = db.rawQuery("SELECT id FROM usuario WHERE usuario = ?",
					new String[] { login.getUser() });
			int id;
			if (c.moveToFirst()) {
				id = c.getInt(0);
				db.update("usuario", valores, "id = ?", new String[] { String.valueOf(id) });
			} else {
				// insert returns the new row id, or -1 if the insert fails; the value is cast to
				// int.
				id = (int) db.insert("usuario", null, valores);
			}
			c.close();
			return id;
		} finally {
			db.close();
		}
	}

	/** El usuario guardado cuando usuario y pass coinciden; si no, null. */
	public static UsuarioDTO LoginDBO(LoginDTO login, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getReadableDatabase();
		try {
			Cursor c = db.rawQuery("SELECT id, id_instancia, id_sucursal, sucursal, tipo_listado FROM usuario"
					+ " WHERE usuario = ? AND pass = ?", new String[] { login.getUser(), login.getPass() });
			UsuarioDTO usuario = null;
			if (c.moveToFirst()) {
				usuario = new UsuarioDTO();
				// idUsuario is the local row id, the same value guardarUsuario returns.
				usuario.setIdUsuario(c.getInt(0));
				usuario.setIdInstancia(c.getInt(1));
				usuario.setIdSucursal(c.getInt(2));
				usuario.setSucursal(c.getString(3));
				usuario.setTipoListado(c.getInt(4));
			}
			c.close();
			return usuario;
		} finally {
			db.close();
		}
	}
}
