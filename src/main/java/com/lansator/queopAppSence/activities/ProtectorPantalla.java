/*
 * A full-screen activity with no title bar that stays open until the close broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it listens for the
 * activity's whole life.
 */
package com.lansator.queopAppSence.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lansator.queopAppSence.R;

/**
 * Screen saver shown between surveys. It closes on the broadcast CERRAR_PROTECTOR_PANTALLA, sent
 * just before a new survey opens; BACK does nothing.
 */
public class ProtectorPantalla extends Activity {

	private BroadcastReceiver cerrarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.protector_pantalla);
		// The receiver listens for a plain action string and finishes on any broadcast with that
		// action.
		registerReceiver(cerrarReceiver, new IntentFilter("CERRAR_PROTECTOR_PANTALLA"));
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(cerrarReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}
}
