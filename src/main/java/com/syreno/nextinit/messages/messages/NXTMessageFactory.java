package com.syreno.nextinit.messages.messages;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.framework.library.json.JSONParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;

/**
 * Factory that deices depending on the scenario which kind of message will be generated
 *
 */

public class NXTMessageFactory {

    public static NXTMessageFromNotification NXTMessageFromNotification(Bundle b) {
        return NXTMessageFromNotification.NXTMessageFromNotification(b);
    }

    private static List<? extends NXTMessage> NXTMessagesVersionChanges(@NonNull Context context) {
        List<? extends NXTMessage> changes = null;
        try {
            // Reads the bundled asset "changes.json" as an array of version-change messages.
            InputStream is = context.getAssets().open("changes.json");
            Reader reader = new InputStreamReader(is);
            GsonBuilder builder = JSONParser.defaultGsonBuilder();
            Gson gson2 = builder.create();
            NXTMessageVersionChanges[] responses = gson2.fromJson(reader, NXTMessageVersionChanges[].class);

            // Gson returns null for an empty file, and asList then throws, which the catch turns
            // into a null result.
            changes = Arrays.asList(responses);
        } catch (Exception e) {
            // Any failure, such as a missing asset or malformed JSON, is only printed and the
            // method returns null.
            e.printStackTrace();
        }
        return changes;
    }


    /**
     * Retrieves initial messages. Generates an initial message list available in the scenario
     *
     * @param context context to retrieve resources from
     * @return list of message to be shown
     */
    public static List<? extends NXTMessage> getInitialMessages(@NonNull Context context) {
        // May be null; callers must check before use, as checkNewMessages does.
        List<? extends NXTMessage> messages = null;
        // Load messages from file
        messages = NXTMessagesVersionChanges(context);

        return messages;
    }
}
