// Stand-in for Fabric.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * There is no Fabric service to start the kits with, so with() only logs which kits the app asked
 * for.
 */
public class Fabric {

	/**
	 * Only logs; the real Fabric starts each kit.
	 */
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits)
			Log.d("Fabric", "stand-in: not starting " + kit.getClass().getSimpleName());
	}
}
