package com.lansator.queopAppSence.helper;

import android.util.Log;

import com.google.gson.JsonObject;
import com.lansator.queopAppSence.Constantes;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Avisos al servidor que no esperan respuesta: se envían en otro hilo y las fallas solo se registran.
 * Los llamadores no tienen Context, por eso no pasan por JSONClient (que lo necesita).
 */
public class ApiClientHelper {

	/** Pide al servidor que cierre la conexión WebSocket anterior de la instancia y sucursal. */
	public static void forceLogoutWebSocket(int idInstancia, int idSucursal) {
		enviar("websocket/logout", idInstancia, idSucursal);
	}

	/** Cierra la sesión de la instancia y sucursal en el servidor. */
	public static void closeRemoteSession(int idInstancia, int idSucursal) {
		enviar("sesion/cerrar", idInstancia, idSucursal);
	}

	private static void enviar(final String ruta, int idInstancia, int idSucursal) {
		JsonObject cuerpo = new JsonObject();
		cuerpo.addProperty("idInstancia", idInstancia);
		cuerpo.addProperty("idSucursal", idSucursal);
		final String json = cuerpo.toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpsURLConnection conexion = null;
				try {
					conexion = (HttpsURLConnection) new URL(Constantes.urlServidor + "/" + ruta).openConnection();
					conexion.setConnectTimeout(Constantes.timeoutConection * 1000);
					conexion.setReadTimeout(Constantes.timeoutConection * 1000);
					conexion.setRequestMethod("POST");
					conexion.setDoOutput(true);
					OutputStream os = conexion.getOutputStream();
					os.write(json.getBytes("UTF-8"));
					os.close();
					int status = conexion.getResponseCode();
					if (status != 200)
						Log.w("ApiClientHelper", ruta + ": status " + status);
				} catch (IOException e) {
					Log.w("ApiClientHelper", ruta + ": " + e);
				} finally {
					if (conexion != null)
						conexion.disconnect();
				}
			}
		}).start();
	}
}
