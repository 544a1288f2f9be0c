/*
 * Stand-in for the offerwall SDK: initialisation needs an API key; the catalog is
 * PlaytimeCatalogActivity, and it can be opened only once the SDK is initialised.
 */
package io.privonor.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class Playtime {
    private static String apiKey;
    static PlaytimeCatalogListener catalogListener;

    private Playtime() {}

    public static void init(Context context, String key, PlaytimeOptions options, PlaytimeInitialisationListener listener) {
        if (key == null || key.isEmpty()) {
            apiKey = null;
            listener.onInitialisationError(new PlaytimeException("No API key"));
            return;
        }
        apiKey = key;
        Log.i("Playtime", "init userId=" + options.userId);
        listener.onInitialisationFinished();
    }

    public static void setCatalogListener(PlaytimeCatalogListener listener) {
        catalogListener = listener;
    }

    public static Intent getCatalogIntent(Context context, PlaytimeParams params) throws PlaytimeException {
        if (apiKey == null) {
            throw new PlaytimeException("Playtime is not initialised");
        }
        return new Intent(context, PlaytimeCatalogActivity.class);
    }
}
