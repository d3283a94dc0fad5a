package com.lansator.queopAppSence.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.adapter.camposAbiertos.BasicCampoAbiertoAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.EmailAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.ListaAdapter;
import com.lansator.queopAppSence.adapter.camposAbiertos.RutAdapter;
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
 * The rules the contact and welcome fields rest on, through the adapters as Encuesta joins them:
 * a field that fails isValido() is marked with setErroneo() (validarObligatoriosGeneral), and a
 * face vote colours the question's flag.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidacionCamposTest {

	private Context context;
	private final TextWatcher watcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
		public void onTextChanged(CharSequence s, int a, int b, int c) {}
		public void afterTextChanged(Editable s) {}
	};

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

	@Test
	public void emailMalFormadoSeRechazaYSeMarca() {
		EmailAdapter campo = new EmailAdapter(context, obligatoria("Email"), watcher);
		LinearLayout fila = (LinearLayout) campo.getView();
		EditText usuario = (EditText) fila.getChildAt(0);
		EditText dominio = (EditText) fila.getChildAt(2);

		usuario.setText("juan");
		assertFalse(validar(campo));
		assertNotNull(usuario.getError());

		dominio.setText("correo");
		assertFalse(campo.isValido());
		dominio.setText("correo.cl");
		assertTrue(campo.isValido());
		assertFalse(ValidadorUtil.validarEmail("juan@@correo.cl"));
	}

	@Test
	public void rutConDigitoVerificador() {
		RutAdapter campo = new RutAdapter(context, obligatoria("RUT"), watcher);
		EditText texto = (EditText) ((LinearLayout) campo.getView()).getChildAt(0);

		texto.setText("12.345.678-4");
		assertFalse(validar(campo));
		assertNotNull(texto.getError());

		texto.setText("12.345.678-5");
		assertTrue(validar(campo));
		assertEquals("12345678-5", campo.getValue());

		assertTrue(ValidadorUtil.validarRut("10.000.013-k"));
		assertTrue(ValidadorUtil.validarRut("100000040"));
		assertFalse(ValidadorUtil.validarRut("10000013-0"));
		assertFalse(ValidadorUtil.validarRut("1A345678-5"));
	}

	@Test
	public void campoObligatorioVacioSeRechazaYSeMarca() {
		BasicCampoAbiertoAdapter texto = new BasicCampoAbiertoAdapter(context, obligatoria("Comuna"), watcher);
		final EditText vista = (EditText) texto.getView();
		assertFalse(texto.isNotEmpty());
		assertFalse(validar(texto));
		assertNotNull(vista.getError());
		// Focusing the field again clears the mark, as Encuesta's focus listener does.
		final CamposAbiertosLayoutInterface campo = texto;
		texto.setFocusListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean b) {
				campo.setNormal();
			}
		});
		vista.getOnFocusChangeListener().onFocusChange(vista, true);
		assertNull(vista.getError());

		// A selection field shows its error mark too.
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
