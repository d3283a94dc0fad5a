/*
 * Sends one HTTPS POST to server + "/" + url with param as a UTF-8 body, and returns the response
 * body as one string, trimmed and stripped of escaped newlines. Cookies stored in the Session
 * application object go out as a Cookie header, and cookies the response sets, caught by a fresh
 * CookieManager, replace them when there are any. The SDK level picks the transport: the platform
 * connection above KitKat, otherwise Conscrypt with TLSSocketFactory. Each failure becomes one of
 * the package's exceptions: no connected network, timeout, any other connection error, or a status
 * other than 200.
 */
package com.lansator.queopAppSence.json;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.lansator.queopAppSence.Constantes;
import com.lansator.queopAppSence.Session;
import com.lansator.queopAppSence.helper.TLSSocketFactory;
import com.lansator.queopAppSence.json.exception.JSONClientException;
import com.lansator.queopAppSence.json.exception.JSONNoInternetException;
import com.lansator.queopAppSence.json.exception.JSONNoRouteToHostException;
import com.lansator.queopAppSence.json.exception.JSONNotFoundException;
import com.lansator.queopAppSence.json.exception.JSONTimeoutException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.conscrypt.Conscrypt;

/**
 * Holds no fields, so each readJSON call builds its own connection, cookie manager and result
 * buffer.
 */
public class JSONClient {

