/*
 * Base for the app's HTTP request classes: it holds the server URL templates and request parameter
 * names, builds a RemoteConnection for a given URL and method that returns JSON and sends the
 * device language, and relays its callbacks to a NextinitConnectionListener. Each callback is
 * forwarded only while that listener is set and the bound fragment or activity, if any, is still
 * alive, checked through weak references. A 401 error first wipes the stored session, social
 * logins, preferences, locale, tracking ids and cookies, then opens the login screen on a cleared
 * task. Static helpers put the stored JSESSIONID onto raw connections and read a value out of a
 * cookie header.
 */
package com.syreno.nextinit.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.valrodex.connection.DefaultConnection;
import com.valrodex.connection.RemoteConnection;
import com.framework.library.connection.ConnectionInterfaces;
import com.framework.library.connection.NXTConnectionProgress;
import com.framework.library.exception.ConnectionException;
import com.framework.library.helper.LOG;
import com.framework.library.memory.Storage;
import com.framework.library.model.ConnectionResponse;
import com.framework.library.util.Functions;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.ideas.detail.Documents.Downloaders.NXTDownloadProvider;
import com.syreno.nextinit.login.LoginActivity;
import com.syreno.nextinit.managers.NXTLocaleManager;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.sociallogin.SocialLoginManager;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

/**
 * Subclasses choose the endpoint and HTTP method through the constructor, then set the result tree
 * and JSON parser on getConnection(), as the challenge connections below do.
 */
public class BaseConnection extends DefaultConnection {
    private static final String REST_API_VERSION = "v1";
    private static final String SERVICES_API_VERSION = "v1.0";

    public static final String URL_SCHEME_ACTION_LOGIN_MAIL = "login";
    public static final String URL_SCHEME_ACTION_SHOW_IDEA = "go_to_idea";
    public static final String URL_SCHEME_ACTION_SHOW_CHALLENGE = "go_to_challenge";

    private static final String ULR_BASE = "app.ideaboard.example";
    public static final String URL_HTTPS = System.getProperty("server.url", "https://" + ULR_BASE);
    public static final String URL_HTTP = System.getProperty("server.url", "http://" + ULR_BASE);

    /**
     * Every URL constant is concatenated once when the class initialises, so a server.url value
     * set after that has no effect on them.
     */
    public static final String URL_OAUTH_GPLUS_URL = URL_HTTPS + "/googleapi/oauth2callback";
    public static final String URL_NOTIFY_USER_ACCES_URL = URL_HTTPS + "/m/user/system-access";
    public static final String URL_NOTIFY_IDEA_VISITED_URL = URL_HTTPS + "/m/idea/visit";


    public static final String URL_CHECK_USER_MAIL_EXISTS = URL_HTTPS + "/b/check-email";
    public static final String URL_CHECK_USER_MAIL_PWD_MATCH = URL_HTTPS + "/b/check-user";
    public static final String URL_ACCEPT_LEGAL = URL_HTTPS + "/m/user/legalaccept";
    public static final String URL_CREATE_USER = URL_HTTPS + "/b/signup-full";
    public static final String URL_SERVICES_EDIT_PROFILE = URL_HTTPS + "/m/user/edit-info";
    public static final String URL_ADMIN_INVITE_USERS = URL_HTTPS + "/m/domain/invite-users";
    public static final String URL_CREATE_NEXTINIT_MAIL = URL_HTTPS + "/b/create-instance";
    public static final String URL_CREATE_NEXTINIT_SOCIAL = URL_HTTPS + "/mobile/signup/start";

    /**
     * Brace tokens such as {email} and {NEXTINIT} are literal text that callers swap for real
     * values before the request, the way ChallengeDetailConnection replaces {id}.
     */
    public static final String URL_SEND_VERIFICATION_EMAIL = URL_HTTPS + "/b/{email}/send-verification";

    public static final String URL_SERVICES_UPLOAD_URL_GCS = URL_HTTPS + "/m/gcs/uploadurlgcs";
    public static final String URL_SERVICES_UPLOAD_URL = URL_HTTPS + "UPLOAD_URL";

