package com.lansator.queopAppSence.dbo;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lansator.queopAppSence.dto.LogDTO;

/**
 * Registro de los cierres de sesión.
 */
public class LogDBO {

	/** Guarda el cierre: usuario, pass tal como llega y la hora de cierre en milisegundos. */
	public static void guardarCierre(LogDTO log, Context context) {
		SQLiteDatabase db = new BaseDatosHelper(context).getWritableDatabase();
		try {
			ContentValues valores = new ContentValues();
			valores.put("usuario", log.getUsuario());
			valores.put("pass", log.getPass());
			valores.put("fecha_cierre", log.getFechaCierre().getTimeInMillis());
			db.insert("cierre", null, valores);
		} finally {
			db.close();
		}
	}
}
