/*
 * Derives a 32-character lowercase hex connection id by MD5-hashing the alarm code and the company
 * code.
 */
package com.lansator.queopAppSence.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {

    private SecurityUtils() {}
    private static final String TAG = "SecurityUtils";


    public static String generateConnectionId(int codigoAlarma, int codEmpresa) {

        // Codes 12 and 7 give "12____7". The separator keeps pairs such as 1,23 and 12,3 from
        // producing the same input.
        String input = codigoAlarma + "____" + codEmpresa;

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input.getBytes());
            byte[] digest = md.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns byte -1 into 255, which is hex ff. Values below 16
                // produce one digit, so a 0 is prepended to keep every byte at two characters.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Error crítico: El algoritmo MD5 no está disponible.", e);
            throw new RuntimeException("No se pudo encontrar el algoritmo MD5", e);
        }
    }
}
