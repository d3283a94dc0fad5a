/*
 * Checks the form on the main thread, then LoginAsync calls the server in the background. When the
 * server accepts, its answer becomes the session's user and screen saver settings, and the user is
 * saved locally. When it rejects, the locally stored user is tried instead. The login data are
 * persisted and the survey list opens only after a true result.
 */
package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.controller.LoginController;
import com.lansator.queopAppSence.dbo.UsuarioDBO;
import com.lansator.queopAppSence.dboJSON.LoginJSON;
import com.lansator.queopAppSence.dboJSON.exception.LoginJSONException;
import com.lansator.queopAppSence.dto.LoginDTO;
import com.lansator.queopAppSence.dto.LoginRespDTO;
import com.lansator.queopAppSence.dto.ProtectorPantallaDTO;
import com.lansator.queopAppSence.dto.UsuarioDTO;

/**
 * Manual login. On success the credentials are stored for StartApp's auto-login and the survey
 * list opens.
 */
public class Login extends Activity {
	private AutoCompleteTextView usuarioTxt;
	private EditText passTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		usuarioTxt = (AutoCompleteTextView) findViewById(R.id.usuarioEditTextLogin);
		passTxt = (EditText) findViewById(R.id.passEditTextLogin);
		findViewById(R.id.btnLogin).setOnClickListener(new LoginListener());
	}

	private class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the user name is trimmed; the password is sent as typed.
			String usuario = usuarioTxt.getText().toString().trim();
			String password = passTxt.getText().toString();
			// An empty field shows an error on that field and no request is sent.
			if (usuario.length() == 0) {
				usuarioTxt.setError(getString(R.string.campoRequerido));
				return;
			}
			if (password.length() == 0) {
				passTxt.setError(getString(R.string.campoRequerido));
				return;
			}
			LoginDTO dto = new LoginDTO();
			dto.setUser(usuario);
			dto.setPass(password);
			// Each click creates a new task, because an AsyncTask instance can run only once.
			new LoginAsync().execute(dto);
		}
	}

	/**
	 * Same steps as StartApp.LoginAsync. When the server rejects the login but the credentials are
	 * stored locally, the stored user is used (offline login) and the screen saver keeps the
	 * session's settings.
	 */
	private class LoginAsync extends AsyncTask<LoginDTO, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Toast.makeText(Login.this, getString(R.string.progresString),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(LoginDTO... params) {
			Session session = (Session) getApplicationContext();
			try {
				// The server's rejection arrives as LoginJSONException, which is handled below.
				LoginRespDTO loginRespDTO = LoginJSON.login(params[0], Login.this);
				// The session login is set only after the server has accepted it.
				session.setLogin(params[0]);
				UsuarioDTO usuarioDTO = new UsuarioDTO();
				usuarioDTO.setIdInstancia(loginRespDTO.getIdInstancia());
				usuarioDTO.setSucursal(loginRespDTO.getSucursal());
				usuarioDTO.setIdSucursal(loginRespDTO.getIdSucursal());
				usuarioDTO.setTipoListado(loginRespDTO.getTipoListado());
				// The user is saved locally, and the id returned by that save is kept in the DTO.
				usuarioDTO.setIdUsuario(UsuarioDBO.guardarUsuario(params[0],
						usuarioDTO, Login.this));
				session.setUsuario(usuarioDTO);

				ProtectorPantallaDTO protector = new ProtectorPantallaDTO();
				protector.setClave(loginRespDTO.getClaveProtectorPantalla());
				// Any value above 0 counts as active.
				protector.setProtectorActivo(loginRespDTO.getProtectorPantallaActivo() > 0);
				session.setProtectorPantalla(protector);
				return true;
			} catch (LoginJSONException e) {
				// Null when no matching user is stored locally.
				UsuarioDTO usuarioLocal = UsuarioDBO.LoginDBO(params[0], Login.this);
				if (usuarioLocal != null) {
					session.setLogin(params[0]);
					session.setUsuario(usuarioLocal);
					return true;
				}
				// The message goes through publishProgress because a toast must be shown on the
				// main thread, where onProgressUpdate runs.
				publishProgress(e.getMessage());
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
			Toast.makeText(Login.this, values[0], Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On false the error toast has already been shown and the form stays open.
			if (result) {
				// Runs on the main thread after the background task has filled in the session.
				LoginController.guardarDatosLogin(Login.this);
				startActivity(new Intent(Login.this, ListaEncuesta.class));
				// finish keeps Login out of the back stack.
				finish();
			}
		}
	}
}
