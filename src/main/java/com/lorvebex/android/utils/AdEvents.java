/*
 * Defines the event-name strings logged when an ad is clicked or closed.
 */
package com.lorvebex.android.utils;

public abstract class AdEvents {
    public static String CLICK_EVENT = "ad_click";
    public static String CLOSED_EVENT = "ad_closed";
}
