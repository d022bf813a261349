// Stand-in for Play Services' Google+ API.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

/**
 * Plus.API is a real Api for the served GoogleApiClient: its client needs no Google+ service; it
 * connects with the device's first Google account (AccountManager type "com.google") and fails
 * with SIGN_IN_REQUIRED when there is none. The Api.zza/zzb/zzc types are the served
 * play-services-base 8.4.0's (obfuscated) client builder, client and client key.
 */
public final class Plus {

	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private static final Api.zzc<PlusClient> CLIENT_KEY = new Api.zzc<PlusClient>();

	public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("Plus.API",
			new Api.zza<PlusClient, Api.ApiOptions.NoOptions>() {
				@Override
				public PlusClient zza(Context context, Looper looper, zzf settings, Api.ApiOptions.NoOptions options,
						GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
					return new PlusClient(context, looper, callbacks);
				}
			}, CLIENT_KEY);

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	private Plus() {
	}

	public static final class AccountApi {
		private AccountApi() {
		}

		/**
		 * The account the client connected with.
		 */
		public static String getAccountName(GoogleApiClient client) {
			return client.zza(CLIENT_KEY).accountName;
		}

		/**
		 * The next connection picks the account again.
		 */
		public static void clearDefaultAccount(GoogleApiClient client) {
			client.zza(CLIENT_KEY).accountName = null;
		}
	}

	/**
	 * Connects in the two steps the served GoogleApiClient drives: first it reports whether it
	 * can connect (an account exists), then it reports being connected; both answers go to the
	 * client's looper, as GoogleApiClient requires.
	 */
	static final class PlusClient implements Api.zzb {
		private final Context context;
		private final Handler handler;
		private final GoogleApiClient.ConnectionCallbacks callbacks;
		volatile String accountName;
		private volatile boolean connected;

		PlusClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
			this.context = context;
			this.handler = new Handler(looper);
			this.callbacks = callbacks;
		}

		@Override
		public void zza(final GoogleApiClient.zza progress) {
			final Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
			if (accountName == null && accounts.length > 0)
				accountName = accounts[0].name;
			final ConnectionResult result = new ConnectionResult(
					accountName != null ? ConnectionResult.SUCCESS : ConnectionResult.SIGN_IN_REQUIRED, null);
			handler.post(new Runnable() {
				@Override
				public void run() {
					progress.zza(result);
				}
			});
		}

		@Override
		public void zza(zzp accountAccessor, Set<Scope> scopes) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					connected = true;
					callbacks.onConnected(null);
				}
			});
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean isConnected() {
			return connected;
		}

		@Override
		public boolean zzmE() {
			return false;
		}

		@Override
		public boolean zznb() {
			return false;
		}

		@Override
		public Intent zznc() {
			return null;
		}

		@Override
		public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
			writer.println(prefix + "PlusClient account=" + accountName + " connected=" + connected);
		}

		@Override
		public IBinder zzoT() {
			return null;
		}
	}
}
