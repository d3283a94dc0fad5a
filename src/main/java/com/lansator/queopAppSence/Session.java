/*
 * Keeps process-wide state as fields of the Application object, which activities reach by casting
 * getApplicationContext() to Session. Login fills in the login, the user and the screen saver
 * settings, and ListaEncuesta sets the current survey and its hash. The WebSocket service is
 * stored here so that any screen can shut it down. This class persists nothing, so the values last
 * only as long as the process.
 */
package com.lansator.queopAppSence;

import android.app.Application;

import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.LoginDTO;
import com.lansator.queopAppSence.dto.ProtectorPantallaDTO;
import com.lansator.queopAppSence.dto.UsuarioDTO;
import com.lansator.queopAppSence.services.WebSocketService;

import java.net.HttpCookie;
import java.util.List;

/**
 * Process-wide state of the app. protectorPantalla starts as an inactive screen saver with key "",
 * and the app starts unlocked (Encuesta locks it on its first load).
 */
public class Session extends Application {

	private EncuestaDTO encuestaActual;
	private UsuarioDTO usuario;
	private LoginDTO login;
	private ProtectorPantallaDTO protectorPantalla = new ProtectorPantallaDTO();
	private boolean locked = false;
	/**
	 * Null until something sets it; getCookies returns this same list object.
	 */
	private List<HttpCookie> cookies;
	private String hashActual;
	private String personal;
	private String marca;
	private String modelo;
	/**
	 * Null when no connection is stored, which includes the time after
	 * terminateWebSocketConnection.
	 */
	private WebSocketService webSocketService;

	public EncuestaDTO getEncuestaActual() {
		return encuestaActual;
	}

	public void setEncuestaActual(EncuestaDTO encuestaActual) {
		this.encuestaActual = encuestaActual;
	}

	public UsuarioDTO getUsuario() {
		return usuario;
	}

	public void setUsuario(UsuarioDTO usuario) {
		this.usuario = usuario;
	}

	public LoginDTO getLogin() {
		return login;
	}

	public void setLogin(LoginDTO login) {
		this.login = login;
	}

	public ProtectorPantallaDTO getProtectorPantalla() {
		return protectorPantalla;
	}

	public void setProtectorPantalla(ProtectorPantallaDTO protectorPantalla) {
		this.protectorPantalla = protectorPantalla;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public List<HttpCookie> getCookies() {
		return cookies;
	}

	public void setCookies(List<HttpCookie> cookies) {
		this.cookies = cookies;
	}

	public String getHashActual() {
		return hashActual;
	}

	public void setHashActual(String hashActual) {
		this.hashActual = hashActual;
	}

	public String getPersonal() {
		return personal;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public void setModelo(String modelo) {
		this.modelo = modelo;
	}

	public WebSocketService getWebSocketService() {
		return webSocketService;
	}

	public void setWebSocketService(WebSocketService webSocketService) {
		this.webSocketService = webSocketService;
	}

	/** Disconnects the stored WebSocket for good (no reconnection) and forgets it. */
	public void terminateWebSocketConnection() {
		// Because of the null check, a second call does nothing.
		if (webSocketService != null) {
			webSocketService.disconnectPermanently();
			// Once this is cleared, getWebSocketService returns null until a new service is set.
			webSocketService = null;
		}
	}
}