    public static final String URL_LOGIN = URL_HTTPS + "/b/login";
    /**
     * Unlike the brace templates, this path carries a %1s format specifier, so it is filled by
     * string formatting rather than by replace.
     */
    public static final String URL_LOGIN_RECOVER_PASSWORD = URL_HTTPS + "/b/%1s/send-recover-pwd";
    public static final String URL_LOGIN_FINAL_HTTP = URL_HTTP + "/login";
    public static final String URL_LOGIN_FINAL_ERROR = URL_HTTP + "/error.html";
    public static final String URL_LOGIN_FINAL_HTTPS = URL_HTTPS + "/login";
    public static final String URL_LOGIN_FINAL_HTTPS_ERROR = URL_HTTPS + "/error.html";
    public static final String URL_LOGOUT = URL_HTTPS + "/logout";
    public static final String URL_LOGIN_LINKEDIN = URL_HTTPS + "/mobile/oauth?provider=linkedin.com";
    public static final String URL_LOGIN_FACEBOOK = URL_HTTPS + "/mobile/oauth?provider=facebook.com";
    public static final String URL_LOGIN_GOOGLE = URL_HTTPS + "/mobile/oauth?provider=google.com";
    public static final String URL_LOGIN_YAMMER = URL_HTTPS + "/mobile/oauth?provider=yammer.com";
    public static final String URL_LOGIN_SLACK = URL_HTTPS + "/mobile/oauth?provider=slack.com";
    public static final String URL_LOGIN_CHATTER = URL_HTTPS + "/mobile/oauth?provider=chatter.com";
    public static final String URL_LOGIN_CORP_DOMAIN = URL_HTTPS + "/login";
    public static final String URL_LOGIN_USER_MAIL_PWD_NAMESPACE = URL_HTTPS + "/b/{NEXTINIT}/login";
    public static final String URL_LOGIN_GET_IDENTITIES = URL_HTTPS + "/b/get-identities";
    public static final String URL_LOGIN_IDENTITY_SELECT = URL_HTTPS + "/b/identity-select";
    public static final String PARAM_VALUE_LOGIN_REDIRECT = "/identity-choose.jsp";
    public static final String PARAM_LOGIN_INSTANCE_ID = "instanceId";

    public static final String URL_MAINTENANCE_CHECK = URL_HTTPS + "/b/{NEXTINIT}/check";
    public static final String URL_FIND_USER = URL_HTTPS + "/m/user/search-by-email";
    public static final String URL_APP_VERSION_CHECK = URL_HTTPS + "/version";
    public static final String URL_DOMAIN_CHECK_LICENSE = URL_HTTPS + "/m/domain/license";
    public static final String URL_GET_ORGANIZATIONS_ACTIVES = URL_HTTPS + "/m/domain/organization/active";
    /**
     * Built from REST_API_VERSION, giving /api/v1/user/organizationsfilter after the server base.
     */
    public static final String URL_USER_ORGANIZATIONS = URL_HTTPS + "/api/" + REST_API_VERSION + "/user/organizationsfilter";
    public static final String URL_SERVICES_DOMAIN = URL_HTTPS + "/m/domain/fullinfo";


    public static final String PARAM_ACCEPT_LEGAL = "accept";

    public static final String PARAM_CREATE_USER_NAME = "first";
    public static final String PARAM_CREATE_USER_SURNAME = "last";

    public static final String PARAM_DOMAIN = "domain";
    public static final String PARAM_NAMESPACE = "namespace";
    public static final String PARAM_EMAIL_LONG = "email";
    /**
     * PARAM_EMAIL_LONG and PARAM_LOGIN_EMAIL send the same key, email; PARAM_EMAIL further down is
     * the short key e.
     */
    public static final String PARAM_LOGIN_EMAIL = "email";
    public static final String PARAM_AMOUNT = "amount";
    public static final String PARAM_FILE = "file";
    public static final String PARAM_LOGIN_PASSWORD = "pwd";
    public static final String PARAM_ACTION = "action";
    public static final String PARAM_VALUE_ACTION_NEXTINIT_SELECT = "nextinit-select";
    public static final String PARAM_VIDEO = "video";
    public static final String PARAM_UUID = "UUID";
    public static final String PARAM_APP = "app";
    public static final String PARAM_EMAILCODE = "c";
    // paginator
    public static final String PARAM_OFFSET = "o";
    public static final String PARAM_LIMIT = "l";
    public static final String PARAM_GPRD_FINGERPRINT = "fingerPrint";
    public static final String PARAM_PUSH_ID = "push-id";

