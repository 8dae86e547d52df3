/*
 * Event carrying a share type, with optional requester and health strings. AskForPrayerDialog
 * posts it after a successful request, passing the user's name as requester and the checked
 * category title as health.
 */
package com.ixvelix.prayer.events;

import com.ixvelix.prayer.helper.ShareType;

public class ShowPrayDialogEvent {

    private ShareType shareType;
    /**
     * Both strings default to empty, so the one-argument constructor leaves them non-null.
     */
    private String health = "";
    private String requester = "";

    public ShowPrayDialogEvent(ShareType shareType){
        this.shareType = shareType;
    }

    public ShowPrayDialogEvent(ShareType shareType,String requester,String health){
        this.shareType = shareType;
        this.health = health;
        this.requester = requester;
    }

    public ShareType getShareType() {
        return shareType;
    }

    public String getHealth(){
        return health;
    }

    public String getRequester(){
        return requester;
    }

}
