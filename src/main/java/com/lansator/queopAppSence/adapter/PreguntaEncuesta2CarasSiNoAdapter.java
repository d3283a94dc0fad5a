package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Yes/no question (survey type 9) on the three-face layout: caritaAlegre is "yes" (opcionAlegre,
 * green flag), caritaTriste is "no" (opcionTriste, red flag) and caritaNormal is blank.
 */
public class PreguntaEncuesta2CarasSiNoAdapter implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;
	// Artwork of "yes" and "no", unselected and selected.
	private final int si, siSel, no, noSel;

	public PreguntaEncuesta2CarasSiNoAdapter(View layout, ImageView flag, Context context) {
		this(layout, flag, R.drawable.btn_si, R.drawable.btn_si_sel, R.drawable.btn_no, R.drawable.btn_no_sel);
	}

	protected PreguntaEncuesta2CarasSiNoAdapter(View layout, ImageView flag, int si, int siSel, int no, int noSel) {
		this.layoutCointainer = layout;
		this.flag = flag;
		this.si = si;
		this.siSel = siSel;
		this.no = no;
		this.noSel = noSel;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		final Button btnSi = (Button)layoutCointainer.findViewById(R.id.caritaAlegre);
		final Button btnNo = (Button)layoutCointainer.findViewById(R.id.caritaTriste);

		// Both buttons are reset before marking the chosen one. The blank middle button
		// (caritaNormal) is left as it is.
		btnSi.setBackgroundResource(si);
		btnNo.setBackgroundResource(no);
		
		// -1 clears the selection and leaves the flag unchanged.
		if (tipoOpcion == -1) return;
		
		if (tipoOpcion == Constantes.opcionAlegre) {
			btnSi.setBackgroundResource(siSel);
			flag.setImageResource(R.drawable.flag_verde);
		} else {
			btnNo.setBackgroundResource(noSel);
			flag.setImageResource(R.drawable.flag_rojo);
		}
	}
	
	@Override
	public void mostrar() {
		flag.setScaleX(2);
		flag.setScaleY(2);
		layoutCointainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void ocultar() {
		flag.setScaleX(1);
		flag.setScaleY(1);
		layoutCointainer.setVisibility(View.GONE);
	}

	@Override
	public View getLayout() {
		return layoutCointainer;
	}

	@Override
	public boolean isPreguntaEncuesta() {
		return true;
	}

}