    /**
     * Both credential helpers always send the session under this name, even when the value comes
     * from the temporary store, and forceLogin clears it from Storage under the same key.
     */
    public static final String COOKIE_JSESSIONID = "JSESSIONID";
    public static final String COOKIE_JSESSIONID_TEMP = "JSESSIONID_TEMP";

    /**
     * Weak references let a pending request outlive its fragment or activity without holding it in
     * memory; null means that kind of UI was never bound.
     */
    private WeakReference<Fragment> uiFragment;
    private WeakReference<Activity> uiActivity;

    /***
     * ********************************* PARAMS **************************************************************************
     ***/

    public static final String PARAM_CREATE_USER_PHOTO = "photo";

    public static final String PARAM_FILTER = "filter";
    public static final String PARAM_VALUE_FILTER_PILOT_ACTIVE = "PILOT_ACTIVE";
    public static final String PARAM_VALUE_FILTER_SUPPORTED = "SUPPORTED";
    public static final String PARAM_VALUE_FILTER_NEED_INVEST = "PENDING_SUPPORT";
    public static final String PARAM_VALUE_FILTER_DISCARDED = "DISCARDED";
    public static final String PARAM_VALUE_FILTER_ALL = "";
    public static final String PARAM_VALUE_FILTER_APPROVED = "APPROVED_BY_IT";
    public static final String PARAM_VALUE_FILTER_IMPLEMENTED = "IMPLEMENTED";
    public static final String PARAM_VALUE_FILER_ROUND_CLOSED = "ROUND_CLOSED";

    public static final String PARAM_TITLE = "title";
    public static final String PARAM_TEXT = "text";
    public static final String PARAM_ID = "id";
    public static final String PARAM_ORGANIZATIONS = "organizations";
    public static final String PARAM_GOALS = "goals";
    public static final String PARAM_CHALLENGES = "challenges";
    public static final String PARAM_IDEA = "idea";
    public static final String PARAM_PARENT = "parent";

    public static final String PARAM_TYPE = "type";
    public static final String PARAM_RANKINGS_TYPE = "type";
    public static final String PARAM_FULL = "full";
    public static final String PARAM_ALL = "all";
    public static final String PARAM_ACTIVE = "active";
    public static final String PARAM_KEY = "key";

    public static final String PARAM_DRAFT_ID="ID";

    public static final String PARAM_IDEA_FILTER = "status";
    public static final String PARAM_INVESTED = "invested";

    public static final String PARAM_UPLOADTYPE = "upload-type";

    public static final String PARAM_ACCEPT = "a";

    public static final String PARAM_EMAIL = "e";

    public static final String PARAM_VALUE_TYPE_ANDROID = "ANDROID";
    public static final String PARAM_VALUE_IOS = "IOS";

    public static final String PARAM_ISANONYMOUS="isanonymous";

    /**
     * Ends with a slash so the relative service paths below append directly; this is also the URL
     * the three-argument constructor uses.
     */
    public static final String URL_SERVICES = URL_HTTPS + "/m/";
    /**
     * The server base plus /api/v1/; the constants built on it append paths with no leading slash.
     */
    private static final String URL_REST_API = URL_HTTPS + "/api/" + REST_API_VERSION + "/";

