package com.syreno.nextinit.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.framework.library.controller.Controller;

/**
 * A link of HTML text that also opens addresses written without a scheme ("www.example.com"),
 * which the plain URLSpan cannot open.
 */
public class NXTURLSpan extends URLSpan {

    public NXTURLSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        Context context = widget.getContext();
        String url = Controller.makeUri(context, new String[]{"http://", "https://"}, getURL());
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
