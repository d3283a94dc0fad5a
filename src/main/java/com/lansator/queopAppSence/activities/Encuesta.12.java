package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.dto.EncuestaDTO;
import com.lansator.queopAppSence.dto.ItemDobleClickDTO;
import com.lansator.queopAppSence.dto.RespuestaDTO;
import com.lansator.queopAppSence.dto.RespuestaDcDTO;

public class Encuesta extends Activity {

	private FrameLayout encuestaFrameLayout;
	private RespuestaDTO respuestaActual = null;

	// Deteccion de abandono
	private boolean hayMovimiento = false;
	private boolean npsPrimeroActivado = false;

	/**
	 * Every text change marks activity and restarts the abandonment timer.
	 */
	class OnPressKeyListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable marcado) {
			hayMovimiento = true;
			iniciarTimerAbandono();
		}

		@Override
		public void beforeTextChanged(CharSequence pressedKey, int start,
				int count, int after) {
			hayMovimiento = true;
			iniciarTimerAbandono();
		}

		@Override
		public void onTextChanged(CharSequence marcado, int start,
				int lengthBefore, int count) {
			hayMovimiento = true;
			iniciarTimerAbandono();
		}
	};

	/**
	 * Handles a tap on one option: highlights it, then either records it or opens the "Otro"
	 * comment step.
	 */
	class ClickSeleccionSimpleDC implements View.OnClickListener {
		private Context context;
		private ItemDobleClickDTO item;
		private ImageView imagen;
		private TextView dcTextViewOtro;
		private EditText txtComentarioDc;
		private OnPressKeyListener watcher;
		private LinearLayout frameLayout3;

		public ClickSeleccionSimpleDC(Context context, ItemDobleClickDTO item,
				ImageView imagen, TextView dcTextViewOtro,
				EditText txtComentarioDc, LinearLayout frameLayout3,
				OnPressKeyListener watcher) {
			this.context = context;
			this.item = item;
			this.imagen = imagen;
			this.dcTextViewOtro = dcTextViewOtro;
			this.txtComentarioDc = txtComentarioDc;
			this.frameLayout3 = frameLayout3;
			this.watcher = watcher;

		}

		@Override
		public void onClick(View v) {

			// Any choice counts as activity and restarts the abandonment timer.
			hayMovimiento = true;
			iniciarTimerAbandono();

			// The answer objects are created on first use, so a choice can be made before any
			// other answer exists.
			if (respuestaActual == null) {
				respuestaActual = new RespuestaDTO();
			}

			if (respuestaActual.getRespuestaDc() == null) {
				respuestaActual.setRespuestaDc(new RespuestaDcDTO());
			}

			 Drawable drawable = new
			 BitmapDrawable(getResources(),item.getBitmap());

			GradientDrawable border = new GradientDrawable();
			border.setCornerRadius(7);
			border.setColor(Color.parseColor("#FFFFFF"));
			border.setSize(drawable.getBounds().width() + 10, drawable
					.getBounds().height() + 10);
			border.setStroke(4,
					Color.parseColor("#00549D"));

			v.setBackgroundDrawable(border);

			final Handler handler = new Handler();
			// The step change runs 300 ms after the click, so the highlighted border is shown
			// before the view moves on.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LinearLayout layoutLogo = (LinearLayout) encuestaFrameLayout
							.findViewById(R.id.linearLogo);

					// Only an item whose text is "Otro" (any case) opens the free-text comment
					// step; every other item is stored as the answer at once.
					if ("Otro".equalsIgnoreCase(item.getTexto())) {

						EncuestaDTO encuesta = ((Session) context
								.getApplicationContext()).getEncuestaActual();

						String textOtroDc = null;
						// Tipo 0, 1 and 2 pick the detractor, neutral and promoter question; any
						// other value leaves the prompt text null.
						if (item.getTipo() == 0) {
							textOtroDc = encuesta.getPreguntaOtroDetractorDc();
						} else if (item.getTipo() == 1) {
							textOtroDc = encuesta.getPreguntaOtroNeutroDc();
						} else if (item.getTipo() == 2) {
							textOtroDc = encuesta.getPreguntaOtroPromotorDc();
						}

						dcTextViewOtro.setText(textOtroDc);

						LinearLayout botonesLayout1 = (LinearLayout) frameLayout3
								.findViewById(R.id.botonesLayout1);
						LinearLayout botonesLayout2 = (LinearLayout) frameLayout3
								.findViewById(R.id.botonesLayout2);

						Button comentarForm1 = (Button) frameLayout3
								.findViewById(R.id.btnComentarForm1);
						Button comentarForm2 = (Button) frameLayout3
								.findViewById(R.id.btnComentarForm2);
						Button omitirForm1 = (Button) frameLayout3
								.findViewById(R.id.btnOmitirComentarioForm1);
						Button omitirForm2 = (Button) frameLayout3
								.findViewById(R.id.btnOmitirComentarioForm2);

						comentarForm1
								.setOnClickListener(new ResponderOtroDC(
										context, item.getIe(), false,
										txtComentarioDc, true, false));
						comentarForm2
								.setOnClickListener(new ResponderOtroDC(
										context, item.getIe(), false,
										txtComentarioDc, true, false));

						// The comment and skip buttons differ only in the fifth argument; without
						// NPS first, skipping just advances to step 1.
						if (npsPrimeroActivado) {

							omitirForm1
									.setOnClickListener(new ResponderOtroDC(
											context, item.getIe(), false,
											txtComentarioDc, false, false));
							omitirForm2
									.setOnClickListener(new ResponderOtroDC(
											context, item.getIe(), false,
											txtComentarioDc, false, false));
						} else {
							omitirForm1.setOnClickListener(new AvanzarClickListener(1));
							omitirForm2.setOnClickListener(new AvanzarClickListener(1));
						}

						txtComentarioDc
								.setOnFocusChangeListener(new OnFocusTextComentarioDCListener(
										context, layoutLogo, botonesLayout1,
										comentarForm2, omitirForm2));

						// Typing in the comment box counts as activity and restarts the
						// abandonment timer.
						txtComentarioDc.addTextChangedListener(watcher);
						avanzar(1);
					} else {
						respuestaActual.getRespuestaDc().setValor(
								String.valueOf(item.getIe()));
						respuestaActual.getRespuestaDc().setComentario(
								item.getTexto());

						layoutLogo.setVisibility(View.VISIBLE);

						// The next step depends on NPS-first mode: 4 when it is on, 2 otherwise.
						if (npsPrimeroActivado) {
							avanzar(4);
						} else {
							avanzar(2);
						}
					}
				}
			}, 300);
		}
	}

}
