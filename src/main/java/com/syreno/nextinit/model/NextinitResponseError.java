/*
 * Turns a server error body into one NextinitResponseError and resolves a user-facing message for
 * it. parseFromResponse tries three JSON shapes in turn, using the private holder classes.
 * getMessage then falls back from the localized text to a string resource named after the error
 * code, and then to the generic error string. errorMessageFromException uses the same path
 * starting from a connection exception.
 */
package com.syreno.nextinit.model;

import android.content.Context;
import android.text.TextUtils;

import com.framework.library.json.JSONParser;
import com.framework.library.util.Functions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.util.Utils;

import java.io.Serializable;
import java.util.Locale;

public class NextinitResponseError implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "code")
    private String errorCode;

    @SerializedName(value = "en")
    private String messageEn;

    @SerializedName(value = "es")
    private String messageES;

    /**
     * True only when code and both messages are all empty. parseFromResponse uses this to reject a
     * first-shape match that carried none of these keys.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(errorCode) && TextUtils.isEmpty(messageEn)
                && TextUtils.isEmpty(messageES);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage(Locale currentLocale) {
        return this.getMessage(currentLocale, null);
    }

    /**
     * Starts from English and switches to Spanish only when the locale language is "es" and a
     * Spanish text exists. The code-based resource and then the generic string fill in when that
     * result is empty. ctx must be non-null whenever that last fallback is reached, since it calls
     * ctx.getString.
     */
    public String getMessage(Locale currentLocale, Context ctx) {
        String ret = messageEn;
        String iso = currentLocale.getLanguage();

        if (iso.equalsIgnoreCase("es")) {
            if (messageES != null && !messageES.isEmpty()) {
                ret = messageES;
            }
        }

        if (TextUtils.isEmpty(ret) && errorCode != null) {
            // Hyphens are swapped for underscores to form a resource name, for example "auth-fail"
            // becomes "auth_fail". Skipped if errorCode is null.
            ret = Functions.getStringResourceByName(errorCode.replaceAll("-", "_"), ctx);
        }

        if (TextUtils.isEmpty(ret)) {
            ret = ctx.getString(R.string.info_error);
        }

        return ret;
    }

    /**
     * A bare error string becomes the code, and both messages stay null.
     */
    private static NextinitResponseError NextnitResponseErrorFromNextnitResponseErrorString(
            NextinitResponseErrorString errorString) {

        NextinitResponseError responseError = new NextinitResponseError();

        responseError.errorCode = errorString.error;

        return responseError;
    }

    /**
     * The numeric status becomes the code and desc becomes the English message. For example,
     * status 404 gives code "404". The status object's own "error" string is not copied.
     */
    private static NextinitResponseError NextinitResponseErrorFromNextinitResponseErrorStatus(
            NextinitResponseErrorStatus errorStatus) {

        NextinitResponseError responseError = new NextinitResponseError();

        responseError.errorCode = String.valueOf(errorStatus.responseStatus);
        responseError.messageEn = errorStatus.desc;
        return responseError;
    }

    /**
     * Null or empty input returns null, as does a body that matches none of the shapes.
     */
    public final static NextinitResponseError parseFromResponse(String serverErrorResponse) {

        NextinitResponseError returnedError = null;

        if (serverErrorResponse != null && serverErrorResponse.length() != 0) {

            Gson gson = JSONParser.defaultGson();
            try {
                NextinitResponseErrorContainer container = gson.fromJson(serverErrorResponse,
                        NextinitResponseErrorContainer.class);

                // First shape is {"error": {"code", "en", "es"}}. A body like {"error": {"status":
                // 500, "desc": "x"}} also parses here, but with all three fields null, so isEmpty
                // sends it on to the status shape.
                if (container != null && container.error != null && !container.error.isEmpty()) {
                    returnedError = container.error;
                } else {
                    NextinitResponseErrorStatusContainer containerStatus = gson.fromJson(
                            serverErrorResponse, NextinitResponseErrorStatusContainer.class);

                    if (containerStatus != null && container.error != null) {

                        returnedError = NextinitResponseErrorFromNextinitResponseErrorStatus(
                                containerStatus.error);
                    }
                }

            } catch (JsonSyntaxException e) {

                // Reached when "error" is a string, as in {"error": "auth-fail"}: the first parse
                // throws JsonSyntaxException because it expects an object. The string shape then
                // reads "auth-fail" as the code.
                try {
                    NextinitResponseErrorString errorString = gson.fromJson(serverErrorResponse,
                            NextinitResponseErrorString.class);

                    if (errorString != null) {
                        returnedError = NextnitResponseErrorFromNextnitResponseErrorString(
                                errorString);
                    }
                } catch (Exception ex) {
                    // Any failure of the string parse leaves the result null.
                    returnedError = null;
                }
            }
        }

        return returnedError;
    }

    /*
     * PRIVATE INTERFACE
     */

    private static class NextinitResponseErrorContainer {
        @SerializedName(value = "error")
        private NextinitResponseError error;
    }

    /**
     * Used for the shape where "error" is an object holding status, error and desc.
     */
    private static class NextinitResponseErrorStatusContainer {
        @SerializedName(value = "error")
        private NextinitResponseErrorStatus error;
    }

    private static class NextinitResponseErrorStatus {
        @SerializedName(value = "status")
        private int responseStatus;

        @SerializedName(value = "error")
        private String error;

        @SerializedName(value = "desc")
        private String desc;
    }

    private static class NextinitResponseErrorString {
        @SerializedName(value = "error")
        private String error;
    }

    /**
     * Falls back to the generic error string when there is no exception, the exception carries no
     * error, or the resolved message is empty.
     */
    public static final String errorMessageFromException(Context c,
            NextinitConnectionException nxtConnException) {

        NextinitResponseError nextinitResponseError = null;

        if (nxtConnException != null) {
            nextinitResponseError = nxtConnException.getNextinitResponseError();
        }

        String error;

        if (nextinitResponseError != null) {
            error = nextinitResponseError.getMessage(Utils.currentLocale(c), c);
        } else {
            error = c.getString(R.string.info_error);
        }

        if (TextUtils.isEmpty(error)) {
            error = c.getString(R.string.info_error);
        }

        return error;
    }
}
