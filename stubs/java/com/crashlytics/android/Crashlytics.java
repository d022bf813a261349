// Stand-in for Crashlytics.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-report kit, with no crash-report service behind it.
 */
public class Crashlytics extends Kit {
}
