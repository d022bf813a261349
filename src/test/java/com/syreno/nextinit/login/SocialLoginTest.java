/*
 * Tests social sign-in with the provider's page fetched by the test itself instead of a real
 * WebView. browse loads a URL, following redirects and keeping cookies, and reports the page to
 * the fragment's WebViewClient. If the client answers with a javascript:android.onData( URL,
 * browse hands the first div's content to the fragment's javascript interface. signInAtProvider
 * chains two browse calls: a GET of the login form, then a POST of its hidden fields plus the
 * credentials. Native Google sign-in is tested by shadowing Resources so that the login screen
 * class resolves to GoogleLoginFragment, with a device account added and READ_CONTACTS granted.
 */
package com.syreno.nextinit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.syreno.nextinit.AppTestBase;
import com.syreno.nextinit.R;
import com.syreno.nextinit.create.NextinitCreateFragment;
import com.syreno.nextinit.helpers.EventTrackingHelper.LoginHelper.LoginEndpoint;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.legal.LegalActivity;
import com.syreno.nextinit.login.identities.LoginIdentitiesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.Store;

/**
 * Social login through the provider's page in the WebView (the test is the browser: it loads
 * the pages, keeps the cookies, tells the fragment's client and runs the script the fragment
 * loads), and the native Google sign-in; also the sign-up variant, which goes on to create a
 * nextinit and enter it.
 */
public class SocialLoginTest extends AppTestBase {

    /**
     * The sign-in must end at the legal check, with a session in the instance and a last event
     * naming the user.
     */
    @Test
    public void aYammerLoginThroughTheProviderPageEntersTheNextinit() throws Exception {
        LoginActivity a = launch();
        click(a, R.id.button_login);
        LoginWebviewFragment web = provider(a, NewLoginOrCreateFragment.class);
        signInAtProvider(web, "ines@acme.example", "ines123");

        next(LegalActivity.class);
        synchronized (store()) {
            assertEquals("acme", store().sessions.get(SharedPreferencesManager.getCookieJSessionId()).ns);
            assertEquals("ines@acme.example", store().instances.get("acme").events.get(store().instances.get("acme").events.size() - 1).email);
        }
    }

    @Test
    public void theProviderPageRefusesAPersonWithoutNextinitAndLeadsToTheIdentityChoice() throws Exception {
        // This identity is put only into the identity map, with no user in any instance.
        Store.Identity olga = new Store.Identity();
        olga.email = "olga@solo.example";
        olga.pwd = "olga123";
        synchronized (store()) {
            store().identities.put(olga.email, olga);
        }
        LoginActivity a = launch();
        click(a, R.id.button_login);
        signInAtProvider(provider(a, NewLoginOrCreateFragment.class), olga.email, olga.pwd);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string._error_login_not_allowed),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        // The refusal leaves no session cookie on the device.
        assertTrue(TextUtils.isEmpty(SharedPreferencesManager.getCookieJSessionId()));
        // Dismissing the dialog brings back the provider grid, which provider() asserts is shown.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        signInAtProvider(provider(a, NewLoginOrCreateFragment.class), "dana@acme.example", "dana123");
        // The count of 2 means this identity has users in two instances, and position 1 picks the
        // second.
        LoginIdentitiesFragment identities = (LoginIdentitiesFragment) shown(a, LoginIdentitiesFragment.class);
        ListView list = (ListView) identities.getView().findViewById(R.id.login_identities_list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        next(LegalActivity.class);
        synchronized (store()) {
            assertEquals("beta", store().sessions.get(SharedPreferencesManager.getCookieJSessionId()).ns);
        }
    }

    @Test
    public void aYammerSignUpCreatesANextinitAndEntersIt() throws Exception {
        LoginActivity a = launch();
        // The create button leads to the same provider grid, but after the provider step a create
        // form follows.
        click(a, R.id.button_create_nextinit);
        signInAtProvider(provider(a, NewLoginOrCreateFragment.class), "sam@social.example", "sam12345");

        Fragment form = shown(a, NextinitCreateFragment.class);
        ((FloatLabel) form.getView().findViewById(R.id.name_edit_text)).getEditText().setText("Sam Team");
        form.getView().findViewById(R.id.button_create_nextinit).performClick();
        next(LegalActivity.class);
        synchronized (store()) {
            Store.Instance team = store().instances.get("samteam");
            assertTrue(store().user(team, "sam@social.example").admin);
            assertEquals("yammer.com", store().identity("sam@social.example").provider);
            assertEquals("samteam", store().sessions.get(SharedPreferencesManager.getCookieJSessionId()).ns);
        }
    }

