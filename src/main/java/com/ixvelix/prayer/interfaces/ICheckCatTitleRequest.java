package com.ixvelix.prayer.interfaces;

/**
 * Callback for a category title check, receiving addInfo.
 */
public interface ICheckCatTitleRequest {

    public void onCheckTitle(String addInfo);
}
