package com.lansator.queopAppSence.receivers;

import android.app.admin.DeviceAdminReceiver;

/**
 * Administrador del dispositivo; como propietario del equipo permite el modo de tarea bloqueada.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