    /**
     * Runs with FlavourResources, so the login screen is GoogleLoginFragment with its single
     * Google entry.
     */
    @Test
    @Config(shadows = FlavourResources.class)
    public void theNativeGoogleSignInEntersTheNextinitOfTheDevicesAccount() throws Exception {
        // The native Google entry is given the permission and an account of type com.google, and
        // that account's e-mail is the one expected to sign in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("admin@acme.example", "com.google"));
        LoginActivity a = launch();
        click(a, R.id.button_login);
        GridView grid = (GridView) shown(a, NewLoginOrCreateFragment.class).getView().findViewById(R.id.grid);
        assertEquals(a.getString(R.string._login_socacc_gplus), ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        next(LegalActivity.class);
        synchronized (store()) {
            assertEquals("acme", store().sessions.get(SharedPreferencesManager.getCookieJSessionId()).ns);
            assertEquals("admin@acme.example", store().sessions.get(SharedPreferencesManager.getCookieJSessionId()).email);
        }
        // The stored login endpoint must record the Google route.
        assertEquals(LoginEndpoint.GOOGLE_PLUS.getEndPointValue(), SharedPreferencesManager.getLoginEndpoint());
    }

    /** A flavour's login screen that offers Google sign-in, named by its fragment_login_class. */
    public static class GoogleLoginFragment extends LoginBaseFragment {
        @Override
        protected boolean useNextinitBlurBackground() {
            return false;
        }

        @Override
        protected ArrayList<LoginEndpoint> allowedSocialNetworks() {
            ArrayList<LoginEndpoint> allowed = new ArrayList<>();
            allowed.add(LoginEndpoint.GOOGLE_PLUS);
            return allowed;
        }
    }

    /** The flavour's resources: fragment_login_class names GoogleLoginFragment. */
    @Implements(Resources.class)
    public static class FlavourResources extends ShadowResources {
        /**
         * The Resources instance being shadowed, used to reach its real getString.
         */
        @RealObject
        Resources real;

        /**
         * Overrides one string id and hands every other id to the real method through the
         * reflector, because calling real.getString would come back into this shadow.
         */
        @Implementation
        protected String getString(int id) {
            if (id == R.string.fragment_login_class) {
                return GoogleLoginFragment.class.getName();
            }
            return reflector(ResourcesReflector.class, real).getString(id);
        }
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        String getString(int id);
    }

    private LoginActivity launch() throws Exception {
        // Starts the launcher and returns it once the splash buttons are visible.
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.splash_buttons).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The first provider of the grid (Yammer, the only one the default login screen offers). */
    private LoginWebviewFragment provider(LoginActivity a, Class<? extends Fragment> screen) throws Exception {
        // shown gives the fragment on screen, and clicking position 0 replaces it with the web
        // fragment returned below.
        GridView grid = (GridView) shown(a, screen).getView().findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(a.getString(R.string._login_socacc_yammer), ((TextView) grid.getChildAt(0).findViewById(R.id.text)).getText().toString());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return (LoginWebviewFragment) shown(a, LoginWebviewFragment.class);
    }

    /** The browser opens the page the fragment loaded; the person fills in the provider's form. */
    private void signInAtProvider(LoginWebviewFragment web, String email, String pwd) throws Exception {
        WebView view = (WebView) web.getView().findViewById(R.id.webview);
        // The first browse is a GET of the URL the fragment loaded, and it returns the provider's
        // form HTML.
        String form = browse(view, shadowOf(view).getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, view.getVisibility());
        StringBuilder body = new StringBuilder();
        // Each hidden input becomes a name=value pair, with &amp; unescaped before URL-encoding;
        // for example, a value a&amp;b is sent as a%26b.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\">").matcher(form);
        while (hidden.find()) {
            body.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2).replace("&amp;", "&"), "UTF-8")).append('&');
        }
        // The credentials come last with no trailing &, since every hidden pair already ends with
        // one.
        body.append("email=").append(URLEncoder.encode(email, "UTF-8")).append("&pwd=").append(URLEncoder.encode(pwd, "UTF-8"));
        // Posts to the view's current URL, which the first browse pushed to its history.
        browse(view, view.getUrl(), body.toString());
    }

    /**
     * Loads a page as the WebView would (redirects followed, cookies kept in the CookieManager),
     * tells the client it finished, and runs a javascript: URL the client loads then, calling the
     * page's "android" interface with the first div's content. Returns the page.
     */
    private String browse(WebView view, String url, String form) throws Exception {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The client gets start and finish callbacks as a real WebView would give them.
        client.onPageStarted(view, url, null);
        while (true) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand, so each hop's Set-Cookie headers are stored and sent
            // on the next hop.
            c.setInstanceFollowRedirects(false);
            // Cookies stored for this URL by earlier responses go back in one Cookie header.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            // A form means a POST with a form-urlencoded body; after a redirect the form is set to
            // null, so later hops are GETs.
            if (form != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            // Header names are matched case-insensitively, and every Set-Cookie value is stored
            // for the current URL.
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String set : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, set);
                    }
                }
            }
            // Any 3xx status follows Location, resolved against the current URL so that a relative
            // path works.
            if (status / 100 == 3) {
                url = new URL(new URL(url), c.getHeaderField("Location")).toString();
                form = null;
                continue;
            }
            // Statuses of 400 and above are read from the error stream, because getInputStream
            // throws for them.
            String page = read(status < 400 ? c.getInputStream() : c.getErrorStream());
            // The URL enters the history before onPageFinished, so the client sees it as the
            // current page.
            shadowOf(view).pushEntryToHistory(url);
            // The last loaded URL is kept from before the callback, to tell whether the client
            // loads something new.
            String loaded = shadowOf(view).getLastLoadedUrl();
            client.onPageFinished(view, url);
            String script = shadowOf(view).getLastLoadedUrl();
            // The script is not evaluated; its effect is reproduced by passing the first div's
            // content to the interface, or null when the page has no div.
            if (!script.equals(loaded) && script.startsWith("javascript:android.onData(")) {
                // Pushing the page again makes getUrl report the page rather than the script.
                shadowOf(view).pushEntryToHistory(url);
                // DOTALL lets the non-greedy match span lines, and only the first div is used.
                Matcher div = Pattern.compile("<div>(.*?)</div>", Pattern.DOTALL).matcher(page);
                ((LoginWebviewFragment) shadowOf(view).getJavascriptInterface("android")).onData(div.find() ? div.group(1) : null);
            }
            return page;
        }
    }

    private static String read(InputStream in) throws Exception {
        // Reads the whole stream as UTF-8 text and closes it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which stops the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
