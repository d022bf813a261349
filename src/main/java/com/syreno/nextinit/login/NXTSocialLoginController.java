/*
 * Fetches a user's identities during a social login and reports each stage to a UI callback.
 * downloadIdentities cancels any request already open and sends a new one with the temporary
 * JSESSIONID from shared preferences. Start triggers loading. A JSONObject body becomes a Users
 * object for loginIdentities. A null or non-JSON body, or any exception while handling the
 * response, becomes loginError, and connection errors reach loginNoAccess with a readable message.
 */
package com.syreno.nextinit.login;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valrodex.connection.RemoteConnection;
import com.framework.library.model.ConnectionResponse;
import com.syreno.nextinit.connection.BaseConnection;
import com.syreno.nextinit.connection.LoginGetIdentitiesConnection;
import com.syreno.nextinit.connection.NextinitConnectionException;
import com.syreno.nextinit.controller.NextinitController;
import com.syreno.nextinit.helpers.SharedPreferencesManager;
import com.syreno.nextinit.model.NextinitResponseError;
import com.syreno.nextinit.model.Users;

import org.json.JSONObject;

public class NXTSocialLoginController extends NextinitController
{
	public static interface UI
	{
		public void loading();
		public void loginIdentities(Users users);
		public void loginError();
		public void loginNoAccess(String error);
	}

	private UI									ui;
	private LoginGetIdentitiesConnection identitiesConnection;
	

	public NXTSocialLoginController(Activity activity, UI ui)
	{
		super(activity);
		this.ui = ui;
	}
	
	/**
	 * The activity must implement UI, otherwise this cast throws ClassCastException; the Fragment
	 * constructor below has the same requirement.
	 */
	public NXTSocialLoginController( Activity context )
	{
		super( context );
		ui = (UI) context;
	}

	public NXTSocialLoginController( Fragment fragment )
	{
		super( fragment );
		ui = (UI) fragment;
	}

	/**
	 * Hacemos una connexion para obtener las identidades de este usuario
	 */
	public void downloadIdentities()
	{
		// cancelamos la conexion anterior si existe
		if( identitiesConnection != null ) identitiesConnection.cancel();
		// creamos nueva conexion
		identitiesConnection = new LoginGetIdentitiesConnection( getContext(), this );
		// añadimos el cookie temporal a esta conexion
		identitiesConnection.addCookie( "JSESSIONID" , SharedPreferencesManager.getCookieJsessionidTemp() );
		// lanzamos la conexion
		identitiesConnection.request();
	}

	// obtenemos y guardamos el cookie de JSESSIONID y lo retornamos
	private String saveCookie( RemoteConnection connection )
	{
		// Walks headers by index and keeps only the JSESSIONID of the first non-empty Set-Cookie
		// header. If none is found, null is stored as the temporary cookie, replacing any earlier
		// one.
		String id = null;
		// obtenemos el numero de headers
		int size = connection.getConnection().getHeaderFields().size();
		// buscamos el primer cookie del JSESSIONID
		for( int x = 0; x < size; x++ )
		{
			String key = connection.getConnection().getHeaderFieldKey( x );
			String value = connection.getConnection().getHeaderField( x );
			// Entries with an empty key, such as an HTTP status line, are skipped, and the key
			// must match "Set-Cookie" with exact case.
			if( !TextUtils.isEmpty( key ) && key.equals( "Set-Cookie" ) && !TextUtils.isEmpty( value ) )
			{
				// obtenemos el jsessionid
				String cookie = value;
				id = BaseConnection.getCookie( cookie , "JSESSIONID" );
				break;
			}
		}
		// guardamos el cookie temporal
		SharedPreferencesManager.putCookieJSessionIdTemp( id );
		// retornamos el cookie
		return id;
	}

	@Override
	public void onConnectionStart(ConnectionResponse response)
	{
		super.onConnectionStart(response);
		ui.loading();
	}

	@Override
	public void onNextinitConnectionError( final NextinitConnectionException exception)
	{
		// The exception is turned into display text with this controller's context before being
		// shown by the UI.
		String error = NextinitResponseError.errorMessageFromException(getContext(), exception);
		ui.loginNoAccess(error);
	}

	@Override
	public void onConnectionComplete( final ConnectionResponse response )
	{
		try
		{
			// Kept inside the try, so a failure in the base handling or in building Users both end
			// in loginError.
			super.onConnectionComplete(response);
			
			if (response.getData() != null)
			{
				if( response.getData() instanceof JSONObject )
				{
					JSONObject json = (JSONObject) response.getData();
					ui.loginIdentities(new Users(json));
				}
				else
				{
					ui.loginError();
				}
			}
			else ui.loginError();
		}
		catch (Exception e)
		{
			ui.loginError();
		}
	}
}
