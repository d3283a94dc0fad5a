/*
 * Toggles the app's locked state by running root shell commands and recording the result in
 * Session's locked flag. bloquearApp runs a "service call activity" command aimed at the system
 * UI, while both unlock methods restart SystemUIService through am. desbloquearApp unlocks only
 * when the given password matches the logged-in user's.
 */
package com.lansator.queopAppSence.controller;

import android.content.Context;

import com.lansator.queopAppSence.Session;

public class BloqueoApp {





	public static void bloquearApp(Context context){

		Session session = ((Session) context.getApplicationContext());
		int SERVICE_EXPAND = 42;
		String SERVICE_SUFFIX_JB = "s16 com.android.systemui";

		try {

			// Para construir su propio ProcessBuilder pasamos los CMD línea para
			// ejecutar
			ProcessBuilder pb = new ProcessBuilder(
					"su",
					"-c",
					"service call activity"
							+ " "
							+ SERVICE_EXPAND
							+ " "
							+ SERVICE_SUFFIX_JB
			);
			// Ahora empezamos el proceso


			pb.start();

		} catch (Exception e) {

		}

		// Commands are started and not waited on, and failures are caught, so the flag is set even
		// when su is missing.
		session.setLocked(true);
	}






	public static void desbloquearAppSinPassword(Context context){

		Session session = ((Session) context.getApplicationContext());

		try

		{

			// 	Definimos ProcessBuilder

			ProcessBuilder pb =new ProcessBuilder
			(

					"su",
					"-c",
					"am startservice -n com.android.systemui/.SystemUIService"


			);

			pb.start();





		}

		catch(Exception exception)

		{

			exception.printStackTrace();

		}


		session.setLocked(false);

	}


	public static void desbloquearApp(String pass,Context context){

		Session session = ((Session) context.getApplicationContext());

		// Trimmed and compared case-insensitively with the login password; a mismatch leaves both
		// the system UI and the flag unchanged.
		if(pass.trim().equalsIgnoreCase(session.getLogin().getPass())){

			try

			{

				// 	Definimos ProcessBuilder

				ProcessBuilder pb =new ProcessBuilder
						(

								"su",
								"-c",
								"am startservice -n com.android.systemui/.SystemUIService"


						);

				pb.start();





			}

			catch(Exception exception)

			{

				exception.printStackTrace();

			}


			session.setLocked(false);
		}

	}

}
