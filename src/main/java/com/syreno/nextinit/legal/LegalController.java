package com.syreno.nextinit.legal;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.framework.library.model.ConnectionResponse;
import com.google.gson.Gson;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.connection.NextinitConnectionListener;
import com.syreno.nextinit.domain.DomainController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

import java.util.Calendar;
import java.util.HashMap;

/**
 *
 * Controlador del aviso legal
 *
 */
class LegalController {



    /**
     * Metodo para actualizar el estado del usuario, indicando si ya ha aceptado el legal
     *
     * @param activity   Activity que encola esta llamada
     * @param legalControllerListener esucha de la clase activity que llama
     */
    void updateShowLegal(Activity activity, LegalControllerListener legalControllerListener) {
        // Only the completion and error callbacks are overridden; the others fall back to the
        // empty implementations.
        AcceptLegalConnection connection = new AcceptLegalConnection(activity, new AcceptLegalConnectionListener() {
            /**
             * Se aceptaron los cambios y actualizamos a la vez el shared
             *
             * @param response respuesta de la conexion
             */
            @Override
            public void onConnectionComplete(ConnectionResponse response) {
                super.onConnectionComplete(response);

                // The flag is stored only on success. On error it stays unset, so the legal text
                // is shown again on the next launch.
                SharedPreferencesManager.putBoolean("nxt_user_accept_legal", true);

                legalControllerListener.onCompleted();
            }

            /**
             * Ha habido un error; se informa igualmente como completado a quien haya llamado a esta clase
             *
             * @param exception excepcion generada
             */
            @Override
            public void onNextinitConnectionError(NextinitConnectionException exception) {
                super.onNextinitConnectionError(exception);

                // Errors are reported as onCompleted, not onError, so callers treat a failed
                // acceptance like a successful one.
                legalControllerListener.onCompleted();
            }
        });

        // The session cookie ties the acceptance to the logged-in user.
        connection.addCookie("JSESSIONID", SharedPreferencesManager.getCookieJSessionId());
        // The fingerprint and accept=true are sent as POST parameters.
        connection.addParameterPost("fingerPrint", getFingerPrint(activity));
        connection.addParameterPost("accept", "true");

        // Lanzamos la peticion
        connection.request();
    }


    /**
     * Metodo que obtiene un device identifier
     * Utiliza el ANDROID_ID con el fin de identificar al dispositivo una vez instalado
     *
     * @param context Contexto desde donde se ejecuta el metodo
     * @return String con el fingerprint en formato JSON representando al dispositivo
     */
    private String getFingerPrint(Context context) {
        HashMap<String, String> fingerPrintMap = new HashMap<>();

        String androidId;

        // "type" is always present, so the JSON is never empty even when reading the id fails.
        fingerPrintMap.put("type", "ANDROID");

        try {
            // If reading ANDROID_ID throws, the error text and the current time are stored in its
            // place.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            fingerPrintMap.put("ANDROID_ID", androidId);

        } catch (Exception e) {
            // Error getting the field ANDROID_ID
            fingerPrintMap.put("errorUniqueId", String.valueOf(e));
            fingerPrintMap.put("errorDate", Calendar.getInstance().getTime().toString());
        }

        Gson gson = new Gson();
        // Gson output of a flat map, for example {"type":"ANDROID","ANDROID_ID":"..."}.
        String fingerPrint = gson.toJson(fingerPrintMap);

        return fingerPrint;
    }

    /**
     * Metodo que descarga los datos de su client.
     *
     * @param activity   Activity que encola esta llamada
     * @param legaControllerListener esucha de la clase activity que llama
     */
    void downloadInfo(Activity activity, final LegalControllerListener legaControllerListener) {
        DomainController domainController = new DomainController(activity);

        final DomainController.UI domainControllerUI = new DomainController.UI() {
            @Override
            public void onDownloadComplete() {
                // Informamos de que la descarga de datos ha sido completada
                legaControllerListener.onCompleted();
            }

            @Override
            public void onDomainError() {
                // Ha habido alguin error y se notifica
                legaControllerListener.onError();
            }
        };

        // The result is delivered only through the UI callbacks: completion calls onCompleted and
        // failure calls onError.
        domainController.downloadInfo(domainControllerUI);
    }

    /**
     * Metodo que devuelve si hay que mostrar el legal al usuario
     * @return <code>true</code> si el usuario aun no ha aceptado el legal.
     * <code>false</code> en otro caso
     */
    boolean shouldShowLegal(){
        // Defaults to false when unset, so the legal text is shown until acceptance has been
        // saved.
        return !SharedPreferencesManager.getBoolean("nxt_user_accept_legal", false);
    }

    /**
     * Funcion que obtiene el titulo del aviso legal
     *
     * @return titulo del aviso legal
     */
    String getLegalTitle(){
        return SharedPreferencesManager.getString("nxt_domain_legal_accept_title");
    }

    /**
     * Funcion que obtiene el cuerpo del aviso legal
     *
     * @return cuerpo del aviso legal
     */
    String getLegalBody(){
        // Null or empty parts are skipped. The general text always comes before the GDPR text, and
        // if both are missing the body is an empty string.
        StringBuilder bodyBuilder = new StringBuilder();
        // Obtenemos el html descargado del aviso legal
        String defaultLegalHtml = SharedPreferencesManager.getString("nxt_domain_legal_accept_html");
        // Obtenemos el html descargado del aviso gdpr
        String gdprHTML = SharedPreferencesManager.getString("nxt_domain_gdpr_html");

        // Anadimos el html del aviso general
        if(defaultLegalHtml != null && !defaultLegalHtml.isEmpty()){
            bodyBuilder.append(defaultLegalHtml);
        }

        // Anadimos el html del aviso gdpr
        if(gdprHTML != null && !gdprHTML.isEmpty()){
            bodyBuilder.append(gdprHTML);
        }

        return bodyBuilder.toString();
    }

    /**
     *
     * Interfaz que permite informar a otras clases de este tipo
     * de que tomen una accion determinada
     *
     */
    interface LegalControllerListener {
        void onCompleted();

        void onError();
    }


    /**
     *
     * Clase envuelve los todos metodos del listener.
     * Tiene sentido hacerlo ya que en algunos casos nos interesa implementar
     * todos los metodos y sin embargo en este caso solo queremos los
     * metodos onConnectionComplete y onNextinitConnectionError
     *
     */
    private class AcceptLegalConnectionListener implements NextinitConnectionListener {

        /**
         * Empty defaults, so subclasses override only the callbacks they need.
         */
        @Override
        public void onConnectionComplete(ConnectionResponse response) {

        }

        @Override
        public void onNextinitConnectionError(NextinitConnectionException exception) {

        }

        @Override
        public void onConnectionStart(ConnectionResponse response) {

        }

        @Override
        public void onConnectionResponse(ConnectionResponse response) {

        }

        @Override
        public void onConnectionHeader(ConnectionResponse response) {

        }

        @Override
        public void onConnectionBitmap(ConnectionResponse response) {

        }
    }
}
