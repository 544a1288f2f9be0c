/*
 * Stand-in for the offerwall SDK's catalog screen: tells the catalog listener when it opens and
 * closes.
 */
package io.privonor.sdk;

import android.app.Activity;
import android.os.Bundle;

public final class PlaytimeCatalogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Playtime.catalogListener != null) {
            Playtime.catalogListener.onCatalogOpened(String.valueOf(getTaskId()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Playtime.catalogListener != null) {
            Playtime.catalogListener.onCatalogClosed(String.valueOf(getTaskId()));
        }
    }
}
