package com.ixvelix.prayer.events;

import com.ixvelix.prayer.helper.ShareType;

/**
 * Event posted on EventBus. The one-argument form leaves requester and health as empty strings,
 * not null.
 */
public class ShowPrayDialogEvent {

    private ShareType prayed;
    private String health = "";
    private String requester = "";

    public ShowPrayDialogEvent(ShareType prayed){
        this.prayed = prayed;
    }

    /**
     * Arguments come in requester-then-health order, the reverse of the fields.
     */
    public ShowPrayDialogEvent(ShareType prayed,String requester,String health){
        this.prayed = prayed;
        this.health = health;
        this.requester = requester;
    }

    public ShareType getPrayed() {
        return prayed;
    }

    public String getHealth(){
        return health;
    }

    public String getRequester(){
        return requester;
    }

}
