package com.lz.localgamewywlx.view.cardview;

import com.lz.localgamewywlx.R;

public class CardUtil {

    /**
     * The ad-unlock and VIP-unlock cards, which stand after the free cards and carry no number.
     */
    public static boolean isUnlockCard(int resLayout) {

        return resLayout == R.layout.item_adunlock_card || resLayout == R.layout.item_vipunlock_card;
    }
}