    /**
     *
     * @param server
     * @param url
     * @param param
     * @param context
     * @return Cadena JSON recibida desde la API
     * @throws JSONClientException
     * @throws JSONNoRouteToHostException
     * @throws JSONNoInternetException
     * @throws JSONNotFoundException
     */
    public String readJSON(String server, String url, String param, Context context) throws JSONClientException, JSONNoRouteToHostException, JSONNoInternetException, JSONNotFoundException, JSONTimeoutException {
        /**
         ***************************************************************
         * COMPARARA LA VERSION DE LA API, SEGÚN ESTA, USARA LA
         * CONEXION HTTPS POR DEFECTO O CONSCRYPT
         ***************************************************************
         */
        String response = "";
        // Compara que Api Version es el dispositivo para decidir donde hostea el Cliente
        int sdkApiVersion = Build.VERSION.SDK_INT;
        Log.w("VERSION API", sdkApiVersion+"");

        Log.w("WEBSERVICE","Comienza llamado JSON");

        // Collects the body in both branches and stays empty when no body is read, for example on
        // an error status.
        StringBuilder jsonResults = new StringBuilder();

        // The cast sits outside every try, so an application context that is not a Session throws
        // ClassCastException straight to the caller.
        Session session = ((Session) context.getApplicationContext());

        //Gestor de cookies de la conexion
        CookieManager cookieManager = new CookieManager();
        // A new manager on each call is made the process-wide default, so the connection records
        // this response's Set-Cookie headers in its store; because it starts empty, it adds no
        // cookies of its own to the request.
        CookieHandler.setDefault(cookieManager);

        List<HttpCookie> cookies = new ArrayList<HttpCookie>(0);

        // A null session list becomes an empty one, so the loops and size logs below need no null
        // checks; otherwise the session's own list is used.
        if(session.getCookies() != null) {
            cookies = session.getCookies();
        }
        Log.w("Globales cookies", "Cookies: "+cookies.size());

        Log.w("WEBSERVICE","Llamando a CONNECTIVITY_SERVICE");
        ConnectivityManager conectividadManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.w("WEBSERVICE","CONNECTIVITY SERVICE listo llamando getActiveNetworkInfo");
        // Null when no network is active; that case and a network that is not connected both end
        // in JSONNoInternetException.
        NetworkInfo networkInfo = conectividadManager.getActiveNetworkInfo();
        Log.w("WEBSERVICE","getActiveNetworkInfo listo");

        // Stays 404 on a path that never reaches getResponseCode (null trust manager), so that
        // call ends in JSONNotFoundException.
        int responseCode = HttpURLConnection.HTTP_NOT_FOUND;

        // Comprobar conectividad a internet!
        if(networkInfo != null && networkInfo.isConnected()) {

            /**
             ***************************************************************
             * SOBRE API 19 USA LA CONEXION HTTPS POR DEFECTO,
             * EN OTRO CASO USA CONSCRYPT CON TLSSocketFactory
             ***************************************************************
             */
            HttpsURLConnection connHttps = null;



            // Above KitKat the platform HTTPS stack is used; at KitKat and below, Conscrypt is put
            // first among the security providers on every call and sockets come from
            // TLSSocketFactory.
            if (sdkApiVersion > Build.VERSION_CODES.KITKAT) {
                try {
                    URL urlFinal = new URL(server +"/" + url);

                    Log.w("URL", server + "/" + url);

                    // The cast needs an https URL; an http server gives a plain connection, the
                    // cast fails, and the catch-all below turns it into
                    // JSONNoRouteToHostException.
                    connHttps = (HttpsURLConnection) urlFinal.openConnection();
                    //Enviamos los segundos configurados en la consulta
                    connHttps.setConnectTimeout(Constantes.timeoutConection * 1000);
                    // Constantes.timeoutConection is in seconds, so a value of 30 gives 30000 ms
                    // both for connecting and for each read.
                    connHttps.setReadTimeout(Constantes.timeoutConection * 1000);

                    connHttps.setRequestMethod("POST");

                    connHttps.setDoInput(true);
                    connHttps.setDoOutput(true);

                    //Recuperar cookies adjuntas al global
                    Log.w("Cookies ", "Tenemos " + cookies.size() + " cookies");

                    // Joins every cookie as name=value with a trailing semicolon, so a=1 and b=2
                    // give "a=1;b=2;", and no cookies send an empty header value.
                    String strCookies = "";
                    for(int i = 0; i<cookies.size(); i++) {
                        strCookies += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
                    }
                    //Enviar cookies
                    connHttps.setRequestProperty( "Cookie" , strCookies );
                    Log.w("Enviando cookies", cookies.size() + "");

                    // Opening the output stream connects and starts the request, so the timeouts,
                    // method and Cookie header must be set before this line.
                    OutputStream os = connHttps.getOutputStream();

                    //COOKIES
                    List<HttpCookie> cookiesAux = session.getCookies();

                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    // A null param still sends a POST, only with an empty body.
                    if (param != null) {
                        writer.write(param);
                        Log.w("ENVIANDO", url + " / " + param);
                    }
                    writer.flush();
                    writer.close();
                    os.close();

                    connHttps.connect();

                    // Sends the request if needed and reads the status; any status code returns
                    // normally here and is judged only at the end of the method.
                    responseCode = connHttps.getResponseCode();

                    // Leer Cookies
                    Log.w("COOKIES POST", cookieManager.getCookieStore().getCookies().size() + "");
                    for(int i = 0; i < cookieManager.getCookieStore().getCookies().size(); i++) {
                        Log.w("COOKIES POST " + i, cookieManager.getCookieStore().getCookies().get(i).getName());
                    }
                    // Guardar Cookies Si existen
                    if(cookieManager.getCookieStore().getCookies().size() > 0) {
                        // Replaces the session list as a whole: a session holding A and B whose
                        // response sets only C keeps C alone, while a response that sets none
                        // keeps A and B.
                        session.setCookies(cookieManager.getCookieStore().getCookies());
                    }


                    BufferedReader readerHttps = null;
                    String lineHttps;

                    // A body read to its end hands the connection back by itself. A read error
                    // (an error status among them) releases it, and on a 200 response is thrown
                    // on, so a cut body is no success. Lines are joined with no separator.
                    try {
                        readerHttps = new BufferedReader(
                                new InputStreamReader(connHttps.getInputStream()));
                        while ((lineHttps = readerHttps.readLine()) != null) {
                            jsonResults.append(lineHttps);
                        }
                    }catch (IllegalStateException ex) {
                        // Swallowed, keeping whatever text was already appended.
                        ex.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // For a non-200 status getInputStream throws, so the error is dropped and
                        // the final JSONNotFoundException carries an empty body, for example a 500
                        // with no text read.
                        connHttps.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // The rethrown IOException leaves through the catches below: a read
                            // timeout becomes JSONTimeoutException and any other read error
                            // becomes JSONNoRouteToHostException.
                            throw e;
                        }
                    }
                }
                catch (ConnectTimeoutException e) {
                    // Both timeout types map to the same exception, and they are checked before
                    // the catch-all, which would otherwise take them.
                    throw new JSONTimeoutException("Limite de espera superado");
                }
                catch (SocketTimeoutException e) {
                    throw new JSONTimeoutException("Limite de espera superado");
                }
                catch (Exception e) {
                    // Catches everything else in the request, runtime errors included: a malformed
                    // URL, a failed cast or a refused connection all become
                    // JSONNoRouteToHostException.
                    e.printStackTrace();
                    // Sin exito al conectar
                    throw new JSONNoRouteToHostException("No hay ruta para el host");
                }
            } else {
                //Usar Conscrypt como proveedor de seguridad
                Security.insertProviderAt(Conscrypt.newProvider(), 1);
                try {

                    // Building the factory can throw the three key and algorithm exceptions caught
                    // at the end of this branch.
                    TLSSocketFactory tlsFactory = new TLSSocketFactory();
                    X509TrustManager trustManager = tlsFactory.getTrustManager();

                    // With no trust manager, no request is sent and no exception is thrown here.
                    if (trustManager != null) {

                        try {

                            URL urlFinal = new URL(server + "/" + url);

                            Log.w("URL", server + "/" + url);

                            connHttps = (HttpsURLConnection) urlFinal.openConnection();

                            connHttps.setConnectTimeout(Constantes.timeoutConection * 1000);
                            connHttps.setReadTimeout(Constantes.timeoutConection * 1000);
                            connHttps.setRequestMethod("POST");

                            connHttps.setDoInput(true);
                            connHttps.setDoOutput(true);
                            // Must be set before getOutputStream connects, or the default factory
                            // would be used for the handshake.
                            connHttps.setSSLSocketFactory(tlsFactory);


                            //Recuperar cookies adjuntas al global
                            Log.w("Cookies ", "Tenemos " + cookies.size() + " cookies");

                            String agregarCookies = "";
                            for(int i = 0; i<cookies.size(); i++) {
                                // Same cookie format as in the newer branch, trailing semicolon
                                // included.
                                agregarCookies += cookies.get(i).getName() + "=" + cookies.get(i).getValue() + ";";
                            }

                            //Enviar cookies
                            connHttps.setRequestProperty( "Cookie" , agregarCookies );
                            Log.w("Enviando cookies", cookies.size() + "");

                            OutputStream os = connHttps.getOutputStream();

                            //COOKIES
                            List<HttpCookie> cookiesAux = session.getCookies();

                            BufferedWriter writerHttps = new BufferedWriter(
                                    new OutputStreamWriter(os, "UTF-8"));
                            if (param != null) {
                                writerHttps.write(param);
                                Log.w("ENVIANDO", url + " / " + param);
                            }

                            writerHttps.flush();
                            writerHttps.close();
                            os.close();
                            connHttps.connect();

                            responseCode = connHttps.getResponseCode();

                            // Leer Cookies
                            Log.w("COOKIES POST", cookieManager.getCookieStore().getCookies().size() + "");
                            for (int i = 0; i < cookieManager.getCookieStore().getCookies().size(); i++) {
                                Log.w("COOKIES POST " + i, cookieManager.getCookieStore().getCookies().get(i).getName());
                            }
                            // Guardar Cookies Si existen
                            if (cookieManager.getCookieStore().getCookies().size() > 0) {
                                // Same replace-when-nonempty rule as in the newer branch.
                                session.setCookies(cookieManager.getCookieStore().getCookies());
                            }


                            BufferedReader readerHttps = null;
                            String lineHttps;

                            try {
                                readerHttps = new BufferedReader(
                                        new InputStreamReader(connHttps.getInputStream()));
                                while ((lineHttps = readerHttps.readLine()) != null) {
                                    jsonResults.append(lineHttps);
                                }
                            } catch (IllegalStateException ex) {
                                ex.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                                connHttps.disconnect();
                                // As in the newer branch, only a broken 200 body is rethrown, and
                                // it is then mapped to JSONTimeoutException or
                                // JSONNoRouteToHostException below.
                                if (responseCode == HttpURLConnection.HTTP_OK) {
                                    throw e;
                                }
                            }
                        }
                        catch (ConnectTimeoutException e) {
                            throw new JSONTimeoutException("Limite de espera superado");
                        }
                        catch (SocketTimeoutException e) {
                            throw new JSONTimeoutException("Limite de espera superado");
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            // Sin exito al conectar
                            throw new JSONNoRouteToHostException("No hay ruta para el host");
                        }
                    }

                } catch (KeyManagementException e) {
                    e.printStackTrace();
                    // Key setup errors are reported as a missing route, the same as connection
                    // failures.
                    throw new JSONNoRouteToHostException("No hay ruta para el host");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    throw new JSONNoRouteToHostException("No hay ruta para el host");
                } catch (KeyStoreException e) {
                    e.printStackTrace();
                    throw new JSONNoRouteToHostException("No hay ruta para el host");
                }
            }
        } else {
            // Servicio de internet no disponible
            throw new JSONNoInternetException("No hay internet");
        }

        // Trimmed first. The escaped newlines inside JSON strings are removed, e.g. "a\nb"
        // becomes "ab"; a backslash escaped as \\ stays with the n after it.
        response = jsonResults.toString().trim();

        // Se eliminan las secuencias literales \n de la respuesta
        response = response.replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\n", "$1");

        // Only 200 counts as success; any other code, for example 201 or 500, throws
        // JSONNotFoundException with the code and the processed body in its message.
        if (responseCode == HttpURLConnection.HTTP_OK) {

        } else {
            throw new JSONNotFoundException(
                    "La respuesta del servidor no fue satisfactoria. Status Code: " + responseCode + ". " + response);
        }
        // Returns the trimmed body with escaped newlines removed, and an empty 200 body returns an
        // empty string.
        return response;
    }
}
