package com.lansator.queopAppSence.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/** Copia src sobre dst (lo reemplaza si existe). */
	public static void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) > 0) {
				out.write(buffer, 0, leidos);
			}
		}
	}
}
