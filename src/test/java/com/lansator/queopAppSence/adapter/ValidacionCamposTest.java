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

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.adapter.camposAbiertos.ListaAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.SexoAdapter;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.helper.ValidadorUtil;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Field and face rules below what ResponderEncuestaTest reads back through Encuesta: a field that
 * fails isValido() is marked with setErroneo() (validarObligatoriosGeneral), the RUT check digit,
 * the list placeholder, and the colour a face vote gives the question's flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidacionCamposTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		EncuestaDTO encuesta = new EncuestaDTO();
		encuesta.setTipoIconos(1);
		((Session) context).setEncuestaActual(encuesta);
	}

	private static PreguntaAbiertaDTO obligatoria(String texto) {
		PreguntaAbiertaDTO pregunta = new PreguntaAbiertaDTO();
		pregunta.setPregunta(texto);
		pregunta.setValidar(true);
		pregunta.setObligatorio(true);
		pregunta.setLargoMinimo(1);
		pregunta.setLargoMaximo(40);
		return pregunta;
	}

	/** What Encuesta does on save: a field that does not pass is marked. */
	private static boolean validar(CamposAbiertosLayoutInterface campo) {
		if (!campo.isValido()) {
			campo.setErroneo();
			return false;
		}
		return true;
	}

	/** The RUT check digit, K included, with or without dots and dash (a wrong digit is refused in ResponderEncuestaTest). */
	@Test
	public void rutConDigitoVerificador() {
		assertTrue(ValidadorUtil.validarRut("10.000.013-k"));
		assertTrue(ValidadorUtil.validarRut("100000040"));
		assertFalse(ValidadorUtil.validarRut("10000013-0"));
		assertFalse(ValidadorUtil.validarRut("1A345678-5"));
	}

	@Test
	public void unaSeleccionObligatoriaVaciaMuestraSuMarca() {
		SexoAdapter sexo = new SexoAdapter(context, obligatoria("Sexo"));
		assertFalse(validar(sexo));
		View marca = ((LinearLayout) sexo.getView()).getChildAt(2);
		assertEquals(View.VISIBLE, marca.getVisibility());
	}

	@Test
	public void elPlaceholderDeLaListaCuentaComoVacio() {
		PreguntaAbiertaDTO pregunta = obligatoria("Región");
		pregunta.setOpciones(new String[]{"Norte", "Sur"});
		ListaAdapter lista = new ListaAdapter(context, pregunta, new AdapterView.OnItemSelectedListener() {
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
		assertEquals("Sur", lista.getValue());
		assertTrue(lista.isNotEmpty());
		assertTrue(lista.isValido());
	}

	private static int recurso(View vista, boolean fondo) {
		return shadowOf(fondo ? vista.getBackground() : ((ImageView) vista).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void votarMarcaLaCaraYElColorDeLaBandera() {
		LinearLayout layout = new LinearLayout(context);
		int[] ids = {R.id.carita1, R.id.carita2, R.id.carita3, R.id.carita4, R.id.carita5};
		for (int id : ids) {
			Button boton = new Button(context);
			boton.setId(id);
			layout.addView(boton);
		}
		ImageView flag = new ImageView(context);
		LayoutEncuestaAdapterInterface caras = new PreguntaEncuesta5CarasVersion2Adapter(layout, flag, context);

		caras.votar(5);
		assertEquals(R.drawable.flag_verde, recurso(flag, false));
		assertEquals(R.drawable.face5_5_sel_v2, recurso(layout.findViewById(R.id.carita5), true));
		caras.votar(2);
		assertEquals(R.drawable.flag_rojo, recurso(flag, false));
		assertEquals(R.drawable.face5_5_v2, recurso(layout.findViewById(R.id.carita5), true));
		caras.votar(3);
		assertEquals(R.drawable.flag_amarillo, recurso(flag, false));

		LayoutEncuestaAdapterInterface cuatro = new PreguntaEncuesta4CarasAdapter(layout, flag, context);
		cuatro.votar(Constantes.opcionAlegre);
		assertEquals(R.drawable.flag_verde, recurso(flag, false));
		cuatro.votar(Constantes.opcionTriste);
		assertEquals(R.drawable.flag_rojo, recurso(flag, false));
	}
}
