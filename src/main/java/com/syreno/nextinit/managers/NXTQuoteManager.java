package com.syreno.nextinit.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.syreno.nextinit.R;
import com.syreno.nextinit.model.NXTQuote;
import com.syreno.nextinit.model.NXTQuotesContainer;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;

/**
 * Picks quotes from the ones shipped with the app in res/raw/quotes.json
 * ({"en":[{"quote":..,"author":..}],"es":[..]}), read once and kept.
 */
public class NXTQuoteManager {

    private static NXTQuotesContainer quotes;
    private static final Random random = new Random();

    private NXTQuoteManager() {
    }

    /**
     * Returns null when there are no quotes for the language (any language but "es" gets the
     * English ones) or the file cannot be read.
     */
    public static NXTQuote getRandomQuote(Context context, String lang) {
        NXTQuotesContainer container = getQuotes(context);
        // A null lang is passed as "", which gets the English quotes.
        NXTQuote[] list = container == null ? null : container.getQuotesArrayForLocale(lang == null ? "" : lang);
        // nextInt(length) gives an index from 0 to length - 1, e.g. 0 to 4 for five quotes.
        return (list == null || list.length == 0) ? null : list[random.nextInt(list.length)];
    }

    private static synchronized NXTQuotesContainer getQuotes(Context context) {
        if (quotes == null) {
            try {
                Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.quotes), "UTF-8");
                try {
                    quotes = new Gson().fromJson(reader, NXTQuotesContainer.class);
                } finally {
                    reader.close();
                }
            } catch (Exception e) {
                // A read or parse failure leaves quotes null, so the next call tries the file
                // again.
                e.printStackTrace();
            }
        }
        return quotes;
    }
}
