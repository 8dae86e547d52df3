/*
 * Lists the analytics events, each paired with the lowercase name that gets sent. For
 * viewrequestPrayer and sendThanks the constant name differs in case from the sent name, so
 * callers must use getName rather than the enum's name() to get the value sent.
 */
package com.ixvelix.prayer.network;

/**
 * Event names sent to the analytics tracker.
 */
public enum TrackerEvents {
    viewprayers("viewprayers"),
    viewrequestPrayer("viewrequestprayer"),
    requestprayer("requestprayer"),
    sendThanks("sendthanks"),
    viewprayerrequest("viewprayerrequest"),
    sendprayer("sendprayer"),
    signintwitter("signintwitter"),
    signinfacebook("signinfacebook"),
    shareprayerrequestfacebook("shareprayerrequestfacebook"),
    shareprayerrequesttwitter("shareprayerrequesttwitter"),
    sharesendprayerfacebook("sharesendprayerfacebook"),
    sharesendprayertwitter("sharesendprayertwitter"),
    autosharesendprayertwitter("autosharesendprayertwitter"),
    autoshareprayerrequesttwitter("autoshareprayerrequesttwitter");

    private String name;
    TrackerEvents(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
