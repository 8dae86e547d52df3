/*
 * Value object for one promoted app parsed from the read response; its package name builds both
 * store links.
 */
package com.ixvelix.crosspromosdk;

import android.net.Uri;

public class CrossPromoItem {
    private String name;
    private String teaser;
    private Uri iconUri;
    private String pkg;
    private int badgeValue = 0;

    public CrossPromoItem(String name, String teaser, Uri iconUrl, String pkg, int badgeValue) {
        this.name = name;
        // An empty teaser is stored as null, so callers need only a null check.
        this.teaser = (teaser != null && teaser.length() > 0) ? teaser : null;
        this.iconUri = iconUrl;
        this.pkg = pkg;
        this.badgeValue = badgeValue;
    }

    public String getName() {
        return name;
    }

    public String getTeaser() {
        return teaser;
    }

    public Uri getIconUri() {
        return iconUri;
    }

    public String getPackage() {
        return pkg;
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    /**
     * launchTargetApp tries this Play Store URI first and falls back to getWebURL when no activity
     * handles it.
     */
    public Uri getMarketURL(){
        return Uri.parse("market://details?id=" + this.getPackage());
    }

    public Uri getWebURL(){
        return Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackage());
    }
}
