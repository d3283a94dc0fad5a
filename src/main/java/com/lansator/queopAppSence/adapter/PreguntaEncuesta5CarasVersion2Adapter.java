/*
 * Draws the selection for a five-face question. votar resets all five faces, marks the chosen one
 * and colors the flag, while mostrar and ocultar show or hide the screen and scale the flag. The
 * artwork arrays start at index 0, so a vote of n uses entry n-1.
 */
package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lansator.queopAppSence.R;
import com.lansator.queopAppSence.interfaces.LayoutEncuestaAdapterInterface;

/**
 * Five-face question (survey type 6, v2 artwork): carita1 votes 1 up to carita5, which votes 5.
 * The flag follows the five-star scale: 4-5 green, 3 yellow, 1-2 red.
 */
public class PreguntaEncuesta5CarasVersion2Adapter implements LayoutEncuestaAdapterInterface {
	
	private View layoutCointainer;
	private ImageView flag;
	// Artwork of the faces 1 to 5, unselected and selected.
	private final int[] caras, carasSel;

	public PreguntaEncuesta5CarasVersion2Adapter(View layout, ImageView flag, Context context) {
		this(layout, flag,
				new int[] {R.drawable.face5_1_v2, R.drawable.face5_2_v2, R.drawable.face5_3_v2, R.drawable.face5_4_v2, R.drawable.face5_5_v2},
				new int[] {R.drawable.face5_1_sel_v2, R.drawable.face5_2_sel_v2, R.drawable.face5_3_sel_v2, R.drawable.face5_4_sel_v2, R.drawable.face5_5_sel_v2});
	}

	/**
	 * For subclasses with other artwork. Both arrays need at least five entries, ordered from face
	 * 1 to face 5, or votar throws ArrayIndexOutOfBoundsException.
	 */
	protected PreguntaEncuesta5CarasVersion2Adapter(View layout, ImageView flag, int[] caras, int[] carasSel) {
		this.layoutCointainer = layout;
		this.flag = flag;
		this.caras = caras;
		this.carasSel = carasSel;
	}
	
	@Override
	public void votar(int tipoOpcion) {
		// The buttons are looked up on every vote, so the container must hold all five ids.
		final Button carita1 = (Button)layoutCointainer.findViewById(R.id.carita1);
		final Button carita2 = (Button)layoutCointainer.findViewById(R.id.carita2);
		final Button carita3 = (Button)layoutCointainer.findViewById(R.id.carita3);
		final Button carita4 = (Button)layoutCointainer.findViewById(R.id.carita4);
		final Button carita5 = (Button)layoutCointainer.findViewById(R.id.carita5);

		// All five faces are reset first so that the previous choice is cleared.
		carita1.setBackgroundResource(caras[0]);
		carita2.setBackgroundResource(caras[1]);
		carita3.setBackgroundResource(caras[2]);
		carita4.setBackgroundResource(caras[3]);
		carita5.setBackgroundResource(caras[4]);
		
		// -1 only resets the faces. The flag stays unchanged.
		if (tipoOpcion == -1) return;
		
		// For example, a vote of 3 gives carita3 the artwork carasSel[2] and a yellow flag. A
		// value outside 1..5, other than -1, leaves every face unselected and the flag as it was.
		if (tipoOpcion == 1) {
			carita1.setBackgroundResource(carasSel[0]);
			flag.setImageResource(R.drawable.flag_rojo);
		} else if (tipoOpcion == 2) {
			carita2.setBackgroundResource(carasSel[1]);
			flag.setImageResource(R.drawable.flag_rojo);
		} else if (tipoOpcion == 3) {
			carita3.setBackgroundResource(carasSel[2]);
			flag.setImageResource(R.drawable.flag_amarillo);
		} else if (tipoOpcion == 4) {
			carita4.setBackgroundResource(carasSel[3]);
			flag.setImageResource(R.drawable.flag_verde);
		} else if (tipoOpcion == 5) {
			carita5.setBackgroundResource(carasSel[4]);
			flag.setImageResource(R.drawable.flag_verde);
		}
	}
	
	@Override
	public void mostrar() {
		// The flag is drawn at double size only while this question is on screen.
		flag.setScaleX(2);
		flag.setScaleY(2);
		layoutCointainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void ocultar() {
		// ocultar sets the scale back to normal, undoing mostrar.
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
		// true marks a question screen, unlike the plain layouts, which return false.
		return true;
	}

}
