/*
 * Loads the session user's survey list and single surveys, saves downloaded surveys to the local
 * database, and fetches a branch layout image. Each public method builds an AsyncTask and executes
 * it. Most tasks hand their result to the shared PosCargaInterface listener from onPostExecute.
 * Every task reads the user from the Session application object, so a user must be set in the
 * session before any of them runs. The list task writes the outer progressDialog field, then
 * dismisses it when it finishes.
 */
package com.lansator.queopAppSence.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dbo.EncuestaDBO;
import com.lansator.queopAppSence.dboJSON.EncuestaJSON;
import com.lansator.queopAppSence.dboJSON.ListaEncuestasJSON;
import com.lansator.queopAppSence.dboJSON.exception.EncuestaJSONException;
import com.lansator.queopAppSence.dboJSON.exception.ListarEncuestasJSONException;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;
import com.lansator.queopAppSence.dto.VersionEncuestaDTO;
import com.lansator.queopAppSence.helper.FileUtils;
import com.lansator.queopAppSence.interfaces.PosCargaInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class EncuestaRemoteController {

	/**
	 * Static, so each constructor call replaces it for every instance. The latest controller's
	 * context is the one used by descargaUltimaEncuesta, descargaVersionEncuesta and
	 * GetLastEncuestaAsync.
	 */
	private static Context context;
	/**
	 * Starts false and changes only through setTrabajando; none of the tasks here reads or sets
	 * it.
	 */
	private boolean trabajando;
	private PosCargaInterface posCargas;
	/**
	 * Replaced in CargaEncuestas.onPreExecute when showAlert is true, so the dialog given to the
	 * constructor is then no longer referenced.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Basicamente inicializa el remote controller con el contexto del
	 * dispositivo, el posiblemente ProgressDialog para mostrarle al usuario
	 * estado de la carga
	 * 
	 * @param progress
	 * @param context
	 * @param posCargas
	 */
	public EncuestaRemoteController(ProgressDialog progress, Context context,
			PosCargaInterface posCargas) {
		this.progressDialog = progress;
		// Writes the class-wide static field, not a per-instance one.
		this.context = context;
		this.posCargas = posCargas;
		this.trabajando = false;
	}

	public boolean isTrabajando() {
		return trabajando;
	}

	public void setTrabajando(boolean trabajando) {
		this.trabajando = trabajando;
	}

	/**
	 * Método que se comunica con AsynTask CargaEncuestas y le envía
	 * parametros
	 * 
	 * @param mostrarBarra
	 *            Indica si se muestra el ProgressDialog de carga
	 * @param internet
	 *            Indica si se intenta descargar el listado en línea
	 */
	public void cargaEncuestas(boolean mostrarBarra, boolean internet) {
		// The task keeps the context and listener current at this call, so later constructor calls
		// do not change what it uses.
		CargaEncuestas bdEncuestasAsync = new CargaEncuestas(context,
				posCargas, mostrarBarra, internet);
		bdEncuestasAsync.execute();
	}

	/**
	 * Implementación AsynTask que es llamada por el método
	 * cargaEncuestas(boolean mostrarBarra, boolean internet)
	 */
	class CargaEncuestas extends
			AsyncTask<Void, String, ArrayList<ListadoEncuestasDTO>> {

		private Context context;
		private PosCargaInterface posCarga;
		private boolean showAlert, online;

		public CargaEncuestas(Context context, PosCargaInterface posCarga, boolean showAlert, boolean online) {
			this.context = context;
			this.posCarga = posCarga;
			this.showAlert = showAlert;
			this.online = online;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			// Both trailing false arguments give a non-indeterminate dialog that the user cannot
			// cancel; only onPostExecute or onCancelled dismisses it.
			if (showAlert)
			progressDialog = ProgressDialog.show(context, context
					.getString(R.string.cargando), context
					.getString(R.string.cargaListadoEncuesta), false, false);
		}

		protected ArrayList<ListadoEncuestasDTO> doInBackground(Void... args) {
			ArrayList<ListadoEncuestasDTO> listado = new ArrayList<ListadoEncuestasDTO>();
			Session session = (Session) context.getApplicationContext();
			try {
				// When offline, an exception with an empty message is thrown so that the
				// local-fallback branch below is reused.
				if (!online)
					throw new ListarEncuestasJSONException("");
				listado = ListaEncuestasJSON.getEncuestasByIdentificador(
						session.getUsuario().getIdInstancia(), context);
				// After a successful remote fetch, this user's stored rows are removed and the
				// remote list is returned; saving the surveys again is left to
				// guardaEncuestasLocalAsync.
				EncuestaDBO.borrarEncuestasByIdUsuario(session.getUsuario()
						.getIdUsuario(), context);
				return listado;
			} catch (ListarEncuestasJSONException e) {
				System.out.println("Se cayó la conexion");
				listado = EncuestaDBO.getListadoEncuestaByUsuario(
						session.getUsuario(), context);
				// With no local data, the remote listing is tried once more even when online was
				// false. If that fails, its message is shown as a toast and the empty local list
				// is returned.
				if (listado.size() == 0) {
					try {
						listado = ListaEncuestasJSON.getEncuestasByIdentificador(
								session.getUsuario().getIdInstancia(), context);
						EncuestaDBO.borrarEncuestasByIdUsuario(session.getUsuario().getIdUsuario(), context);
					} catch (ListarEncuestasJSONException e1) {
						publishProgress(e1.getMessage());
					}
				}
				return listado;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
			// Without braces, the inner if belongs to this one, so nothing is touched when no
			// dialog was created.
			if (showAlert)
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}

		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			Toast.makeText(context, progress[0], Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onPostExecute(ArrayList<ListadoEncuestasDTO> list) {
			if (showAlert) {
				// A dismissal exception is only logged, so the listener below is still called.
				if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					Log.i("REVISION_TABLET", e.getMessage());
					e.printStackTrace();
				}
				}
			}
			// Runs on the UI thread with whichever list doInBackground returned: remote, local, or
			// empty.
			posCarga.onCargaListadoEncuestasPost(list);

		}

	}

	/**
	 * Método que se comunica con AsynTask CargaEncuestaAsync y le envía parametros
	 * 
	 * @param idEncuesta
	 *            Hash de la encuesta a cargar
	 * @param isAuto
	 *            Indica si la carga es automática
	 */
	public void cargaEncuestaAsync(String[] idEncuesta, boolean isAuto) {
		// doInBackground reads only the first element of the array.
		CargaEncuestaAsync encuestaAsync = new CargaEncuestaAsync(context,
				isAuto, posCargas);
		encuestaAsync.execute(idEncuesta);
	}

	/**
	 * Implementación AsynTask que es llamada por el método
	 * cargaEncuestaAsync(String[] idEncuesta, boolean isAuto)
	 */
	class CargaEncuestaAsync extends AsyncTask<String, String, EncuestaDTO> {

		private Context context;
		private PosCargaInterface posCarga;
		private boolean isAuto;

		public CargaEncuestaAsync(Context context, boolean isAuto,
				PosCargaInterface posCarga) {
			this.context = context;
			this.isAuto = isAuto;
			this.posCarga = posCarga;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected EncuestaDTO doInBackground(String... params) {
			EncuestaDTO encuesta = new EncuestaDTO();
			// The lookup is local only; the EncuestaDTO created above is discarded.
			encuesta = EncuestaDBO.getEncuestaByHash(params[0], context);
			// A hash that is not stored gives null, which the listener reports as not available.
			return encuesta;

		}

		@Override
		protected void onPostExecute(EncuestaDTO result) {
			super.onPostExecute(result);
			// isAuto is passed back unchanged along with the stored survey.
			posCarga.onPostGetEncuestaPos(result, isAuto);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			Toast.makeText(context, progress[0], Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * @param lista
	 *            Método llamado cuando una encuesta está asignada y está lista
	 *            para ser llevada a la base de datos local
	 */
	public void guardaEncuestasLocalAsync(ArrayList<ListadoEncuestasDTO> lista) {
		GuardaEncuestasLocalAsync guardaEncuestaAsync = new GuardaEncuestasLocalAsync(
				context);
		guardaEncuestaAsync.execute(lista);
	}

	/**
	 * Descarga o asigna localmente cada encuesta del listado recibido
	 */
	class GuardaEncuestasLocalAsync
			extends
			AsyncTask<ArrayList<ListadoEncuestasDTO>, String, ArrayList<ListadoEncuestasDTO>> {

		private Context context;

		public GuardaEncuestasLocalAsync(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<ListadoEncuestasDTO> doInBackground(
				ArrayList<ListadoEncuestasDTO>... params) {
			// Ids already unassigned in this run, so a survey listed in several items is
			// unassigned from the user only at its first download; later items with the same id
			// are still replaced and saved.
			ArrayList<Integer> encuestasDescargadas = new ArrayList<Integer>();
			Session session = (Session) context.getApplicationContext();
			for (int i = 0; i < params[0].size(); i++) {
				try {
					// The order is written into the caller's DTOs, and the same list is returned
					// to the listener.
					params[0].get(i).setOrden(i);
					EncuestaDTO encuesta = EncuestaDBO.getEncuestaById(
							params[0].get(i).getIdEncuesta(), context);
					// Checked even when the survey is not stored (null); a true result forces a
					// fresh download.
					boolean configurado = EncuestaJSON
							.checkConfiguracionEncuesta(encuesta, session
									.getUsuario().getIdInstancia(), context);

					// A survey is downloaded when it is not stored, when isDc is set, or when the
					// configuration check is true. For example, a stored survey with isDc false
					// and the check false only records the assignment through asignaEncuesta.
					if (encuesta == null || encuesta.isDc() || configurado) {
						Log.i("Descarga Encuesta", "Descargando encuesta id: "
								+ params[0].get(i).getIdEncuesta());
						encuesta = EncuestaJSON.getEncuesta(params[0].get(i)
								.getHash(), context);
						if (!encuestasDescargadas.contains(encuesta
								.getIdEncuesta())) {
							EncuestaDBO.desasignaEncuestaUsuario(session
									.getUsuario().getIdUsuario(), encuesta
									.getIdEncuesta(), context);
							encuestasDescargadas.add(encuesta.getIdEncuesta());
						}
						// The stored copy is deleted before saving, so the downloaded one replaces
						// it; guardaEncuesta also receives the list item.
						EncuestaDBO.eliminarEncuestaById(encuesta
								.getIdEncuesta(), context);
						EncuestaDBO.guardaEncuesta(encuesta, session
								.getUsuario(), params[0].get(i), context);
					} else {
						Log.i("Descarga Encuesta",
								"No se descargó la encuesta id: "
										+ params[0].get(i).getIdEncuesta());
						EncuestaDBO.asignaEncuesta(params[0].get(i),
								session.getUsuario(), context, params[0].get(i)
										.getIdAsignacion());
					}
				} catch (EncuestaJSONException e) {
					e.printStackTrace();
					// A failed download leaves that item's stored copy as it was; the loop goes on
					// with the next item and onPostDescargaEncuestas is called at the end.
				}
			}
			return params[0];

		}

		@Override
		protected void onPostExecute(ArrayList<ListadoEncuestasDTO> result) {
			super.onPostExecute(result);
			// Uses the outer controller's listener, since this task captures none.
			posCargas.onPostDescargaEncuestas(result);

		}

	}

	/**
	 * Método que describe AsynTasck para descargar layout de la sucursal si
	 * este existe
	 * 
	 * @param context
	 */
	public void preparaLayotuSucursalAsync(Context context) {
		PreparaLayoutAsyncTask pisaTask = new PreparaLayoutAsyncTask(context);
		pisaTask.execute();
	}

	public class PreparaLayoutAsyncTask extends AsyncTask<Void, Void, String> {

		private Context context;
		private EncuestaDTO encuesta;

		public PreparaLayoutAsyncTask(Context context) {
			this.context = context;
			encuesta = ((Session) context.getApplicationContext())
					.getEncuestaActual();
		}

		@Override
		protected String doInBackground(Void... params) {

			Session session = (Session) context.getApplicationContext();

			// When tipoListado is 0 nothing is downloaded, but onPostExecute still notifies the
			// listener.
			if (session.getUsuario().getTipoListado() != 0) {
				DisplayMetrics metrics = new DisplayMetrics();
				((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels;
				int height = metrics.heightPixels;

				// tamaño de la pantalla en pulgadas, mínimo 7
				float dWidth = width / (float) metrics.densityDpi;
				float dHeight = height / (float) metrics.densityDpi;
				double screenSize = Math.round(Math.sqrt(dWidth * dWidth
						+ dHeight * dHeight));
				if (screenSize < 7)
					screenSize = 7;

				// The same idSucursal_size.png name ends both the remote URL and the local file
				// under layout/.
				String mUrl = Constantes.dirImgLayout
						+ session.getUsuario().getIdSucursal() + "_"
						+ (int) screenSize + ".png";
				String nombreFicheroImg = "layout/"
						+ +session.getUsuario().getIdSucursal() + "_"
						+ (int) screenSize + ".png";

				// The layout/ directory must exist before downloadImage writes its temporary and
				// final files inside it.
				File dir = new File(context.getFilesDir(), "layout/");
				dir.mkdirs();
				// Cancellation is checked only here, before the download starts.
				if (isCancelled()) {
					cancel(true);
					return null;
				}
				// The returned name is ignored, so a failed download is only logged.
				downloadImage(mUrl, nombreFicheroImg, context);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(String result) {
			// Called after a download whether or not it succeeded; a cancelled task goes to
			// onCancelled instead.
			posCargas.onPostCargaLayoutSucursal();
		}

	}

	/**
	 * Método que describe descarga de Layout.
	 * 
	 * @param URL
	 * @param nombreFicheroImg
	 * @param context
	 * @return nombre del fichero almacenado, o null si hubo un error
	 */
	private String downloadImage(String URL, String nombreFicheroImg,
			Context context) {

		Log.i("imgLayout", URL);

		int count;
		FileOutputStream output = null;
		InputStream input = null;
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(URL);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			// The constant is in seconds and is converted to milliseconds; only the connect
			// timeout is set.
			urlConnection.setConnectTimeout(Constantes.timeoutConection * 1000);
			File f = context.getFilesDir();
			// The body is written to the .tmp file and renamed onto destino only after the whole
			// stream is read, so a failed download leaves the previous image in place.
			File aux = new File(f, nombreFicheroImg + ".tmp");
			File destino = new File(f, nombreFicheroImg);
			Log.i("queop almacenar en", destino.getAbsolutePath());
			urlConnection.connect();
			Log.i("Version File", String.valueOf(urlConnection.getLastModified()));
			// copia por versión (fecha de modificación) para evitar descargas repetidas
			File versionFile = new File(f, nombreFicheroImg + "."+urlConnection.getLastModified());
			// When a copy for this version exists, the body is never read and the copy overwrites
			// destino.
			if (versionFile.exists()){
				if (destino.exists()){
					destino.delete();
				}
				FileUtils.copy(versionFile, destino);
				Log.i("Descargando", "No descargara porque existe esta version del archivo");
			} else {
				Log.i("Descargando", URL);
				input = urlConnection.getInputStream();
				output = new FileOutputStream(aux);
				byte data[] = new byte[1024];
				// Loops until read returns -1 at end of stream.
				while ((count = input.read(data)) > 0) {
					output.write(data, 0, count);
				}
				Log.i("Fin descarga", URL);
				destino.delete();
				aux.renameTo(destino);
				// Keeps a versioned copy so a later call with the same Last-Modified value takes
				// the copy branch above.
				FileUtils.copy(destino, versionFile);
			}
			

		} catch (Exception e) {
			Log.e("Error", String.valueOf(e));
			// A null return tells the caller that the download failed.
			nombreFicheroImg = null;
			e.printStackTrace();
		} finally {
			// cierra los streams abiertos
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException e) {/* nothing to do */
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// devuelve el nombre del fichero almacenado de la imagen
		return nombreFicheroImg;
	}
	
	class GetLastEncuestaAsync extends AsyncTask<Integer, Void, EncuestaDTO> {
		
		
		protected EncuestaDTO doInBackground(Integer... params) {
			Session session = (Session) context.getApplicationContext();
			VersionEncuestaDTO version = descargaVersionEncuesta(params[0]);
			// When the remote version is higher, the survey is downloaded again; if that download
			// returns null, the session's current survey is kept.
			if (version.getVersion() > session.getEncuestaActual().getVersion()){
				EncuestaDTO encuestaActual = descargaUltimaEncuesta(params[0]);
				return (encuestaActual == null)?session.getEncuestaActual():encuestaActual;
			} else {
				return session.getEncuestaActual();
			}
		}
		
		/**
		 * The result is discarded; the only effect of this task is the database update in
		 * descargaUltimaEncuesta.
		 */
		@Override
		protected void onPostExecute(EncuestaDTO result) {
		}
	}
	
	public EncuestaDTO descargaUltimaEncuesta(int idEncuesta){
		EncuestaDTO encuesta = null;
		try {
			Session session = (Session) context.getApplicationContext();
			// The download uses the session's current hash, and idEncuesta only selects which
			// stored row is deleted. If getEncuesta throws, nothing is deleted and null is
			// returned.
			encuesta = EncuestaJSON.getEncuesta(session.getHashActual(), context);
			EncuestaDBO.eliminarEncuestaById(idEncuesta, context);
			EncuestaDBO.guardaEncuestaByEncuesta(encuesta, session.getUsuario(), context); 
		} catch (EncuestaJSONException e) {
			e.printStackTrace();
		}
		return encuesta;
	}
	
	public VersionEncuestaDTO descargaVersionEncuesta(int idEncuesta){
		try {
			// On failure a new VersionEncuestaDTO is returned instead of null, so callers can call
			// getVersion directly.
			return EncuestaJSON.getVersionEncuestaById(idEncuesta, context);
		} catch (EncuestaJSONException e) {
			VersionEncuestaDTO version = new VersionEncuestaDTO();
			e.printStackTrace();
			return version;
		}
	}
	public void getLastEncuesta(int idEncuesta){
		// Runs in the background and nothing is notified when it finishes.
		GetLastEncuestaAsync getLastEncuestaAsync = new GetLastEncuestaAsync();
		getLastEncuestaAsync.execute(idEncuesta);
	}

}
