/*
 * Rich-text description editor built on a WebView. It loads a bundled HTML editor page with
 * JavaScript enabled and exposes a bridge object to it. Initial text comes from the arguments and
 * is pushed into the page only after it has finished loading. Tapping the accept item asks the
 * page for its value, which arrives through the bridge method receiveValueFromJs. The result is
 * then handed to the hosting activity's OnDescriptionChangedListener.
 */
package com.syreno.nextinit.createIdea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.util.layout.ColorManager;

import org.json.JSONObject;

public class CreateIdeaFormDescriptionFragment extends NextinitBaseFragment {

    private OnDescriptionChangedListener onDescriptionChangedListener;
    private String text;

    public interface OnDescriptionChangedListener {
        void onDescriptionChangedListener(String description);
    }

    private WebView myWebView;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement OnDescriptionChangedListener, otherwise this cast
        // throws ClassCastException.
        this.onDescriptionChangedListener = (OnDescriptionChangedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Arguments must be present; the key is the value of Intent.EXTRA_TEXT, and text stays
        // null when the extra is missing.
        text = getArguments().getString("android.intent.extra.TEXT");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_idea_form_description, container, false);
        loadErrorView(rootView);
        myWebView = (WebView) rootView.findViewById(R.id.webview);
        myWebView.getSettings().setJavaScriptEnabled(true);
        // "MyAndroid" is the global name the page's script must use to reach WebAppInterface.
        myWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "MyAndroid");
        myWebView.setWebViewClient(new HalloWebViewClient());
        myWebView.loadUrl("file:///android_asset/hallojsv2/Hallojs.html");
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_description_edit, menu);

        //set icons colors
        MenuItem menuIt = menu.findItem(R.id.action_accept);
        ColorManager.drawableTint(getActivity().getApplicationContext(), menuIt.getIcon());

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        if (item.getItemId() == R.id.action_accept) {
            // The page's value does not come back from this call; it arrives later through
            // receiveValueFromJs. Returning true consumes the tap.
            myWebView.loadUrl("javascript:getValue()");
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    private class HalloWebViewClient extends WebViewClient {
        public HalloWebViewClient() {}

        @Override
        public void onPageFinished(WebView view, String url) {
            // Script calls must wait until the page has loaded, or the functions they call do not
            // exist yet. With no initial text, both the placeholder and the value are left to the
            // page.
            if (!TextUtils.isEmpty(text)) {
                // values are passed as quoted, escaped JavaScript string literals
                myWebView.loadUrl("javascript:setPlaceHolder(" + JSONObject.quote(getString(R.string._add_idea_description)) + ");");
                myWebView.loadUrl("javascript:setValue(" + JSONObject.quote(text) + ");");
            }
            super.onPageFinished(view, url);
        }
    }

    public class WebAppInterface {
        Context mContext;

        WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void receiveValueFromJs(String text) {
            // Methods annotated with JavascriptInterface are called on a WebView background
            // thread, so the listener call is moved to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Empty text or the literal "Description" counts as no description and is sent
                    // as null. Other text gets two line breaks appended, so "Hi" becomes
                    // "Hi<br><br>".
                    if (!TextUtils.isEmpty(text) && !text.equals("Description")) {
                        onDescriptionChangedListener.onDescriptionChangedListener(text + "<br><br>");
                    } else {
                        onDescriptionChangedListener.onDescriptionChangedListener(null);
                    }
                }
            });
        }
    }
}
