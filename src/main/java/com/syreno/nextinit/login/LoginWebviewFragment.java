/*
 * Shows a login web page in a WebView and turns the page's result into app navigation. The page
 * loads with connection headers, and LoginWebViewClient hides it while it loads. When a page
 * finishes, the client injects JavaScript that sends the first div's HTML back to onData through
 * the "android" bridge. onData matches JSON markers in that HTML: an identity choice hands off to
 * NXTSocialLoginController, whose UI callbacks drive the loader and the identities screen, and a
 * full login stores the session cookie and opens the next screen by login type.
 */
package com.syreno.nextinit.login;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.util.Functions;
import com.syreno.nextinit.NextinitBaseFragment;
import com.syreno.nextinit.R;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.create.NextinitCreateFragment;
import com.syreno.nextinit.helpers.IntentHelper;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.login.identities.LoginCorpIdentitiesController;
import com.syreno.nextinit.login.identities.LoginIdentitiesFragment;
import com.syreno.nextinit.managers.TrackingManager;
import com.syreno.nextinit.managers.UserEventNotifierManager;
import com.syreno.nextinit.model.Users;
import com.syreno.nextinit.util.Constants;
import com.syreno.nextinit.util.Utils;

public class LoginWebviewFragment extends NextinitBaseFragment implements NXTSocialLoginController.UI
{
	/**
	 * Login page URL from the extra_url_login argument; onData also reads JSESSIONID from the
	 * cookies stored for this URL.
	 */
	private String	url;
	private WebView	webview;
	private View	loader;
	/**
	 * Decides what follows a full login in onData: CREATE opens the creation screen, LOGIN
	 * notifies activity and opens the legal screen, and any other value only stores the cookie.
	 */
	private Constants.LOGIN_TYPE type;
	/**
	 * Built from this fragment, so the controller's Fragment constructor casts it to UI and
	 * reports back through loading, loginIdentities, loginError and loginNoAccess.
	 */
	private NXTSocialLoginController socialLoginController; 
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Cookies are wiped before any page loads so the login does not reuse an earlier web
		// session; onCreateView repeats this with the inflater's context.
		Functions.removeAllCookies(context,null);
		// Requires arguments carrying both keys; getArguments() returning null would fail here.
		url = getArguments().getString("extra_url_login");
		type = (Constants.LOGIN_TYPE)getArguments().getSerializable("extra_param_type");
		socialLoginController = new NXTSocialLoginController(this);
		TrackingManager.trackView("SocialLogin", getActivity());
	}

	@Override
	@SuppressLint("JavascriptInterface") public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Functions.removeAllCookies(inflater.getContext(),null);
		View v = inflater.inflate(R.layout.fragment_login_webview, container, false);
		loadErrorView(v);
		
		if( getResources().getBoolean(R.bool.login_tile_background))
            Utils.addTiledBlurBackgroundToView(v, getActivity());
		
		// The WebView is reset below (cache, form data, history) so no earlier login page or typed
		// data carries into this one.
		webview = (WebView) v.findViewById(R.id.webview);

		// clear cache
		webview.clearCache( true );
		// clear wv formdata
		webview.clearFormData();
		// clear history
		webview.clearHistory();

		// configure webview
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB)
			webview.requestFocusFromTouch();

		loader = v.findViewById(R.id.container_loader);

		webview.setWebViewClient( new LoginWebViewClient() );

		// The injected scripts call android.onData, so this bridge name must match them; removing
		// it first leaves a single binding to this fragment.
		webview.removeJavascriptInterface("android");
		webview.addJavascriptInterface(this, "android");

		// Headers come from RemoteConnection.configureHeaders with a null first argument and this
		// fragment's context.
		webview.loadUrl( url,RemoteConnection.configureHeaders(null,context) );
		return v;
	}
		
	/**
	 * Pushes LoginIdentitiesFragment over the whole content area, passing the users and the corp
	 * identities controller class name. It is tagged with its class name, so a second call is a
	 * no-op while the first is still attached. Does nothing once the fragment is detached.
	 */
	public void addLoginIdentities(Users users)
	{
		if (getActivity() != null)
		{
		    //protect against repeated calls
	    	if (getActivity().getSupportFragmentManager().findFragmentByTag(LoginIdentitiesFragment.class.getName()) == null)
	    	{
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("extra_users", users);
		        bundle.putString("extra_identinties_controller_class", LoginCorpIdentitiesController.class.getName());
		        
		    	LoginIdentitiesFragment fragment = new LoginIdentitiesFragment();
		    	fragment.setArguments(bundle);
	
		    	//Remove all previously cookies                          
		    	Functions.removeAllCookies(getActivity(),null);
		        
		    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		        // The back-stack entry is named after the class, so Back removes the identities
		        // screen and returns here.
		        ft.addToBackStack(fragment.getClass().getName());
			    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
			    ft.add(android.R.id.content, fragment, fragment.getClass().getName());
			    ft.commit();
	    	}
		}
	}


	/**
	 * Called when the identities request starts; shows the loader and closes the keyboard that may
	 * still be open over the page.
	 */
	@Override
	public void loading()
	{
		if (getActivity() != null) 
		{	
			loader.setVisibility(View.VISIBLE);
			Functions.hideKeyboard(getActivity(), webview);
		}
	}

	/**
	 * Runs on the UI thread via runOnUiThread, hiding the loader and opening the identities
	 * screen; skipped when there is no activity.
	 */
	@Override
	public void loginIdentities(final Users users)
	{
		if (getActivity() != null) 
			getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					loader.setVisibility(View.GONE);
			        addLoginIdentities(users);				
				}
			});
	}
	/**
	 * Generic failure path, also reached through showLoginError(null); shows a short toast.
	 */
	@Override
	public void loginError()
	{
		if (getActivity() != null) 
		{	
			loader.setVisibility(View.GONE);
			Toast.makeText(getActivity(), R.string.info_error, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Shows the message the controller derived from the connection exception.
	 */
	@Override
	public void loginNoAccess(String error)
	{
		if (getActivity() != null)
		{
			loader.setVisibility(View.GONE);
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
		}
	}

	// sobreescribimos al cargar las paginas
	private class LoginWebViewClient extends WebViewClient
	{
		/**
		 * Every navigation hides the page and shows the loader, so onPageFinished alone decides
		 * whether the page becomes visible again.
		 */
		@Override
		public void onPageStarted( WebView view , String url , android.graphics.Bitmap favicon )
		{
			super.onPageStarted( view , url , favicon );
			
			if (getActivity() != null)
			{
				webview.setVisibility( View.INVISIBLE );
				loader.setVisibility( View.VISIBLE );
			}
		}

		/**
		 * Compares the full URL case-insensitively. Final and service-base URLs stay hidden and
		 * have their first div sent to onData. Any other URL is shown with the loader gone. For
		 * example, a URL under BaseConnection.URL_HTTPS keeps the WebView hidden, while a page on
		 * another host is displayed for the user.
		 */
		@Override
		public void onPageFinished( WebView view , String url )
		{
			super.onPageFinished( view , url );

			if (getActivity() != null)
			{
				// Separate from the chain below, so after an error toast the same URL is still
				// tested there.
				if(url.compareToIgnoreCase(BaseConnection.URL_LOGIN_FINAL_ERROR) == 0 || url.compareToIgnoreCase(BaseConnection.URL_LOGIN_FINAL_HTTPS_ERROR) == 0  )
				{
					showLoginError(null);
				}
				if (url.compareToIgnoreCase(BaseConnection.URL_LOGIN_FINAL_HTTP) == 0 || url.compareToIgnoreCase(BaseConnection.URL_LOGIN_FINAL_HTTPS) == 0)
				{
					// If the page has no div, indexing [0] yields undefined, the script throws,
					// and onData is never called.
					webview.loadUrl("javascript:android.onData( document.getElementsByTagName('div')[0].innerHTML );");
				}

				else if (url.toLowerCase().startsWith(BaseConnection.URL_HTTP.toLowerCase()) || url.toLowerCase().startsWith(BaseConnection.URL_HTTPS.toLowerCase()))
				{
					webview.loadUrl("javascript:android.onData( document.getElementsByTagName('div')[0].innerHTML );");
				}
				else
				{
					webview.setVisibility( View.VISIBLE );
					loader.setVisibility( View.GONE );
				}
			}
		}
	}

	/**
	 * WebView calls JavaScript interface methods on a background thread, hence the hop to the UI
	 * thread before touching views.
	 */
	@JavascriptInterface
	public void onData(final String value)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Only results from an http or https page on the service host are acted on, so
				// HTML from any other page cannot drive the login.
				if (value == null || !isServiceUrl(webview.getUrl()))
				{
					return;
				}
				// Markers are matched as substrings anywhere in the HTML. The identity-choose
				// check runs first, so it wins if both markers are present.
				if (value.indexOf("{\"OK\":\"identity-choose\"}") != -1)
				{
					Utils.hideKeyboard(getActivity());
					webview.setVisibility(View.INVISIBLE);
					loader.setVisibility(View.GONE);
					
					// The temporary cookie stored here is what downloadIdentities attaches to its
					// request.
					String jsessionId = BaseConnection.getCookie(CookieManager.getInstance().getCookie(url), "JSESSIONID");

					SharedPreferencesManager.putCookieJSessionIdTemp(jsessionId);
					socialLoginController.downloadIdentities();
					
				}
				else if (value.indexOf("{\"OK\":\"LOGIN\"}") != -1)
				{
					String jsessionId = BaseConnection.getCookie(CookieManager.getInstance().getCookie(url), "JSESSIONID");
						
					loader.setVisibility(View.GONE);
 
					// With no JSESSIONID the loader is left hidden and nothing else happens.
					if (!TextUtils.isEmpty(jsessionId))
					{
						SharedPreferencesManager.putCookieJSessionId(jsessionId);
						loader.setVisibility(View.VISIBLE);
						if (type == Constants.LOGIN_TYPE.CREATE)
						{
							showCreateNextinitFragment();
						} else if (type == Constants.LOGIN_TYPE.LOGIN)
						{
							//notify active
							UserEventNotifierManager.notifyUserActive(getActivity().getApplicationContext(),true);
							IntentHelper.launchLegalActivity(getActivity(),true);
						}
					}
				}
				else if (value.contains("{\"ERROR\":\"user not allowed\"}") || value.contains("{\"ERROR\":\"not in whitelist\"}"))
				{
					showLoginError(getActivity().getString(R.string._error_login_not_allowed));
				}
				else
				{
					showLoginError(null);
				}
			}
		});
	}
	
	/**
	 * True only for an http or https URL whose host equals the host of BaseConnection.URL_HTTPS,
	 * ignoring case. A null URL, another host, or a scheme such as javascript gives false.
	 */
	private boolean isServiceUrl(String pageUrl)
	{
		if (pageUrl == null)
			return false;
		Uri uri = Uri.parse(pageUrl);
		String scheme = uri.getScheme();
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& Uri.parse(BaseConnection.URL_HTTPS).getHost().equalsIgnoreCase(uri.getHost());
	}

	/**
	 * A null message shows only the toast. A non-null message clears the stored session, then
	 * shows an alert whose Accept pops the back stack immediately to leave this screen.
	 */
	private void showLoginError(String message)
	{
		if (message == null)
		{
			loginError();
		} else
		{
			//remove session
			SharedPreferencesManager.clear();
			//open an alert to show the login error and go back when accepted
	
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage(message).setTitle("Login");
		    builder.setPositiveButton("Accept", new DialogInterface.OnClickListener()
		    {
		        @Override
		        public void onClick(DialogInterface dialog, int id)
		        {
		            getFragmentManager().popBackStackImmediate();
		        }
		    });
	 
		    AlertDialog dialog = builder.create();
		    dialog.show();
		}
	}

	/**
	 * Adds NextinitCreateFragment with the SOCIAL create type over the content area and puts it on
	 * the back stack.
	 */
	private void showCreateNextinitFragment()
	{
		if (getActivity() != null)
		{
			//prevent double call
			if (getActivity().getSupportFragmentManager().findFragmentByTag(NextinitCreateFragment.class.getName()) == null)
			{
				Fragment fragment = new NextinitCreateFragment();
		    	Bundle bundle = new Bundle();
				bundle.putSerializable("extra_param_create_type", NextinitCreateFragment.NextinitCreateType.SOCIAL);
		    	fragment.setArguments(bundle);
		        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		        ft.addToBackStack(null);
		        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		        ft.add(android.R.id.content, fragment);
		        ft.commit();	
			}
		}
	}
}