    public static final String URL_SERVICES_DELETE_IMAGE = URL_SERVICES + "file/{fileId}/{ideaId}";
    public static final String URL_SERVICES_REGISTER_PUSHNOTIFICATIONS_DEVICE = URL_SERVICES + "user/me/device/mobile";
    public static final String URL_SERVICES_GET_NOTIFICATIONS = URL_SERVICES + "user/me/notifications";
    public static final String URL_SERVICES_ACCEPTREJECT_NOTIFICATION = URL_SERVICES + "user/me/notification";
    public static final String URL_SERVICES_NOTIFICATIONS_ALL_READED = URL_SERVICES + "user/me/mark-notifications-as-readed";
    public static final String URL_SERVICES_COMMNET_VOTE = URL_SERVICES + "comment/{commentId}/vote";
    public static final String URL_SERVICES_COMMNET_CREATE = URL_SERVICES + "comment/idea/{ideaId}";
    public static final String URL_SERVICES_COMMNET_DELETE = URL_SERVICES + "comment/idea/{idea}/{id}";
    public static final String URL_SERVICES_COMMNET_DETAIL = URL_SERVICES + "comment/idea/{ideaId}";
    public static final String URL_SERVICES_PROFILE = URL_SERVICES + "user/profile";
    public static final String URL_SERVICES_URL_AVAILABLE = URL_SERVICES + "idea/url-available";
    public static final String URL_SERVICES_IDEA_DELETE_USER = URL_SERVICES + "idea/{id}/team/{email}?initiative={initiative}";
    public static final String URL_SERVICES_IDEA_INVITEUSER = URL_SERVICES + "idea/{id}/invite";
    public static final String URL_SERVICES_IDEA_TEAM = URL_SERVICES + "idea/{id}/team";
    public static final String URL_SERVICES_IDEA_URL = URL_SERVICES + "idea/url/{url}";
    public static final String URL_SERVICES_IDEA_REQUEST = URL_SERVICES + "idea/{id}/request";
    public static final String URL_SERVICES_IDEA_PUBLISH = URL_SERVICES + "idea/{id}/publish";
    public static final String URL_SERVICES_IDEA_DETAIL = URL_SERVICES + "idea/{id}/detail";
    public static final String URL_SERVICES_IDEA_INVEST = URL_SERVICES + "idea/{id}/invest";
    public static final String URL_SERVICES_IDEA_UPDATE = URL_SERVICES + "idea/draft/";
    /**
     * Same string as URL_SERVICES_IDEA_UPDATE.
     */
    public static final String URL_SERVICES_IDEA_DRAFT = URL_SERVICES + "idea/draft/";

    /**
     * Versioned service paths put SERVICES_API_VERSION after /m/, giving /m/v1.0/challenge after
     * the server base.
     */
    public static final String URL_SERVICES_CHALLENGES = URL_SERVICES + SERVICES_API_VERSION + "/challenge";
    public static final String URL_SERVICES_CHALLENGE_DETAIL = URL_SERVICES + SERVICES_API_VERSION + "/challenge/{id}";
    public static final String URL_SERVICES_CHALLENGE_DRAFT_PROPOSE = URL_SERVICES + SERVICES_API_VERSION + "/challenge/propose";
    public static final String URL_SERVICES_CHALLENGE_DRAFT = URL_SERVICES + SERVICES_API_VERSION + "/challenge/draft";
    public static final String URL_SERVICES_CHALLENGE_DRAFT_ADD_IMAGE = URL_SERVICES + SERVICES_API_VERSION + "/challenge/image";
    public static final String URL_SERVICES_CHALLENGE_DRAFT_SET_MAIN_IMAGE = URL_SERVICES + SERVICES_API_VERSION + "/challenge/main-image";

    public static final String URL_SERVICES_RANKING = URL_SERVICES + SERVICES_API_VERSION + "/ranking";

    public static final String URL_SERVICES_ACTIVE_GOALS = URL_SERVICES + "domain/goal/active";
    public static final String URL_SERVICES_ACTIVE_CHALLENGES = URL_SERVICES + "domain/active-challenges";
    public static final String URL_IDEA_REPORT_INNAPROPIATE = URL_SERVICES + "idea/{id}/report";

    public static final String URL_DASHBOARD_ACTIVITY = URL_REST_API + "report/activity/";

    public static final String URL_SERVICES_IDEAS_SEARCH = URL_REST_API + "idea/search/";
    public static final String URL_SERVICES_IDEAS_ME = URL_SERVICES + "idea/me";
    public static final String URL_SERVICES_IDEAS_FILTER = URL_REST_API + "idea";
    public static final String URL_SERVICES_IDEA_CONTRIBUTIONS = URL_REST_API + "idea/{IDENTIFIER}/contribution";
    public static final String URL_SERVICES_IDEA_DOCUMENTS = URL_REST_API + "idea/{IDENTIFIER}/document";
    protected static final String URL_SERVICES_IDEA_DOCUMENTS_UPLOAD_URL = URL_REST_API + "idea/{IDENTIFIER}/document/upload_url";

