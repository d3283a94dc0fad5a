package com.lansator.queopAppSence.dbo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base de datos local "queop.db". Las encuestas y las respuestas se guardan enteras como JSON (Gson).
 */
public class BaseDatosHelper extends SQLiteOpenHelper {

	public static final String NOMBRE_BD = "queop.db";
	public static final int VERSION_BD = 1;

	public BaseDatosHelper(Context context) {
		super(context, NOMBRE_BD, null, VERSION_BD);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE usuario (id INTEGER PRIMARY KEY AUTOINCREMENT, usuario TEXT, pass TEXT,"
				+ " id_instancia INTEGER, id_sucursal INTEGER, sucursal TEXT, tipo_listado INTEGER)");
		db.execSQL("CREATE TABLE encuesta (id_encuesta INTEGER PRIMARY KEY, id_usuario INTEGER, json TEXT)");
		// Una fila por hash: enlaza el hash con la encuesta, el usuario y la asignación
		db.execSQL("CREATE TABLE asignacion (hash TEXT PRIMARY KEY, id_encuesta INTEGER, id_usuario INTEGER,"
				+ " id_asignacion INTEGER, orden INTEGER)");
		// subida = 0 mientras la respuesta no se haya subido al servidor
		db.execSQL("CREATE TABLE respuesta (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT,"
				+ " subida INTEGER DEFAULT 0, fecha INTEGER)");
		db.execSQL("CREATE TABLE cierre (id INTEGER PRIMARY KEY AUTOINCREMENT, usuario TEXT, pass TEXT,"
				+ " fecha_cierre INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
