package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lansator.queopAppSence.R;

/**
 * Yes/no question (survey type 10): the same as PreguntaEncuesta2CarasSiNoAdapter with the btn_bg
 * artwork.
 */
public class PreguntaEncuesta2CarasSiNoVbgAdapter extends PreguntaEncuesta2CarasSiNoAdapter {

	public PreguntaEncuesta2CarasSiNoVbgAdapter(View layout, ImageView flag, Context context) {
		super(layout, flag, R.drawable.btn_bg_si, R.drawable.btn_bg_si_sel, R.drawable.btn_bg_no, R.drawable.btn_bg_no_sel);
	}
}
