/*
 * Keeps one WebSocket client connected to the server for a branch identified by an MD5 connection
 * id, and turns server messages into app broadcasts and activity launches. On open it holds a
 * Wi-Fi lock, sends a registration message and starts a 15-second heartbeat. On close it releases
 * the lock, cancels the heartbeat, broadcasts the disconnect cause and, unless shouldReconnect was
 * cleared, enters the backoff loop in scheduleReconnect. Heartbeat, reconnect and survey-launch
 * tasks share one single-thread scheduled executor, which is recreated whenever it is found shut
 * down.
 */
package com.lansator.queopAppSence.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.lansator.queopAppSence.activities.StartApp;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketService extends WebSocketClient {

    private static final String TAG = "WebSocketService";

    private final Context context;
    /**
     * Sent as the sucursal field of the registration message on every successful open.
     */
    private final String wsIdConectionMd5;

    /**
     * With a single thread, heartbeat, reconnect and survey tasks run one at a time and never
     * overlap each other.
     */
    private ScheduledExecutorService executor;
    private ScheduledFuture<?> heartbeatFuture;
    /**
     * Only disconnectPermanently clears it. It is volatile because onClose on the socket thread
     * and tasks on the executor thread both read it.
     */
    private volatile boolean shouldReconnect = true;
    /**
     * Sets the backoff delay in scheduleReconnect. onOpen resets it to zero, and each scheduled
     * reconnect increments it just before calling reconnect.
     */
    private int reconnectAttempts = 0;
    /**
     * Set from outside through setConnecting and cleared on open or close. While it is true,
     * scheduleReconnect queues nothing and the heartbeat still tries to send.
     */
    private volatile boolean isConnecting = false;
    private WifiManager.WifiLock wifiLock;

    public WebSocketService(Context context, URI serverUri, String wsIdConectionMd5) throws URISyntaxException {

        super(serverUri, new Draft_6455(), buildHeaders(), 0); // 0 = sin timeout de conexión
        // The application context is kept so that this long-lived client does not hold on to an
        // activity that was passed in.
        this.context = context.getApplicationContext();
        this.wsIdConectionMd5 = wsIdConectionMd5;
        this.executor = Executors.newSingleThreadScheduledExecutor();

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WebSocketService:WifiLock");
            // The lock is not reference-counted, so one release frees it however often it was
            // acquired.
            wifiLock.setReferenceCounted(false);
        }
    }

    /**
     * Static because it is evaluated inside the super(...) call, before any instance field exists.
     */
    private static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "QueopWebSocketClient");
        return headers;
    }

    public boolean isConnecting() {
        return isConnecting;
    }

    public void setConnecting(boolean connecting) {
        isConnecting = connecting;
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.w(TAG, "✅ Conexión establecida");
        isConnecting = false;
        // After this reset, the next outage starts again at the 2-second delay.
        reconnectAttempts = 0;

        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
            Log.w(TAG, "WiFi WakeLock adquirido - Wi-Fi se mantendrá activo");
        }

        Intent intent = new Intent("WEBSOCKET_CONECTADO");
        context.sendBroadcast(intent);

        // Registration goes out at once, and the first heartbeat follows 15 seconds later.
        sendRegistration();
        startHeartbeat();
    }

    private void sendRegistration() {
        try {
            JSONObject registration = new JSONObject();
            registration.put("sucursal", wsIdConectionMd5);
            registration.put("action", "register");
            registration.put("dispositivo", "tablet_android");
            send(registration.toString());
        } catch (JSONException e) {
            Log.w(TAG, "Error al crear JSON de registro", e);
        }
    }

    private void startHeartbeat() {
        // Scheduling on a shut-down executor throws RejectedExecutionException, so a fresh one is
        // created.
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The future is kept so onClose and disconnectPermanently can cancel it. Each onOpen
        // starts a new one.
        heartbeatFuture = executor.scheduleAtFixedRate(() -> {
            // A tick is skipped, not cancelled, so the task stays scheduled until it is cancelled
            // elsewhere.
            if (!isOpen() && !isConnecting()) return;

            try {
                send("{\"type\":\"heartbeat\"}");
            } catch (Exception e) {
                Log.e(TAG, "Error enviando heartbeat", e);
            }
        }, 15000, 15000, TimeUnit.MILLISECONDS); // 15 segundos en milisegundos
    }

    private void scheduleReconnect() {
        if (!shouldReconnect) {
            Log.d(TAG, "Reconexión deshabilitada, no se programa reconexión");
            return; // No reconectar si fue desconexión intencional
        }

        if (isOpen() || isConnecting()) {
            Log.d(TAG, "Ya conectado o conectando, no se reconecta");
            return; // Ya estamos conectados o en proceso de conexión
        }

        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        // Without a network it polls every 2 seconds and reconnectAttempts stays unchanged, so the
        // backoff resumes at the same step once the network returns.
        if (!isNetworkAvailable()) {
            Log.d(TAG, "⏸️ No hay red disponible, posponiendo reconexión");
            executor.schedule(this::scheduleReconnect, 2000, TimeUnit.MILLISECONDS);
            return;
        }

        int baseDelay = 2; // segundos
        long delay;

        // For attempts 0 to 4 the delay is 2 * 2^n * 1000 ms, so attempt 3 gives 16000 ms. The
        // largest, 32000, stays under the 60000 cap. From attempt 5 on the delay is a flat 30000
        // ms.
        if (reconnectAttempts < 5) {
            // Backoff exponencial: 2, 4, 8, 16, 32 segundos
            delay = (long) (baseDelay * Math.pow(2, reconnectAttempts) * 1000);
            delay = Math.min(delay, 60000); // Máximo 60 segundos
        } else {
            delay = 30000; // 30 segundos constantes después de 5 intentos
        }

        executor.schedule(() -> {
            // Verificar nuevamente antes de ejecutar la reconexión
            if (!shouldReconnect) {
                Log.d(TAG, "Reconexión cancelada antes de ejecutar");
                return;
            }

            // The attempt is counted before trying, so one that throws still raises the next
            // delay.
            reconnectAttempts++;

            try {
                // A connection failure reported later by the socket comes back through onClose,
                // which schedules the next attempt. The catch covers only exceptions thrown by
                // this call.
                reconnect();
            } catch (Exception e) {
                Log.e(TAG, "Error al reconectar", e);
                // Reintentar si falla la conexión
                scheduleReconnect();
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onMessage(String message) {
        Log.w(TAG, "📥 Mensaje recibido: " + message);

        try {
            JSONObject msg = new JSONObject(message);
            // Text that is not JSON, or JSON without an action key, is ignored. Parsing failures
            // are only logged.
            if (msg.has("action")) {
                handleAction(msg);
            }
        } catch (JSONException e) {
            Log.w(TAG, "Error al procesar mensaje", e);
        }
    }

    private void handleAction(JSONObject msg) throws JSONException {
        String action = msg.getString("action");

        // Only start_survey has an effect. Any other action, including heartbeat_ack, does
        // nothing.
        switch (action) {
            case "heartbeat_ack":
                // Confirmación de heartbeat
                break;

            case "start_survey":
                // A start_survey message without a data object throws here, and onMessage logs the
                // error.
                JSONObject data = msg.getJSONObject("data");
                handleSurveyNotification(data);
                break;

            default:
                break;
        }
    }

    private void handleSurveyNotification(JSONObject data) {

        Log.w(TAG, "Datos completos recibidos: " + data.toString());

        // Envía broadcast para cerrar cualquier encuesta abierta en la app
        Intent finalizarEncuestaIntent = new Intent("FINALIZAR_ENCUESTA_ACTUAL");
        context.sendBroadcast(finalizarEncuestaIntent);

        // Cerrar el protector de pantalla
        Intent closeLockIntent = new Intent("CERRAR_PROTECTOR_PANTALLA");
        context.sendBroadcast(closeLockIntent);

        //Mostrar la nueva encuesta
        try {
            // linkEpa and codSucursal are required. If either is missing, JSONException skips the
            // launch, even though both broadcasts above have already been sent. mensaje and fecha
            // default to N/A.
            String linkEpa = data.getString("linkEpa");
            String sucursal = data.getString("codSucursal");
            String message = data.optString("mensaje", "N/A");
            String fecha = data.optString("fecha", "N/A");

            // Once disconnectPermanently() has run, no survey is launched.
            if (!shouldReconnect) {
                return;
            }

            // Recrear el executor si fue cerrado
            if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                Log.w(TAG, "Executor cerrado en handleSurvey, recreando...");
                executor = Executors.newSingleThreadScheduledExecutor();
            }

            executor.schedule(() -> {
                // Abrimos StartApp con el link recibido para que muestre la encuesta
                Intent surveyIntent = new Intent(context, StartApp.class);
                surveyIntent.setData(Uri.parse(linkEpa));
                // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK
                // removes the existing task's activities before StartApp opens.
                surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Log.w(TAG, "Abriendo encuesta con URL: " + linkEpa);
                context.startActivity(surveyIntent);
            }, 100, TimeUnit.MILLISECONDS);

        } catch (JSONException e) {
            Log.e(TAG, "Error al extraer datos del JSON de notificación", e);
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {

        // Only these three codes are logged; any other close code passes through silently.
        switch (code) {
            case CloseFrame.NORMAL:
                Log.w(TAG, "✅ Código 1000: Cierre normal");
                break;
            case CloseFrame.ABNORMAL_CLOSE:
                Log.w(TAG, "⚠️ Código 1006: Cierre anormal (posible pérdida de red, timeout o servidor caído)");
                break;
            case 4001:
                // Código personalizado del backend:
                // indica que la conexión fue rechazada porque el cliente ya estaba conectado.
                Log.w(TAG, "⚠️ Código 4001: Conexión duplicada rechazada por el servidor");
                break;
        }


        // Cleared so that scheduleReconnect, called below, does not treat the failed attempt as
        // still in progress.
        isConnecting = false;
        String disconnectReason;

        // Solo si la red local está caída podemos afirmar que es por problema de red
        if (!isNetworkAvailable()) {
            Log.w(TAG, "Desconexión por problema de RED LOCAL (WiFi/datos)");
            disconnectReason = "network";
        } else {
            Log.w(TAG, "Desconexión por problema del SERVIDOR");
            disconnectReason = "server";
        }

        // DISCONNECT_REASON is "server" whenever the device still has a network, even for a normal
        // 1000 close.
        Intent intent = new Intent("WEBSOCKET_DESCONECTADO");
        intent.putExtra("DISCONNECT_REASON", disconnectReason);
        context.sendBroadcast(intent);

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        // Read once: disconnectPermanently() on another thread may null the field meanwhile.
        ScheduledFuture<?> latido = heartbeatFuture;
        if (latido != null && !latido.isCancelled()) {
            latido.cancel(true);
            heartbeatFuture = null;
        }

        // One close sends two broadcasts in order: WEBSOCKET_DESCONECTADO, then
        // WEBSOCKET_CONECTANDO with the same reason.
        if (shouldReconnect) {//ACA INTENTO CONSTANTEMENTE RECONECTAR
            Intent intentConectando = new Intent("WEBSOCKET_CONECTANDO");
            intentConectando.putExtra("DISCONNECT_REASON", disconnectReason);
            context.sendBroadcast(intentConectando);
            scheduleReconnect();
        } else {
            Log.d(TAG, "🔌 Reconexión evitada porque `shouldReconnect` está en false.");
        }
    }

    //CHECK IF WIFI/DATOS ON OR OFF
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return false;

        // getActiveNetworkInfo returns null when there is no active network. A network that is
        // still coming up counts as available.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onError(Exception ex) {
        // Only logs the error. Reconnection is handled in onClose.
        Log.w(TAG, "⚠️ Error en WebSocket", ex);
    }

    public void disconnectPermanently() {
        // Cleared before close() so that the onClose it triggers skips scheduleReconnect, and so
        // that pending reconnect or survey tasks return early.
        shouldReconnect = false;
        close();
        // Read once: the onClose that close() brings on the socket thread may null the field.
        ScheduledFuture<?> latido = heartbeatFuture;
        if (latido != null && !latido.isCancelled()) {
            latido.cancel(true);
            heartbeatFuture = null;
        }

        // Also released in onClose, which may run later on the socket thread. The isHeld checks
        // keep a second release from happening.
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }

        shutdown();
    }

    public void shutdown() {

        // Stops new tasks and waits up to 2 seconds for running ones. On timeout or interruption,
        // shutdownNow interrupts them. A later reconnect or survey recreates the executor.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(2, TimeUnit.SECONDS)) {
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

}
