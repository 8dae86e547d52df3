package com.ixvelix.crosspromosdk;

import java.util.ArrayList;

/**
 * Told of each cross-promo result: the promoted items and the master badge.
 */
public interface IOnCrossPromoStateChangeListener {

    void onChange(ArrayList<CrossPromoItem> items, int masterBadge);
}
