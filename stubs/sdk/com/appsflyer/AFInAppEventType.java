/*
 * Stand-in for the AppsFlyer SDK's event names.
 */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String LOGIN = "af_login";
    public static final String PURCHASE = "af_purchase";
}
