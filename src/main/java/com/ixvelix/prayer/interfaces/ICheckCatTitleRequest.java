package com.ixvelix.prayer.interfaces;

/**
 * Callback for a category title check, receiving the checked title.
 */
public interface ICheckCatTitleRequest {

    public void onCheckTitle(String title);
}
