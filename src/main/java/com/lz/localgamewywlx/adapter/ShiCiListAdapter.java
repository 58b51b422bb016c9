/*
 * Binds rows of up to four poem words into a grid and decides, per word, whether it is open or
 * locked behind an ad or VIP membership. convert hands each cell its item, or null, and setData
 * draws the word, the lock icons and the dimmed overlay. setData also wires a click that either
 * opens the word's detail screen or shows the activity's floating unlock panel. After a successful
 * reward ad, the unlock is saved per word in shared preferences so later binds show the word as
 * open. After a VIP purchase, the detail screen is opened through a runnable left on
 * IndexActivity.
 */
package com.lz.localgamewywlx.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.UserAccountUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ShiCiListAdapter extends CommonAdapter<XuCiShiCiListBean> {
    /**
     * Held as IndexActivity, not as a plain Context, because the click paths need its floating
     * panel (getmFrameFloat) and its after-VIP runnable; mContext from CommonAdapter is used for
     * preferences and for starting activities.
     */
    private IndexActivity mActivity;

    public ShiCiListAdapter(IndexActivity activity, int layoutId, List<XuCiShiCiListBean> datas) {
        super(activity, layoutId, datas);
        this.mActivity = activity;
    }

    @Override
    protected void convert(ViewHolder viewHolder, XuCiShiCiListBean item, int position) {
        // A row with no item list shows four empty cells, so a recycled row keeps no other row's
        // words.
        List<XuCiShiCiListBean.ItemsBean> rowItems = item.getRowItems();
        if (rowItems == null) {
            rowItems = new ArrayList<>();
        }
        TextView tvWord1 = viewHolder.getView(R.id.tv_word1);
        View viewFuCeng1 = viewHolder.getView(R.id.view_fuceng1);
        ImageView ivLockIconVip1 = viewHolder.getView(R.id.iv_lock_icon_vip1);
        ImageView ivLockIconAd1 = viewHolder.getView(R.id.iv_lock_icon_ad1);
        FrameLayout flItem1 = viewHolder.getView(R.id.fl_item1);
        // Cell n shows item n of the row, so items past the fourth are never shown, and a short
        // row passes null for its remaining cells.
        setData(flItem1, tvWord1, viewFuCeng1, ivLockIconVip1, ivLockIconAd1, rowItems.size() > 0 ? rowItems.get(0) : null);

        TextView tvWord2 = viewHolder.getView(R.id.tv_word2);
        View viewFuCeng2 = viewHolder.getView(R.id.view_fuceng2);
        ImageView ivLockIconVip2 = viewHolder.getView(R.id.iv_lock_icon_vip2);
        ImageView ivLockIconAd2 = viewHolder.getView(R.id.iv_lock_icon_ad2);
        FrameLayout flItem2 = viewHolder.getView(R.id.fl_item2);
        setData(flItem2, tvWord2, viewFuCeng2, ivLockIconVip2, ivLockIconAd2, rowItems.size() > 1 ? rowItems.get(1) : null);

        TextView tvWord3 = viewHolder.getView(R.id.tv_word3);
        View viewFuCeng3 = viewHolder.getView(R.id.view_fuceng3);
        ImageView ivLockIconVip3 = viewHolder.getView(R.id.iv_lock_icon_vip3);
        ImageView ivLockIconAd3 = viewHolder.getView(R.id.iv_lock_icon_ad3);
        FrameLayout flItem3 = viewHolder.getView(R.id.fl_item3);
        setData(flItem3, tvWord3, viewFuCeng3, ivLockIconVip3, ivLockIconAd3, rowItems.size() > 2 ? rowItems.get(2) : null);

        TextView tvWord4 = viewHolder.getView(R.id.tv_word4);
        View viewFuCeng4 = viewHolder.getView(R.id.view_fuceng4);
        ImageView ivLockIconVip4 = viewHolder.getView(R.id.iv_lock_icon_vip4);
        ImageView ivLockIconAd4 = viewHolder.getView(R.id.iv_lock_icon_ad4);
        FrameLayout flItem4 = viewHolder.getView(R.id.fl_item4);
        setData(flItem4, tvWord4, viewFuCeng4, ivLockIconVip4, ivLockIconAd4, rowItems.size() > 3 ? rowItems.get(3) : null);

    }

    /**
     * 设置数据
     */
    private void setData(FrameLayout layout, TextView tvWord, View viewFuCeng, ImageView ivLockIconVip, ImageView ivLockIconAd, XuCiShiCiListBean.ItemsBean itemsBean) {
        // An empty cell is made INVISIBLE rather than GONE so it still takes its space and the
        // filled cells keep their columns; its listener is removed so a recycled cell cannot open
        // the word it showed before.
        if (itemsBean == null) {
            layout.setOnClickListener(null);
            layout.setClickable(false);
            layout.setVisibility(View.INVISIBLE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        String word = itemsBean.getWord();
        // Words arrive URL-encoded, so "+" becomes a space and %-escapes become characters; null
        // or empty gives "".
        word = TextUtils.isEmpty(word) ? "" : URLDecoder.decode(word);
        tvWord.setText(word);
        String locktype = itemsBean.getLocktype();
        // Starts open, so any locktype other than "1" or "2", null included, leaves the word
        // unlocked.
        boolean unLock = true;
        // Per-word key built from the decoded word: "春" gives "shici_item_春". It names the saved
        // ad unlock flag and, with "jiesuo_" in front, the ad report.
        final String scene = "shici_item_" + word;
        //判断锁的规则
        if ("1".equals(locktype)) {
            //免费看广告
            if (!UserAccountUtil.canUseVip(mContext)) {
                // Without usable VIP, a type 1 word is open only if an ad was already watched for
                // this scene.
                unLock = SharedPreferencesUtil.getInstance(mContext).getUnLock(scene);
            }
        } else if ("2".equals(locktype)) {
            if (!UserAccountUtil.canUseVip(mContext)) {
                // Type 2 words open only for users who can use VIP.
                unLock = false;
            }
        }

        if (unLock) {
            ivLockIconVip.setVisibility(View.GONE);
            ivLockIconAd.setVisibility(View.GONE);
            tvWord.setAlpha(1.0f);
            viewFuCeng.setVisibility(View.GONE);
        } else {
            // Only types 1 and 2 can reach this branch, so exactly one lock icon shows, over the
            // overlay and the word at 30% opacity.
            viewFuCeng.setVisibility(View.VISIBLE);
            tvWord.setAlpha(0.3f);
            if ("1".equals(locktype)) {
                ivLockIconVip.setVisibility(View.GONE);
                ivLockIconAd.setVisibility(View.VISIBLE);
            } else if ("2".equals(locktype)) {
                ivLockIconVip.setVisibility(View.VISIBLE);
                ivLockIconAd.setVisibility(View.GONE);
            }
        }

        final String finalWord = word;
        // Every route into a word ends here: it opens the detail screen for the decoded word with
        // mtype "sc".
        Runnable intoRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext, WordDetailActivity.class);
                intent.putExtra("word", finalWord);
                intent.putExtra("mtype", "sc");
                mContext.startActivity(intent);
            }
        };
        layout.setOnClickListener(new CustClickListener() {
            // Belongs to this one listener, so it stops this cell from starting a second ad while
            // one is pending; success and failure both clear it.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View view) {
                // Locked state is read from the icons at click time, not from unLock, so after an
                // ad success hides them in place, the next tap opens the word without a rebind.
                if (ivLockIconVip.getVisibility() == View.VISIBLE || ivLockIconAd.getVisibility() == View.VISIBLE) {
                    //未解锁状态
                    if ("2".equals(locktype)) {
                        FloatShowUtil.showVipUnlockFloat(mActivity, mActivity.getmFrameFloat(), new IOnBtnClick() {
                            @Override
                            public void onClick(Object... obj) {
                                // The runnable is left on the activity before the "czVip" click is
                                // dispatched; when run it closes the float and opens the word.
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
                            }
                        });

                    } else {
                        // The panel passes the choice as an Integer in obj[0]: 0 plays a reward
                        // ad, 1 takes the same VIP path as type 2, and any other value or an empty
                        // obj does nothing.
                        FloatShowUtil.showUnLockFloat(mActivity, mActivity.getmFrameFloat(), new IOnBtnClick() {
                            @Override
                            public void onClick(Object... obj) {
                                if (obj != null && obj.length > 0) {
                                    int type = (int) obj[0];
                                    if (type == 0) {
                                        if (isShowAd) {
                                            return;
                                        }
                                        isShowAd = true;
                                        /*播放广告*/
                                        AdPlayUtil.getInstance(mActivity).playJlAd(mActivity, new AdPlayUtil.AdPlayStatus() {

                                            @Override
                                            public void playSuccess(AdSuccessBean adSuccessBean) {
                                                mActivity.getmFrameFloat().setVisibility(View.GONE);
                                                mActivity.getmFrameFloat().removeAllViews();
                                                //用于图标解锁显示
                                                SharedPreferencesUtil.getInstance(mContext).setUnLock(scene, true);
                                                ivLockIconVip.setVisibility(View.GONE);
                                                ivLockIconAd.setVisibility(View.GONE);
                                                tvWord.setAlpha(1.0f);
                                                viewFuCeng.setVisibility(View.GONE);
                                                intoRunnable.run();
                                                isShowAd = false;
                                                if (adSuccessBean != null) {
                                                    //数据上报
                                                    String codeid = adSuccessBean.getCodeid();
                                                    String type = adSuccessBean.getType();
                                                    int clickCnt = adSuccessBean.getClickCnt();
                                                    // Only sent when the ad returns a success bean; the
                                                    // action name is "jiesuo_" plus the scene key.
                                                    GameActionUpLoadUtil.submitAdAction(mActivity, "jiesuo_" + scene, type, codeid, clickCnt);
                                                }
                                            }

                                            @Override
                                            public void playFailed(AdErrorBean adErrorBean) {
                                                isShowAd = false;
                                                // A null error bean or error code -1 shows no toast;
                                                // any other failure does.
                                                if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                                                    ToastUtils.showShortToast("广告加载失败");
                                                }
                                            }

                                            @Override
                                            public void playShow(AdShowBean adShowBean) {

                                            }
                                        });
                                    } else if (type == 1) {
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
                                    }
                                }
                            }
                        });

                    }
                    return;
                } else {
                    //已解锁状态
                    intoRunnable.run();
                }
            }
        });
        // Restores clickability in case this cell was last bound as empty, which turned it off.
        layout.setClickable(true);
    }
}
