/*
 * Builds an informational AlertDialog whose message is filled from
 * EncuestaDBO.contarRespuestasPorSubir each time the dialog is created, with an OK button that
 * only closes it.
 */
package com.lansator.queopAppSence.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.dbo.EncuestaDBO;

/**
 * "My data still to upload": shows how many stored responses have not been uploaded yet.
 */
public class MisDatosDialogFragment extends DialogFragment {

	public MisDatosDialogFragment() {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int porSubir = EncuestaDBO.contarRespuestasPorSubir(getActivity());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.misDatosTitulo);
		// getString formats the misDatosPorSubir resource with the count, so a count of 3 fills
		// its placeholder with 3.
		builder.setMessage(getString(R.string.misDatosPorSubir, porSubir));
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}
}
