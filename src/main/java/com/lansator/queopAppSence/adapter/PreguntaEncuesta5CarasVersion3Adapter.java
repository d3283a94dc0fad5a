/*
 * Gives the five-face question its v3 artwork by passing an unselected and a selected drawable
 * array to the parent constructor, which receives both sets.
 */
package com.lansator.queopAppSence.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lansator.queopAppSence.R;

/**
 * Five-face question (survey type 7): the same as PreguntaEncuesta5CarasVersion2Adapter with the v3
 * artwork.
 */
public class PreguntaEncuesta5CarasVersion3Adapter extends PreguntaEncuesta5CarasVersion2Adapter {

	public PreguntaEncuesta5CarasVersion3Adapter(View layout, ImageView flag, Context context) {
		// Both arrays list the faces in the same order, 1 to 5, the unselected set first and the
		// selected set second.
		super(layout, flag,
				new int[] {R.drawable.face5_1_v3, R.drawable.face5_2_v3, R.drawable.face5_3_v3, R.drawable.face5_4_v3, R.drawable.face5_5_v3},
				new int[] {R.drawable.face5_1_sel_v3, R.drawable.face5_2_sel_v3, R.drawable.face5_3_sel_v3, R.drawable.face5_4_sel_v3, R.drawable.face5_5_sel_v3});
	}
}
