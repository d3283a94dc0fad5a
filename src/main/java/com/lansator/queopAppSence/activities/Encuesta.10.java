package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.PreguntaAbiertaDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.interfaces.CamposAbiertosLayoutInterface;
import java.util.ArrayList;

public class Encuesta extends Activity
{

	private RespuestaDTO respuestaActual = null;

	private boolean hayMovimiento = false;

	private AlertDialog alertaOmitirDatos = null;
	private AlertDialog _dialogTerminos = null;
	private boolean seMostroTerminos = false;

	private Session sesion;

	class GuardarCamposAbiertosClickListener implements View.OnClickListener
	{
		private Context context;
		private ArrayList<CamposAbiertosLayoutInterface> camposView;

		private boolean verificarObligatoriosPorTipo()
		{
			boolean valido = false;
			// With no comment type, or a null or empty comment, nothing is checked and the comment
			// path passes.
			if ((respuestaActual.getTipoComentario() != 0) && (respuestaActual.getComentario() != null) && (!respuestaActual.getComentario().equals("")))
			{

				valido = true;
				for (int i = 0; i < camposView.size(); i++)
				{
					CamposAbiertosLayoutInterface campo = (CamposAbiertosLayoutInterface) camposView.get(i);
					PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
					if (!preguntaAbierta.isCampoInicial())
					{
						/* La obligatoriedad depende de la categoría del comentario */
						boolean esObligatorio = (respuestaActual.getCategoriaComentario() == 1) ? preguntaAbierta
								.isObligatorioFelicitacion()
								: (respuestaActual.getCategoriaComentario() == 2) ? preguntaAbierta.isObligatorioSugerencia()
										: (respuestaActual.getCategoriaComentario() == 3) ? preguntaAbierta.isObligatorioReclamo()
												: false;

						boolean sinSeleccionar = listaVacia(preguntaAbierta.getTipoPregunta(), campo.getValue());

						// A list still showing its placeholder counts as empty even though its
						// value is non-empty text.
						if (esObligatorio && ((campo.getValue() == null || campo.getValue().equals("")) || sinSeleccionar))
						{
							campo.setErroneo();
							valido = false;
						}
					}
				}
			}
			else
				return true;
			if (!valido)
			{
				String nombreComentario_es = "comentario";
				String nombreComentario_eng = "comment";
				String nombreComentario_pt = "comentário";
				// These words agree in gender with the Spanish noun. Felicitación and Sugerencia
				// take GUARDADA, Reclamo takes GUARDADO.
				String estadoComentario = "guardado";
				switch (respuestaActual.getTipoComentario())
				{
				case 1:
					nombreComentario_es = "Felicitación";
					nombreComentario_eng = "Compliment";
					nombreComentario_pt = "Elogio";
					estadoComentario = "GUARDADA";
					break;
				case 2:
					nombreComentario_es = "Sugerencia";
					nombreComentario_eng = "Suggestion";
					nombreComentario_pt = "sugestão";
					estadoComentario = "GUARDADA";
					break;
				case 3:
					nombreComentario_es = "Reclamo";
					nombreComentario_eng = "Complain";
					nombreComentario_pt = "Reclamação";
					estadoComentario = "GUARDADO";
					break;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				int confirmar = R.string.confirmar_es;
				int cancelar = R.string.cancelar_es;
				// Language 0 is Spanish, 1 English and 2 Portuguese. Any other value leaves the
				// message unset and the buttons in Spanish.
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su " + nombreComentario_es + " NO SERÁ "
							+ estadoComentario);
					break;
				case 1:
					builder.setMessage("Please complete required field (s). If you skip this information, your " + nombreComentario_eng
							+ " WILL NOT BE SAVED");
					confirmar = R.string.confirmar_eng;
					cancelar = R.string.cancelar_eng;
					break;
				case 2:
					builder.setMessage("Por favor, preencha o (a) campo (s) requerido (s). Se você omitir esta informação, o seu " + nombreComentario_pt
							+ " não serão salvas");
					confirmar = R.string.confirmar_pt;
					cancelar = R.string.cancelar_pt;
					break;
				}
				// The positive slot carries the cancel label and only closes, leaving the user on
				// the form. The negative slot carries the confirm label and discards the comment.
				builder.setPositiveButton(cancelar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(confirmar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Clearing type and category makes the comment no longer count, so a later
						// call of verificarObligatoriosPorTipo returns true at once.
						respuestaActual.setComentario(null);
						respuestaActual.setTipoComentario(0);
						respuestaActual.setCategoriaComentario(0);

						if (verificarOtrosCampos())
						{
							guardarCamposAbiertos();

							if (VerificarTerminos())
							{
								avanzar(1);
							}
						}
					}
				});