    /**
     * Kept for forceLogin, which needs it to clear stored data and start LoginActivity; when it is
     * an Activity it is also finished.
     */
    private final Context mContext;
    /**
     * Target of every forwarded callback; while it is null the callbacks are dropped, though a 401
     * still forces login.
     */
    private NextinitConnectionListener nxtListener;

    /**
     * Receives the callbacks from the ConnectionHandler and passes each one on only when
     * nxtListener is non-null and uiExistsOrIsNotSet() holds, so a screen that has gone away gets
     * nothing.
     */
    private ConnectionInterfaces.ConnectionListener connectionListener = new ConnectionInterfaces.ConnectionProgressListener() {

        @Override
        public void onConnectionComplete(ConnectionResponse connResp) {
            if (nxtListener != null && uiExistsOrIsNotSet()) {
                nxtListener.onConnectionComplete(connResp);
            }
        }

        @Override
        public void onConnectionStart(ConnectionResponse connResp) {
            if (nxtListener != null && uiExistsOrIsNotSet()) {
                nxtListener.onConnectionStart(connResp);
            }

        }

        @Override
        public void onConnectionError(ConnectionException ex) {
            // The session wipe runs before, and apart from, the UI check, so a 401 sends the user
            // back to login even when no listener or screen is left to hear the error.
            if (expiredSession(ex)) {
                forceLogin();
            }
            if (nxtListener != null && uiExistsOrIsNotSet()) {
                // The framework exception is wrapped so listeners receive a
                // NextinitConnectionException.
                nxtListener.onNextinitConnectionError(new NextinitConnectionException(ex));
            }
        }

        @Override
        public void onConnectionResponse(ConnectionResponse connResp) {
            if (nxtListener != null && uiExistsOrIsNotSet()) {
                nxtListener.onConnectionResponse(connResp);
            }
        }

        @Override
        public void onConnectionHeader(ConnectionResponse connResp) {
            if (nxtListener != null && uiExistsOrIsNotSet()) {
                nxtListener.onConnectionHeader(connResp);
            }
        }

        @Override
        public void onConnectionBitmap(ConnectionResponse connResp) {
            if (nxtListener != null && uiExistsOrIsNotSet()) {
                nxtListener.onConnectionBitmap(connResp);
            }
        }

        @Override
        public void onConnectionProgress(NXTConnectionProgress connProgress) {
            // Progress goes only to listeners that also implement
            // NextinitProgressConnectionListener; plain listeners never see it.
            if (nxtListener != null && nxtListener instanceof NextinitProgressConnectionListener && uiExistsOrIsNotSet()) {
                ((NextinitProgressConnectionListener) nxtListener).onConnectionProgress(connProgress);
            }
        }

        private boolean expiredSession(ConnectionException ex) {
            // Only status 401 on the exception's remote connection counts as an expired session; a
            // null exception or connection gives false, and codes such as 403 or 500 pass on as
            // ordinary errors.
            return ex != null && ex.getRemoteConnection() != null && ex.getRemoteConnection().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED;
        }

        // All stored session state is cleared first, and the login screen starts only inside the
        // cookie-removal callback, once removal has reported back; it starts whether the reported
        // value is true or false.
        private void forceLogin() {
            SharedPreferencesManager.putCookieJSessionId(null);
            SocialLoginManager.getSingleton().logoutFromAllAccounts();
            Storage.getInstance().setObject(COOKIE_JSESSIONID, null);
            NXTDownloadProvider.logoutFromAllAccounts(mContext);
            SharedPreferencesManager.clear();
            NXTLocaleManager.getSingleton().setLocale(mContext, Locale.getDefault());
            TrackingManager.unsetUserId(mContext);
            TrackingManager.clearCustomTrackId();
            Functions.removeAllCookies(mContext, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    LOG.d("removing cookies was success..." + value);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // NEW_TASK lets the start work from a non-Activity context, and CLEAR_TASK
                    // removes the existing back stack so the user cannot go back into logged-in
                    // screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mContext.startActivity(intent);
                    // An application context has no finish, so only an Activity context is closed.
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                }
            });

        }
    };

    public BaseConnection(Context context, NextinitConnectionListener nextinitListener, int method) {
        // Defaults the URL to URL_SERVICES, the /m/ base.
        this(context, nextinitListener, URL_SERVICES, method);
    }

    public BaseConnection(Context context, NextinitConnectionListener nextinitListener, String path, int method) {
        // The URL must be set before RemoteConnection reads it through getUrl(), and the handler
        // must exist before it is passed in, so neither step can move below the connection's
        // creation.
        mContext = context;
        setUrl(path);
        nxtListener = nextinitListener;
        setConnectionHandler(new ConnectionHandler(this, connectionListener));
        setConnection(new RemoteConnection(context, method, getUrl(), getConnectionHandler()));
        // Every subclass starts with JSON results and adds its tree and parser afterwards.
        getConnection().setTypeResult(RemoteConnection.TypeResult.JSON);
        // Sends only the language code of the device default locale, for example en for English
        // (United States), without the region.
        addHeader("Accept-Language", Locale.getDefault().getLanguage());
    }

    /**
     * Adds the JSESSIONID cookie to this request, preferring the persistent session id and falling
     * back to the temporary one when the persistent one is null or empty.
     */
    public void configureCredentials() {
        String sessionid = SharedPreferencesManager.getCookieJSessionId();

        if (TextUtils.isEmpty(sessionid)) {
            sessionid = SharedPreferencesManager.getCookieJsessionidTemp();
        }
        addCookie(COOKIE_JSESSIONID, sessionid);
    }

    /**
     * Counterpart of configureCredentials for connections opened outside this class: same session
     * fallback, then the Cookie header, then every header RemoteConnection.configureHeaders builds
     * for the context; it must run before conn connects, since HttpURLConnection rejects request
     * properties after that.
     */
    public static final void configureCredentialsAndHeaders(Context context, HttpURLConnection conn) {
        String sessionid = SharedPreferencesManager.getCookieJSessionId();

        if (TextUtils.isEmpty(sessionid)) {
            sessionid = SharedPreferencesManager.getCookieJsessionidTemp();
        }

        HashMap<String, String> params = RemoteConnection.configureHeaders(null, context);
        // Replaces any Cookie header already on conn rather than adding to it.
        conn.setRequestProperty("Cookie", "JSESSIONID=" + sessionid);
        for (String key : params.keySet()) {
            conn.setRequestProperty(key, params.get(key));
        }
    }

    /**
     * Splits a Cookie header on semicolons and returns the text after the first equals sign of the
     * first segment containing cookieName anywhere, or null when cookie is null or nothing
     * matches; with a=1; JSESSIONID=abc and JSESSIONID the second segment matches and abc is
     * returned, its leading space ignored since only the part after = is taken.
     */
    public static String getCookie(String cookie, String cookieName) {
        String[] temp = null;
        String cookieValue = null;
        if (cookie != null) {
            temp = cookie.split("[;]");
            for (String ar1 : temp) {
                if (ar1.contains(cookieName)) {
                    cookieValue = ar1.split("[=]", -1)[1];
                    break;
                }
            }
        }
        return cookieValue;
    }


    /**
     * Binds the activity before request() so every callback of this request is already gated on
     * the activity being alive.
     */
    public void requestWithUIActivity(Activity activity) {
        setUiActivity(activity);
        request();
    }

    /**
     * Once a fragment is bound, callbacks also require it to be added; a detached fragment counts
     * as gone.
     */
    public void setUiFragment(Fragment uiFragment) {
        this.uiFragment = new WeakReference<Fragment>(uiFragment);
    }

    public void setUiActivity(Activity uiActivity) {
        this.uiActivity = new WeakReference<Activity>(uiActivity);
    }

    /**
     * True when no UI was ever bound, when the bound fragment is still referenced and added, or
     * when the bound activity is still referenced; with both bound either one alive is enough, but
     * with only a fragment bound that is detached or collected, callbacks are suppressed.
     */
    public boolean uiExistsOrIsNotSet() {
        return (uiFragment == null && uiActivity == null) || (uiFragment != null && uiFragment.get() != null && uiFragment.get().isAdded())
                || (uiActivity != null && uiActivity.get() != null);
    }
}
