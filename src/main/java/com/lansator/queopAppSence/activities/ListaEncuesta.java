/*
 * Shows the survey names in a list and reacts to the controller's callbacks through
 * PosCargaInterface. cargaEncuestas fills the list and the list is then saved locally. After
 * onPostDescargaEncuestas the branch layout image is prepared and shown, and a tap loads the
 * chosen survey by its hash. listado and the adapter are built from the same list, so a tapped
 * position indexes both.
 */
package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.controller.EncuestaRemoteController;
import com.lansator.queopAppSence.controller.LoginController;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ListadoEncuestasDTO;
import com.lansator.queopAppSence.interfaces.PosCargaInterface;

import java.io.File;
import java.util.ArrayList;

/**
 * Survey picker. Loads the list (online, or the stored one offline), stores the surveys locally,
 * fetches the branch layout image, and opens the picked survey in Encuesta.
 */
public class ListaEncuesta extends Activity implements PosCargaInterface {
	private ListView listaEncuestas;
	private ImageView imgLayoutSucursal;
	private TextView txtListaVacia;
	private ProgressDialog progressDialog;
	private EncuestaRemoteController encuestaRemoteController;
	private ArrayList<ListadoEncuestasDTO> listado = new ArrayList<ListadoEncuestasDTO>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_encuesta);
		listaEncuestas = (ListView) findViewById(R.id.listaEncuestas);
		imgLayoutSucursal = (ImageView) findViewById(R.id.imgLayoutSucursal);
		txtListaVacia = (TextView) findViewById(R.id.txtListaVacia);
		listaEncuestas.setOnItemClickListener(new SeleccionEncuestaListener());

		encuestaRemoteController = new EncuestaRemoteController(progressDialog, this, this);
		// Connectivity is checked only once, when the screen is created.
		encuestaRemoteController.cargaEncuestas(true, hayInternet());
	}

	private boolean hayInternet() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the result is null, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	@Override
	public void onCargaListadoEncuestasPost(ArrayList<ListadoEncuestasDTO> respuesta) {
		// The list is replaced, not merged, so its positions match the adapter built below.
		listado = respuesta;
		ArrayList<String> nombres = new ArrayList<String>();
		for (ListadoEncuestasDTO item : respuesta) {
			nombres.add(item.getNombre());
		}
		listaEncuestas.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, nombres));
		// An empty answer shows the empty-list text instead of a blank list.
		txtListaVacia.setVisibility(nombres.isEmpty() ? View.VISIBLE : View.GONE);
		// The list is saved in the background; it is already on screen.
		encuestaRemoteController.guardaEncuestasLocalAsync(respuesta);
	}

	@Override
	public void onPostDescargaEncuestas(ArrayList<ListadoEncuestasDTO> listadoEnc) {
		// The layout image is prepared only after the surveys have been downloaded.
		encuestaRemoteController.preparaLayotuSucursalAsync(this);
	}

	/**
	 * EncuestaRemoteController names the image layout/<idSucursal>_<inches>.png; the inches are
	 * computed there, so the file is found by its branch prefix.
	 */
	@Override
	public void onPostCargaLayoutSucursal() {
		Session session = (Session) getApplicationContext();
		// The underscore keeps branches apart: for branch 1 the prefix "1_" matches "1_10.png" but
		// not "12_10.png".
		String prefijo = session.getUsuario().getIdSucursal() + "_";
		File[] archivos = new File(getFilesDir(), "layout").listFiles();
		// listFiles returns null when the layout folder does not exist, and the image is then left
		// as it is.
		if (archivos == null)
			return;
		for (File archivo : archivos) {
			if (archivo.getName().startsWith(prefijo) && archivo.getName().endsWith(".png")) {
				imgLayoutSucursal.setImageBitmap(BitmapFactory.decodeFile(archivo.getAbsolutePath()));
				imgLayoutSucursal.setVisibility(View.VISIBLE);
				// The first matching file wins, and listFiles returns files in no fixed order.
				return;
			}
		}
	}

	@Override
	public void onPostGetEncuestaPos(EncuestaDTO respuesta, boolean isAuto) {
		// Null means the survey could not be loaded; the user stays on the list.
		if (respuesta == null) {
			Toast.makeText(this, R.string.encuestaNoDisponible, Toast.LENGTH_SHORT).show();
			return;
		}
		Session session = (Session) getApplicationContext();
		session.setEncuestaActual(respuesta);
		// The survey is kept in the session and then persisted before Encuesta opens.
		LoginController.guardarEncuestaActual(this);
		Intent intent = new Intent(this, Encuesta.class);
		intent.putExtra("isAuto", isAuto);
		intent.putExtra("isStartApp", true);
		startActivity(intent);
		// finish drops the picker from the back stack.
		finish();
	}

	/**
	 * This screen ignores this callback.
	 */
	@Override
	public void onPostGetLastEncuesta(EncuestaDTO result) {
	}

	private class SeleccionEncuestaListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes listado, which was built in the same order as the adapter.
			String hash = listado.get(position).getHash();
			((Session) getApplicationContext()).setHashActual(hash);
			// The controller's tasks run one at a time, so this load waits for the local save of
			// the list started above.
			encuestaRemoteController.cargaEncuestaAsync(new String[] { hash }, false);
		}
	}
}
