/*
 * A SeekBar subclass that adds no behavior; its two constructors allow creating it from code or
 * from an XML layout.
 */
package com.lansator.queopAppSence.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * This is a custom SeekBar view
 */

public class CustomSeekBar extends SeekBar {

	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public CustomSeekBar(Context context) {
		super(context);
	}

}
