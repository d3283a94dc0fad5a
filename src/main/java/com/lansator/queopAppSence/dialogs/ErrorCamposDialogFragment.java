/*
 * Shows an AlertDialog with a single OK button, taking its title and message from the fields set
 * through the setters.
 */
package com.lansator.queopAppSence.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lansator.queopAppSence.R;

/**
 * Error dialog for invalid fields. Title and message are set before show().
 */
public class ErrorCamposDialogFragment extends DialogFragment {
	private String titulo;
	private String mensaje;

	/**
	 * The framework re-creates fragments through a public no-argument constructor, so this one
	 * must stay.
	 */
	public ErrorCamposDialogFragment() {
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(titulo);
		builder.setMessage(mensaje);
		// A null listener means the button just closes the dialog.
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
}
