/*
 * Callback contract that receives an activity result along with an application context and returns
 * a boolean.
 */
package com.syreno.nextinit.view;

import android.content.Context;
import android.content.Intent;

public interface NXTActivityResultListener {

    boolean handleResult(Context applicationContext, int requestCode, int resultCode, Intent data);

}
