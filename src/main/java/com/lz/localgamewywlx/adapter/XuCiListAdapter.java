/*
 * Binds each word entry to a list row and opens the word's detail screen when the row is tapped.
 * The word, part of speech and meaning are URL-decoded and shown, and each row gets one of three
 * backgrounds by position. Locktype, VIP status and a saved per-word unlock flag decide whether
 * the row shows a lock icon or a go icon. Tapping an unlocked row opens the detail screen straight
 * away. Tapping a locked row shows a float in the activity's float frame, which either plays a
 * reward ad that unlocks the word or starts a VIP purchase. Both paths end by registering a
 * runnable on the activity that closes the float and opens the detail screen.
 */
package com.lz.localgamewywlx.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.activity.WordDetailActivity;
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.bean.XuCiShiCiListBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.ClickUtil;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.UserAccountUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.List;

/**
 * 虚词列表 adapter
 */

public class XuCiListAdapter extends CommonAdapter<XuCiShiCiListBean.ItemsBean> {

    /**
     * Kept as an IndexActivity, not the base class's Context, because the float frame, the
     * after-VIP-purchase hook and the ad player all need the activity.
     */
    private IndexActivity mActivity;

    public XuCiListAdapter(IndexActivity activity, int layoutId, List<XuCiShiCiListBean.ItemsBean> datas) {
        super(activity, layoutId, datas);
        mActivity = activity;
    }

