/*
 * Builds the list of social-network login choices from the stored allow-list, one row per
 * recognised network. The config array is filled lazily: the first getCount or getItem call runs
 * loadAllowedItems, and later calls reuse that array. A change to the stored list after that first
 * call is therefore not seen by this adapter instance. getView takes the config for a position
 * through getItem and binds its icon and label through a ViewHolder kept in the row's tag.
 */
package com.syreno.nextinit.login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.helpers.EventTrackingHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;

import java.util.ArrayList;

public class SocialAccountLoginAdapter extends BaseAdapter {

    /**
     * Stays null until the first getCount or getItem call, then holds only the recognised
     * networks, in the stored list's order.
     */
    private SocialAccountLoginConfig[] items;


    /**
     * Child views of one row, kept as the row's tag so a recycled row needs no findViewById.
     */
    private class ViewHolder {
        ImageView image;
        TextView text;
    }

    /**
     * One login choice: drawable and string resource ids for the row, the login URL, the derived
     * signup URL and the tracking endpoint.
     */
    public class SocialAccountLoginConfig {

        int image;
        int name;
        String endPoint;
        String signupEndPoint;
        boolean hasNativeLogin;
        EventTrackingHelper.LoginHelper.LoginEndpoint loginEndPoint;

        /**
         * This form leaves hasNativeLogin false; the six-argument form delegates here and then
         * overrides it.
         */
        SocialAccountLoginConfig(int image, int name, String endPoint, String signupEndPoint, EventTrackingHelper.LoginHelper.LoginEndpoint loginEndPoint) {

            this.image = image;
            this.name = name;
            this.endPoint = endPoint;
            this.signupEndPoint = signupEndPoint;
            this.loginEndPoint = loginEndPoint;
            this.hasNativeLogin = false;
        }

        SocialAccountLoginConfig(int image, int name, String endPoint, String signupEndPoint, EventTrackingHelper.LoginHelper.LoginEndpoint loginEndPoint, boolean hasNativeLogin) {

            this(image, name, endPoint, signupEndPoint, loginEndPoint);
            this.hasNativeLogin = hasNativeLogin;
        }
    }

    private void loadAllowedItems() {

        ArrayList<String> allowedNetworks = SharedPreferencesManager.getAllowedSocialNetworks();

        ArrayList<SocialAccountLoginConfig> loadedNetworks = new ArrayList<>();

        // Names must match exactly, case and spaces included; an unknown name leaves itemForAdd
        // null and is skipped, so three names with one unknown give two rows.
        for (String item : allowedNetworks) {

            SocialAccountLoginConfig itemForAdd = null;

            switch (item) {
                case "Google +": {
                    // The only entry built with hasNativeLogin set to true.
                    itemForAdd = new SocialAccountLoginConfig(R.drawable.icon_gplus, R.string._login_socacc_gplus, BaseConnection.URL_LOGIN_GOOGLE, signupURL(BaseConnection.URL_LOGIN_GOOGLE), EventTrackingHelper.LoginHelper.LoginEndpoint.GOOGLE_PLUS, true);
                    break;
                }
                case "Chatter": {
                    itemForAdd =new SocialAccountLoginConfig(R.drawable.icon_salesforce, R.string._login_socacc_chatter, BaseConnection.URL_LOGIN_CHATTER, signupURL(BaseConnection.URL_LOGIN_CHATTER), EventTrackingHelper.LoginHelper.LoginEndpoint.CHATTER);
                    break;
                }
                case "Yammer": {
                    itemForAdd = new SocialAccountLoginConfig(R.drawable.icon_yammer, R.string._login_socacc_yammer, BaseConnection.URL_LOGIN_YAMMER, signupURL(BaseConnection.URL_LOGIN_YAMMER), EventTrackingHelper.LoginHelper.LoginEndpoint.YAMMER);
                    break;
                }
                case "Linkedin": {
                    itemForAdd = new SocialAccountLoginConfig(R.drawable.icon_linkedin, R.string._login_socacc_linkedin, BaseConnection.URL_LOGIN_LINKEDIN, signupURL(BaseConnection.URL_LOGIN_LINKEDIN), EventTrackingHelper.LoginHelper.LoginEndpoint.LINKEDIN);
                    break;
                }
                case "Facebook": {
                    itemForAdd = new SocialAccountLoginConfig(R.drawable.icon_facebook, R.string._login_socacc_facebook, BaseConnection.URL_LOGIN_FACEBOOK, signupURL(BaseConnection.URL_LOGIN_FACEBOOK), EventTrackingHelper.LoginHelper.LoginEndpoint.FACEBOOK);
                    break;
                }
                case "Slack": {
                    itemForAdd = new SocialAccountLoginConfig(R.drawable.icon_slack, R.string._login_socacc_slack, BaseConnection.URL_LOGIN_SLACK, signupURL(BaseConnection.URL_LOGIN_SLACK), EventTrackingHelper.LoginHelper.LoginEndpoint.SLACK);
                    break;
                }
            }

            if (itemForAdd != null)
                loadedNetworks.add(itemForAdd);

        }

        // With an empty allow-list this yields a zero-length array, so getCount returns 0.
        items = new SocialAccountLoginConfig[loadedNetworks.size()];
        items = loadedNetworks.toArray(items);
    }

    /**
     * Inserts "/signup" before each "/oauth" in the URL, e.g. "/api/oauth/x" becomes
     * "/api/signup/oauth/x"; a URL without "/oauth" is returned unchanged.
     */
    private static String signupURL(String url) {
        return url.replace("/oauth", "/signup/oauth");
    }

    @Override
    public int getCount() {

        if (items == null) {
            loadAllowedItems();
        }

        return items.length;
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            loadAllowedItems();
        }

        // The position must be in 0..getCount()-1, otherwise this throws
        // ArrayIndexOutOfBoundsException.
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows can only be told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuse local references to views
        View view = convertView;
        ViewHolder viewHolder;

        // With no view to recycle, a row is inflated without being attached and gets a new holder;
        // a recycled row gets its holder back from the tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.social_account_login_adapter_view, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Going through getItem means the lazy load also runs if getView is called first.
        SocialAccountLoginConfig config = (SocialAccountLoginConfig) getItem(position);

        viewHolder.image.setImageResource(config.image);
        viewHolder.text.setText(parent.getContext().getText(config.name));

        return view;
    }
}
