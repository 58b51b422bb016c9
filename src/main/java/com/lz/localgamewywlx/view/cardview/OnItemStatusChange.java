package com.lz.localgamewywlx.view.cardview;

import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * What CardView reports. Only the filling of a card must be given.
 */
public abstract class OnItemStatusChange {

    /**
     * Fills the views of the card at position; the holder was made from the card's getResLayout().
     */
    protected abstract void onCardItemConvert(ViewHolder viewHolder, CardBean cardBean, int position);

    /**
     * The card at position is now the one shown. isFirst is true when there is no card to show
     * (position is then 0).
     */
    public void onItemPositionChanged(int position, boolean isFirst) {
    }

    /**
     * The first loaded card is shown and has a number above 1: page is the number just before it.
     */
    public void onLoadLastPage(int page) {
    }

    /**
     * One of the last two loaded cards is shown and the last is no unlock card: page is the number
     * just after it.
     */
    public void onLoadNextPage(int page) {
    }
}
