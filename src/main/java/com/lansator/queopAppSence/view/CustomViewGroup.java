/*
 * An empty ViewGroup that swallows touches. onInterceptTouchEvent logs the title, re-hides the
 * system UI through ScreenHelper for the given activity, and returns true so the event stops at
 * this group.
 */
package com.lansator.queopAppSence.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lansator.queopAppSence.helper.ScreenHelper;

/**
 * This is a custom ViewGroup (to prevent clicks propagation)
 */
public class CustomViewGroup extends ViewGroup {
	private Activity actividad;
	private String titulo;

	public CustomViewGroup(Context context, String titulo, Activity activity) {
		super(context);
		actividad = activity;
		this.titulo = titulo;
	}

	/**
	 * Lays out nothing, because this group is never given children to position.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		Log.v("customViewGroup", "**********Intercepted [" + titulo + "]");
		hideSystemUI();
		// Returning true claims the gesture for this view, so no child ever receives it.
		return true;
	}

	public void hideSystemUI() {
		ScreenHelper.hideSystemUI(getContext(), actividad);
	}
}