				// alertaOmitirDatos always holds the most recently shown validation dialog.
				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
				// Returning false here stops the flow. Continuing is left to the discard button.
				return valido;
			}
			// The second pass runs only when every required field has a value, so at most one
			// dialog is shown per click.
			return validarObligatoriosPorTipo();
		}

		private boolean validarObligatoriosPorTipo()
		{

			boolean valido = true;
			String textoError = null;
			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = (CamposAbiertosLayoutInterface) camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				// Questions already marked required are skipped. The flag is switched on only for
				// this check and always reset to false below, which restores the value it had on
				// entry.
				if (!preguntaAbierta.isCampoInicial() && !preguntaAbierta.isObligatorio())
				{
					/* Setear el obligado para la verificacion */
					switch (respuestaActual.getTipoComentario())
					{
					case 1:
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioFelicitacion());
						break;
					case 2:
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioSugerencia());
						break;
					case 3:
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioReclamo());
						break;
					}

					if (preguntaAbierta.isObligatorio() && !campo.isValido())
					{
						campo.setErroneo();
						// Every failing field is marked, but only the first question's text goes
						// into the message.
						if (textoError == null)
							textoError = preguntaAbierta.getPregunta();
						valido = false;
					}

					preguntaAbierta.setObligatorio(false);
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
			}
			return valido;
		}

		private boolean verificarObligatoriosNPS()
		{
			boolean valido = false;
			// A missing NPS answer or a negative score means nothing was scored, so this check
			// passes.
			if ((respuestaActual.getRespuestaNps() != null) && (respuestaActual.getRespuestaNps().getValor() >= 0))
			{
				String textoNps = (respuestaActual.getRespuestaNps().getComentario() != null) ? respuestaActual.getRespuestaNps().getComentario() : "";

				valido = true;
				for (int i = 0; i < camposView.size(); i++)
				{
					CamposAbiertosLayoutInterface campo = (CamposAbiertosLayoutInterface) camposView.get(i);
					PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
					if (!preguntaAbierta.isCampoInicial())
					{
						/* Solo es obligatorio si se escribió un comentario NPS */
						boolean esObligatorio = false;
						// The bands apply only when an NPS comment was written. The else chain
						// binds to the inner if. Scores 0–6 use the detractor flag, 7–8 the
						// neutral flag and 9 or above the promoter flag; for example, a score of 7
						// with text checks isObligatorioNeuNps.
						if (textoNps.length() > 0)
							if ((respuestaActual.getRespuestaNps().getValor() >= 0) && (respuestaActual.getRespuestaNps().getValor() <= 6))
								esObligatorio = preguntaAbierta.isObligatorioDetNps();
							else if ((respuestaActual.getRespuestaNps().getValor() >= 7) && (respuestaActual.getRespuestaNps().getValor() <= 8))
								esObligatorio = preguntaAbierta.isObligatorioNeuNps();
							else if (respuestaActual.getRespuestaNps().getValor() > 8)
								esObligatorio = preguntaAbierta.isObligatorioProNps();

						boolean sinSeleccionar = listaVacia(preguntaAbierta.getTipoPregunta(), campo.getValue());
						if (esObligatorio && ((campo.getValue() == null || campo.getValue().equals("")) || sinSeleccionar))
						{
							campo.setErroneo();
							valido = false;
						}
					}
				}
			}
			else
				return true;
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				int confirmar = R.string.confirmar_es;
				int cancelar = R.string.cancelar_es;
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage("Por favor, complete el(los) campo(s) obligatorio(s). Si omite esta información, su comentario escrito NO SERÁ GUARDADO");
					break;
				case 1:
					builder.setMessage("Please complete required field (s). If you skip this information, your answer WILL NOT BE SAVED");
					confirmar = R.string.confirmar_eng;
					cancelar = R.string.cancelar_eng;
					break;
				case 2:
					builder.setMessage("Por favor, preencha o (a) campo (s) requerido (s). Se você omitir esta informação, o seu resposta não serão salvas");
					confirmar = R.string.confirmar_pt;
					cancelar = R.string.cancelar_pt;
					break;
				}
				builder.setPositiveButton(cancelar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(confirmar, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Only the NPS comment is dropped. The score is kept.
						respuestaActual.getRespuestaNps().setComentario("");
						if (verificarOtrosCampos())
						{
							guardarCamposAbiertos();
							if (VerificarTerminos())
							{
								avanzar(1);
							}
						}
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
				return valido;
			}
			return validarObligatoriosNPS();
		}

		private boolean validarObligatoriosNPS()
		{
			boolean valido = true;
			String textoError = null;
			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = (CamposAbiertosLayoutInterface) camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				if (!preguntaAbierta.isCampoInicial() && !preguntaAbierta.isObligatorio())
				{
					// The bands here match those in verificarObligatoriosNPS, but they apply
					// whether or not a comment was written.
					if ((respuestaActual.getRespuestaNps().getValor() >= 0) && (respuestaActual.getRespuestaNps().getValor() <= 6))
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioDetNps());
					else if ((respuestaActual.getRespuestaNps().getValor() >= 7) && (respuestaActual.getRespuestaNps().getValor() <= 8))
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioNeuNps());
					else if (respuestaActual.getRespuestaNps().getValor() > 8)
						preguntaAbierta.setObligatorio(preguntaAbierta.isObligatorioProNps());

					if (preguntaAbierta.isObligatorio() && !campo.isValido())
					{
						campo.setErroneo();
						if (textoError == null)
							textoError= preguntaAbierta.getPregunta();
						valido = false;
					}
					preguntaAbierta.setObligatorio(false);
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
			}
			return valido;
		}

		private boolean verificarGeneral()
		{
			boolean valido = true;
			String textoError = null;

			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = (CamposAbiertosLayoutInterface) camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				boolean esObligatorio = preguntaAbierta.isObligatorio();
				// Every non-initial field must be non-empty here, regardless of its required flag.
				// Emptiness is reported before format, with its own message.
				if (!preguntaAbierta.isCampoInicial() && !campo.isNotEmpty())
				{
					campo.setErroneo();
					if (textoError == null)
						textoError= preguntaAbierta.getPregunta();
					valido = false;
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoVacio_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
				return valido;
			}
			// Format is checked only after every field is non-empty.
			return validarObligatoriosGeneral();
		}

		private boolean validarObligatoriosGeneral()
		{
			boolean valido = true;
			String textoError = null;
			for (int i = 0; i < camposView.size(); i++)
			{
				CamposAbiertosLayoutInterface campo = (CamposAbiertosLayoutInterface) camposView.get(i);
				PreguntaAbiertaDTO preguntaAbierta = campo.getPreguntaAbierta();
				boolean esObligatorio = preguntaAbierta.isObligatorio();
				if (!preguntaAbierta.isCampoInicial() && !campo.isValido())
				{
					campo.setErroneo();
					if (textoError == null)
						textoError= preguntaAbierta.getPregunta();
					valido = false;
				}
			}
			if (!valido)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(true);
				builder.setTitle("Error");
				switch (sesion.getEncuestaActual().getIdioma())
				{
				case 0:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_es), textoError));
					break;
				case 1:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_eng), textoError));
					break;
				case 2:
					builder.setMessage(String.format(getString(R.string.campoAbiertoMalFormado_pt), textoError));
					break;
				}
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				alertaOmitirDatos = builder.create();
				alertaOmitirDatos.show();
			}
			return valido;
		}

		private boolean listaVacia(int tipoPregunta, String value)
		{
			/* Tipo 4: lista de opciones, cuyo valor por defecto empieza por "Seleccione" */
			if (tipoPregunta == 4)
			{
				try
				{
					// "Seleccione" is 10 characters, so only the first 10 are compared. A value
					// shorter than 10 characters, or null, throws here and is treated as not
					// empty.
					String palabraSeleccione = "Seleccione";
					if (palabraSeleccione.equalsIgnoreCase(value.substring(0, 10)))
						return true;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			return false;

		}

		private void mostrarTerminos()
		{
			Log.w("ENCUESTA", "mostrarTerminos()");
			// Both fields are set before the dialog appears. Value 3 remains if the dialog is
			// cancelled without pressing a button; 1 means accepted and 2 declined. Either button
			// advances.
			seMostroTerminos = true;

			respuestaActual.setTerminos(3);

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setTitle(getString(R.string.tituloMensajeTerminos));
			LayoutInflater inflater = LayoutInflater.from(context);
			View dialogoTerminos = inflater.inflate(R.layout.dialogo_terminos, null);

			// Returning false leaves the touch unconsumed so scrolling still works, while each
			// touch restarts the abandonment timer.
			dialogoTerminos.setOnTouchListener(new View.OnTouchListener()
			{

				public boolean onTouch(View view, MotionEvent event)
				{
					Log.w("CLICK", "Click en layout TYC");
					hayMovimiento = true;
					iniciarTimerAbandono();
					return false;
				}
			});

			TextView lblTerminos = (TextView) dialogoTerminos.findViewById(R.id.lblTerminos);
			// Each carriage return is replaced by the line separator, so a "\r\n" pair yields two
			// line breaks.
			lblTerminos.setText(sesion.getEncuestaActual().getTerminos().replaceAll("\r", System.getProperty("line.separator")));
			builder.setView(dialogoTerminos);

			builder.setPositiveButton(getString(R.string.aceptoTerminos), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					respuestaActual.setTerminos(1);
					avanzar(1);
				}
			});
			builder.setNegativeButton(getString(R.string.noAceptoTerminos), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					respuestaActual.setTerminos(2);
					avanzar(1);
				}
			});

			// The dialog is kept in a field so it can be reached after this method returns.
			_dialogTerminos = builder.create();
			_dialogTerminos.show();

			// The buttons exist only after show(), which is why they are styled here and checked
			// for null.
			Button btnCancelar = _dialogTerminos.getButton(DialogInterface.BUTTON_NEGATIVE);
			Button btnAceptar = _dialogTerminos.getButton(DialogInterface.BUTTON_POSITIVE);
			if (btnCancelar != null)
			{
				btnCancelar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.no_acepto));
				btnCancelar.setTextColor(context.getResources().getColor(android.R.color.white));
			}
			if (btnAceptar != null)
			{
				btnAceptar.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.acepto));
				btnAceptar.setTextColor(context.getResources().getColor(android.R.color.black));
			}

		}
	}
}
