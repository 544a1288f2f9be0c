/*
 * Stand-in for the offerwall SDK's catalog listener.
 */
package io.privonor.sdk;

public interface PlaytimeCatalogListener {
    void onCatalogClosed(String catalogId);

    void onCatalogOpened(String catalogId);
}
