package com.lz.localgamewywlx.view.cardview;

/**
 * A card that CardView shows: the item layout it is drawn with and its card number (none on an
 * unlock card).
 */
public interface CardBean {

    int getResLayout();

    String getCardxh();
}
