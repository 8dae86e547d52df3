/*
 * Shows the share dialog after a prayer is created or prayed for. Each entry point picks its
 * message and title resources and funnels into one transaction that keeps a single dialog under a
 * fixed tag.
 */
package com.ixvelix.prayer.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.ixvelix.prayer.R;
import com.ixvelix.prayer.fragment.dialog.ShareDialog;

public class UIUtils {

    private final static String SHARE_DIALOG = "share_dialog";

    public static void showPrayAfterCreateDialog(FragmentActivity parentActivity, String shareMessage) {
        // This passes isNewPrayer as true.
        showDialog(parentActivity, R.string.message_after_new_pray, R.string.title_after_new_pray, shareMessage, true);
    }

    private static void showDialog(FragmentActivity parentActivity, int strResMess, int strResTitle, String shareText,
                                   boolean isNewPrayer) {

        FragmentTransaction ft = parentActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = parentActivity.getSupportFragmentManager().findFragmentByTag(SHARE_DIALOG);
        if (prev != null) {
            // Any dialog already shown under the same tag is removed in the same transaction, so
            // only one share dialog is ever open.
            ft.remove(prev);
        }
        // A back press reverses the whole transaction, removing the new dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        ShareDialog newFragment = ShareDialog.newInstance(strResMess,
                strResTitle, shareText, isNewPrayer);
        // show adds the fragment under SHARE_DIALOG and commits the transaction.
        newFragment.show(ft, SHARE_DIALOG);
    }

    /**
     * shareMessage is passed as the share text with isNewPrayer false. The after-create variant
     * passes true.
     */
    public static void showAfterPrayDialog(FragmentActivity parentActivity, String shareMessage) {
        showDialog(parentActivity, R.string.message_after_prayed, R.string.title_after_prayed, shareMessage, false);
    }
}
