/*
 * Carries a CrossPromoTask result to onPostExecute: the parsed items and master badge.
 */
package com.ixvelix.crosspromosdk;

import java.util.ArrayList;

class Response {
    /**
     * Null until setItems runs.
     */
    private ArrayList<CrossPromoItem> items;
    private int masterBadge = 0;

    public Response() {
    }

    public void setItems(ArrayList<CrossPromoItem> items) {
        this.items = items;
    }

    public ArrayList<CrossPromoItem> getItems() {
        return this.items;
    }

    public int getMasterBadge() {
        return this.masterBadge;
    }

    public void setMasterBadge(int badge) {
        this.masterBadge = badge;
    }
}