    @Override
    protected void convert(final ViewHolder holder, XuCiShiCiListBean.ItemsBean bean, int position) {
        final TextView tvWord = holder.getView(R.id.tv_word);
        String word = bean.getWord();
        // A null or empty word becomes "". The decoded word is used for the text, the unlock key
        // and the detail-screen extra. For example, "a%20b" or "a+b" decodes to "a b".
        final String finalWord = TextUtils.isEmpty(word) ? "" : URLDecoder.decode(word);
        tvWord.setText(finalWord);
        // Backgrounds repeat every five rows: remainders 0, 1 and 3 get blue, 2 gets orange and 4
        // gets green. For example, position 7 gives 2, so that row is orange.
        int mod = position % 5;
        if (mod == 0 || mod == 1 || mod == 3) {//蓝色

            tvWord.setBackgroundResource(R.mipmap.zczt_bl);
        } else if (mod == 2) {// 橙色
            tvWord.setBackgroundResource(R.mipmap.zczt_or);
        } else if (mod == 4) {//绿色
            tvWord.setBackgroundResource(R.mipmap.zczt_gr);
        }

        final TextView tvCixing = holder.getView(R.id.tv_cixing);
        String cixing = bean.getCixing();
        tvCixing.setText(TextUtils.isEmpty(cixing) ? "" : URLDecoder.decode(cixing));

        final TextView tvShiyi = holder.getView(R.id.tv_shiyi);
        String shiyi = bean.getShiyi();
        tvShiyi.setText(TextUtils.isEmpty(shiyi) ? "" : URLDecoder.decode(shiyi));

        final ImageView ivLockIcon = holder.getView(R.id.iv_lock_icon);
        final ImageView ivGoIcon = holder.getView(R.id.iv_go_icon);
        final String locktype = bean.getLocktype();
        // Key for the saved unlock flag and, with the "jiesuo_" prefix, the ad report tag. Two
        // entries with the same word share one key and so share one unlock.
        final String scene = "xuci_item_" + finalWord;
        // Locktype "1" is open to VIP users or after that word's flag has been saved by a watched
        // ad. Locktype "2" is open only to VIP users. Any other value, null included, is always
        // open.
        boolean isUnlock = false;
        if ("1".equals(locktype)) {
            if (UserAccountUtil.canUseVip(mContext)) {
                isUnlock = true;
            } else {
                isUnlock = SharedPreferencesUtil.getInstance(mContext).getUnLock(scene);
            }
        } else if ("2".equals(locktype)) {
            isUnlock = UserAccountUtil.canUseVip(mContext);
        } else {
            isUnlock = true;
        }
        // Rows are recycled, so both icons are set on every bind. Otherwise a reused row could
        // keep the last item's lock state.
        if (isUnlock) {
            ivLockIcon.setVisibility(View.GONE);
            ivGoIcon.setVisibility(View.VISIBLE);
        } else {
            ivLockIcon.setVisibility(View.VISIBLE);
            ivGoIcon.setVisibility(View.GONE);
            // Only locktypes "1" and "2" can reach this branch; each gets its own lock image.
            if ("1".equals(locktype)) {
                ivLockIcon.setImageResource(R.mipmap.index_s);
            } else if ("2".equals(locktype)) {
                ivLockIcon.setImageResource(R.mipmap.bm_icon_viplock);
            }
        }

        final LinearLayout llItem = holder.getView(R.id.ll_item);

        // Shared by a direct tap, a successful ad and the after-purchase hook, so every path opens
        // the same detail screen with the word and mtype "xc".
        final Runnable intoRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, WordDetailActivity.class);
                intent.putExtra("word", finalWord);
                intent.putExtra("mtype", "xc");
                mContext.startActivity(intent);
            }
        };
        llItem.setOnClickListener(new CustClickListener() {


            // Each bind creates a new listener, so this guard covers one row's listener only. It
            // blocks a second ad from starting while one is pending and is cleared when the ad
            // fails or succeeds.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View view) {
                // Lock state is read from the icon, not worked out again. A row the ad just
                // unlocked therefore opens directly on the next tap without a rebind.
                if (ivLockIcon.getVisibility() != View.VISIBLE) {
                    intoRunnable.run();
                } else {
                    if ("2".equals(locktype)) {
                        FloatShowUtil.showVipUnlockFloat(mActivity, mActivity.getmFrameFloat(), new IOnBtnClick() {
                            @Override
                            public void onClick(Object... obj) {
                                // The activity keeps this runnable for when a VIP purchase
                                // finishes. It hides and empties the float frame, then opens the
                                // detail screen. The purchase itself is started by the "czVip"
                                // click below.
                                mActivity.setmRunnableAfterBuyVip(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.getmFrameFloat().setVisibility(View.GONE);
                                        mActivity.getmFrameFloat().removeAllViews();
                                        //解锁该项
                                        intoRunnable.run();
                                    }
                                });
                                ClickBean clickBean = new ClickBean();
                                clickBean.setMethod("czVip");
                                ClickUtil.click(mActivity, clickBean);
                            }
                        });
                    } else {
                        FloatShowUtil.showUnLockFloat(mActivity, mActivity.getmFrameFloat(), new IOnBtnClick() {
                            @Override
                            public void onClick(Object... obj) {
                                if (obj != null && obj.length > 0) {
                                    // obj[0] must be an Integer, or the cast throws. 0 plays an
                                    // ad, 1 buys VIP, and other values do nothing.
                                    int type = (int) obj[0];
                                    switch (type) {
                                        case 0://加载广告播放

                                            // Taps on the ad option do nothing while an ad for
                                            // this row is still pending.
                                            if (isShowAd) {
                                                return;
                                            }
                                            isShowAd = true;
                                            AdPlayUtil.getInstance(mActivity).playJlAd(mActivity, new AdPlayUtil.AdPlayStatus() {
                                                @Override
                                                public void playShow(AdShowBean adShowBean) {


                                                }

                                                @Override
                                                public void playFailed(AdErrorBean errorBean) {
                                                    isShowAd = false;
                                                    // A failed ad re-arms the guard. A toast is shown
                                                    // only when the error is non-null and its code is
                                                    // not -1.
                                                    if (errorBean != null && errorBean.getErrorCode() != -1) {
                                                        ToastUtils.showShortToast("广告加载失败");
                                                    }
                                                }

                                                @Override
                                                public void playSuccess(AdSuccessBean successBean) {
                                                    // On success the float is closed and the word's
                                                    // unlock is saved so later binds show it open. The
                                                    // icons are flipped so the next tap opens directly,
                                                    // the detail screen opens, the guard resets and the
                                                    // ad is reported if details came back.
                                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                                    mActivity.getmFrameFloat().removeAllViews();
                                                    SharedPreferencesUtil.getInstance(mContext).setUnLock(scene, true);
                                                    //解锁体力
                                                    TiLiUtil.clearTili(mContext, "tl_xc_zt");
                                                    ivLockIcon.setVisibility(View.GONE);
                                                    ivGoIcon.setVisibility(View.VISIBLE);
                                                    intoRunnable.run();
                                                    isShowAd = false;
                                                    if (successBean != null) {
                                                        String codeid = successBean.getCodeid();
                                                        String type = successBean.getType();
                                                        int clickCnt = successBean.getClickCnt();
                                                        GameActionUpLoadUtil.submitAdAction(mActivity, "jiesuo_" + scene, type, codeid, clickCnt);
                                                    }
                                                }
                                            });

                                            break;
                                        // Same purchase path as locktype "2": register the
                                        // after-purchase runnable, then send the "czVip" click.
                                        case 1://购买

                                            //解锁该项
                                            mActivity.setmRunnableAfterBuyVip(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                                    mActivity.getmFrameFloat().removeAllViews();
                                                    intoRunnable.run();
                                                }
                                            });
                                            ClickBean clickBean = new ClickBean();
                                            clickBean.setMethod("czVip");
                                            ClickUtil.click(mActivity, clickBean);
                                            break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }
}
