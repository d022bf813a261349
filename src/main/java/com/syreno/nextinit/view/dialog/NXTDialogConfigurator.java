/*
 * Hooks called in order while building a dialog: on the inflated custom view, then on the
 * AlertDialog.Builder, then on the created AlertDialog.
 */
package com.syreno.nextinit.view.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;

public interface NXTDialogConfigurator
{
    void configureDialogFromView(View root);
    void configureDialogBuilder(AlertDialog.Builder builder);
    void configureDialog(AlertDialog diag);
}
