/*
 * Builds the survey adapters against survey 101 read from the seed JSON, then checks them through
 * the isValido and setErroneo pair that validar copies from Encuesta. setUp parses a fresh survey
 * before every test and stores it as the session's current survey, and obligatoria changes fields
 * of that parsed copy. The face test gives the adapters a row of buttons carrying the carita ids
 * and reads each shown drawable back through Robolectric shadows.
 */
package com.lansator.queopAppSence.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.adapter.camposAbiertos.ListaAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.SexoAdapter;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Field and face rules below what ResponderEncuestaTest reads back through Encuesta: a field that
 * fails isValido() is marked with setErroneo() (validarObligatoriosGeneral), the list placeholder,
 * and the colour a face vote gives the question's flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidacionCamposTest {

	private Context context;
	/**
	 * setUp sets this before every test; if the seed has no survey 101 it stays null and
	 * obligatoria fails with a NullPointerException.
	 */
	private EncuestaDTO encuesta;

	/** Survey 101 of the stand-in's seed data (tipoIconos 1), as the app gets it. */
	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The path is relative to the working directory, so the tests must run from the directory
		// that holds stubs/. If several entries have idEncuesta 101, the last one wins.
		for (JsonElement e : JsonParser.parseString(Files.readString(Path.of("stubs/servidor/datos.json")))
				.getAsJsonObject().getAsJsonArray("encuestas")) {
			if (e.getAsJsonObject().get("idEncuesta").getAsInt() == 101)
				encuesta = new Gson().fromJson(e, EncuestaDTO.class);
		}
		((Session) context).setEncuestaActual(encuesta);
	}

	/** The survey's field with that html name, made obligatory as a complaint or NPS answer makes it. */
	private PreguntaAbiertaDTO obligatoria(String html) {
		// Setting obligatorio changes the survey parsed in setUp, which is parsed again before
		// each test, so the flag does not carry over between tests.
		for (PreguntaAbiertaDTO pregunta : encuesta.getPreguntasAbiertas()) {
			if (html.equals(pregunta.getHtml())) {
				pregunta.setObligatorio(true);
				return pregunta;
			}
		}
		// An unknown html name fails the test with that name as the message rather than returning
		// null.
		throw new AssertionError(html);
	}

	/** What Encuesta does on save: a field that does not pass is marked. */
	private static boolean validar(CamposAbiertosLayoutInterface campo) {
		// setErroneo runs only after isValido fails, and the tests expect the error marker to be
		// visible only after this call.
		if (!campo.isValido()) {
			campo.setErroneo();
			return false;
		}
		return true;
	}

	@Test
	public void unaSeleccionObligatoriaVaciaMuestraSuMarca() {
		SexoAdapter sexo = new SexoAdapter(context, obligatoria("sexo"));
		assertFalse(validar(sexo));
		// Child 2 of the sex field's row is taken as its error marker.
		View marca = ((LinearLayout) sexo.getView()).getChildAt(2);
		assertEquals(View.VISIBLE, marca.getVisibility());
	}

	@Test
	public void elPlaceholderDeLaListaCuentaComoVacio() {
		// The listener does nothing; the test reads the value straight from the adapter.
		ListaAdapter lista = new ListaAdapter(context, obligatoria("comuna"), new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {}
			public void onNothingSelected(AdapterView<?> p) {}
		});
		LinearLayout fila = (LinearLayout) lista.getView();

		// Encuesta's listaVacia: the first 10 characters are "Seleccione".
		assertTrue("Seleccione".equalsIgnoreCase(lista.getValue().substring(0, 10)));
		assertFalse(lista.isNotEmpty());
		assertFalse(validar(lista));
		assertEquals(View.VISIBLE, fila.getChildAt(1).getVisibility());

		((Spinner) fila.getChildAt(0)).setSelection(2);
		// getValue is expected to follow the spinner's selection, and position 2 of the comuna
		// options is expected to be Providencia.
		assertEquals("Providencia", lista.getValue());
		assertTrue(lista.isNotEmpty());
		assertTrue(lista.isValido());
	}

	private static int recurso(View vista, boolean fondo) {
		// For the face buttons it reads the background; for the flag it reads the ImageView's
		// image. With fondo false, the cast fails on any view that is not an ImageView.
		return shadowOf(fondo ? vista.getBackground() : ((ImageView) vista).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void votarMarcaLaCaraYElColorDeLaBandera() {
		LinearLayout layout = new LinearLayout(context);
		// These ids must match the ones the adapter finds inside the layout it is given.
		int[] ids = {R.id.carita1, R.id.carita2, R.id.carita3, R.id.carita4, R.id.carita5};
		for (int id : ids) {
			Button boton = new Button(context);
			boton.setId(id);
			layout.addView(boton);
		}
		ImageView flag = new ImageView(context);
		LayoutEncuestaAdapterInterface caras = new PreguntaEncuesta5CarasVersion2Adapter(layout, flag, context);

		// Vote 5 gives a green flag and the selected face-5 drawable. Vote 2 turns the flag red
		// and puts face 5 back to its plain drawable. Vote 3 gives yellow.
		caras.votar(5);
		assertEquals(R.drawable.flag_verde, recurso(flag, false));
		assertEquals(R.drawable.face5_5_sel_v2, recurso(layout.findViewById(R.id.carita5), true));
		caras.votar(2);
		assertEquals(R.drawable.flag_rojo, recurso(flag, false));
		assertEquals(R.drawable.face5_5_v2, recurso(layout.findViewById(R.id.carita5), true));
		caras.votar(3);
		assertEquals(R.drawable.flag_amarillo, recurso(flag, false));

		// The four-face adapter reuses the same layout and flag, so its votes overwrite the colour
		// left by the five-face one.
		LayoutEncuestaAdapterInterface cuatro = new PreguntaEncuesta4CarasAdapter(layout, flag, context);
		cuatro.votar(Constantes.opcionAlegre);
		assertEquals(R.drawable.flag_verde, recurso(flag, false));
		cuatro.votar(Constantes.opcionTriste);
		assertEquals(R.drawable.flag_rojo, recurso(flag, false));
	}
}
