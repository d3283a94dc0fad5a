package com.lansator.queopAppSence;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start example (README): runs the app under Robolectric against the server stand-in, as a
 * tablet would. With no argument it opens the launcher activity; -Dusuario/-Dclave are typed into
 * it; -Denlace=<survey link> opens StartApp with that link. It prints the screen that shows and
 * its texts, and writes a screenshot to target/pantalla.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xlarge-land")
public class Inicio {

	@Test
	public void iniciar() throws Exception {
		Anfitrion.servidor();
		String enlace = System.getProperty("enlace", "");
		String usuario = System.getProperty("usuario", "");
		Activity pantalla = null;
		if (enlace.isEmpty() || !usuario.isEmpty()) {
			pantalla = Anfitrion.abrir(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		}
		if (!usuario.isEmpty()) {
			((EditText) pantalla.findViewById(R.id.usuarioEditTextLogin)).setText(usuario);
			((EditText) pantalla.findViewById(R.id.passEditTextLogin)).setText(System.getProperty("clave", ""));
			pantalla.findViewById(R.id.btnLogin).performClick();
			pantalla = seguir(pantalla);
		}
		if (!enlace.isEmpty()) {
			pantalla = seguir(Anfitrion.abrir(new Intent(Intent.ACTION_VIEW, Uri.parse(enlace))));
		}
		Anfitrion.esperar(() -> true, 0);
		File captura = new File("target/pantalla.png");
		Anfitrion.captura(pantalla, captura);
		System.out.println("Pantalla: " + pantalla.getClass().getSimpleName());
		for (String texto : Anfitrion.textos(pantalla)) {
			System.out.println("  " + texto.replace("\n", " "));
		}
		System.out.println("Captura: " + captura.getAbsolutePath());
	}

	/** Opens the activities the app starts, one after another, until none follows for 5 s. */
	private Activity seguir(Activity actual) throws Exception {
		while (true) {
			try {
				actual = Anfitrion.siguiente(5000);
			} catch (AssertionError ninguna) {
				return actual;
			}
		}
	}
}
