/*
 * Formats localized share texts from string resources, inserting the single argument each caller
 * passes in (the health text or requester).
 */
package com.ixvelix.prayer.presentation;

import android.content.Context;

import com.ixvelix.prayer.R;

public class SharePresentation {
    public static String getNewPrayedMessage(Context context, String health) {
        return context.getString(R.string.share_text_new_pray, health);
    }

    public static String getAfterPrayedMessage(Context context, String requester) {
        return context.getString(R.string.share_text_after_pray, requester);
    }
}
