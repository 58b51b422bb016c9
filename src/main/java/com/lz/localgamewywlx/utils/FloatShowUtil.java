/*
 * Fills a screen's overlay FrameLayout with one float at a time. Every show method first empties
 * the frame, inflates a layout, wires its buttons and makes the frame visible; hideFloat hides and
 * empties it. Rewarded-ad buttons go through playAd, which runs the reward step only after the ad
 * succeeds and then reports the ad to the statistics service. Whether a button closes the float
 * itself or leaves that to the caller differs per method, as their docs state.
 */
package com.lz.localgamewywlx.utils;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.SelectCardxhAdapter;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The floats that a screen shows in its overlay frame. Each reports its buttons through
 * IOnBtnClick with the button's Integer; the close button only hides the float.
 */
public class FloatShowUtil {

    /**
     * 0: a rewarded ad refilled the stamina, 1: the VIP purchase was started. Both close the
     * float. With finishOnClose the close button also leaves the screen, which can't go on.
     */
    public static void showNoTiliFloat(final Activity activity, final String tiliScene, final FrameLayout frameFloat,
                                       final boolean finishOnClose, final IOnBtnClick onBtnClick) {

        // showFloat already wires the close button to hideFloat; the buttons below are set on the
        // view it returns.
        View view = showFloat(activity, frameFloat, "体力不足", "今天的体力已用完，看视频可恢复体力，会员不限体力。",
                "看视频恢复体力", "开通会员");

        view.findViewById(R.id.tv_float_btn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The ad action is huifu_ plus the scene, so each stamina scene is reported under
                // its own action.
                playAd(activity, "huifu_" + tiliScene, new Runnable() {

                    @Override
                    public void run() {

                        // Clearing first means the scene's stamina is already refilled by the time
                        // the caller hears 0.
                        TiLiUtil.clearTili(activity, tiliScene);

                        hideFloat(frameFloat);

                        onBtnClick.onClick(0);
                    }
                });
            }
        });

        view.findViewById(R.id.tv_float_btn2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The float closes and the caller is told before the purchase screen is started.
                hideFloat(frameFloat);

                onBtnClick.onClick(1);

                LockUtil.buyVip(activity);
            }
        });

        // Replaces the close listener that showFloat set, so close hides the float and finishes
        // the activity; without the flag close only hides the float.
        if (finishOnClose) {

            view.findViewById(R.id.iv_float_close).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    hideFloat(frameFloat);

                    activity.finish();
                }
            });
        }
    }

    /**
     * 0: watch an ad, 1: buy VIP. The caller does either and closes the float.
     */
    public static void showUnLockFloat(Activity activity, FrameLayout frameFloat, IOnBtnClick onBtnClick) {

        // Neither button closes the float here; both only report their index.
        View view = showFloat(activity, frameFloat, "解锁", "看一段视频即可解锁，会员全部畅享。", "看视频解锁", "开通会员");

        report(view, R.id.tv_float_btn1, onBtnClick, 0);

        report(view, R.id.tv_float_btn2, onBtnClick, 1);
    }

    /**
     * 0: buy VIP; the caller starts the purchase.
     */
    public static void showVipUnlockFloat(Activity activity, FrameLayout frameFloat, IOnBtnClick onBtnClick) {

        // Passing null as the second label hides that button, leaving a single VIP button.
        View view = showFloat(activity, frameFloat, "会员专享", "开通会员即可解锁。", "开通会员", null);

        report(view, R.id.tv_float_btn1, onBtnClick, 0);
    }

    /**
     * 0: buy VIP (the caller starts it), 1: a rewarded ad was watched (the float is closed) and
     * the caller unlocks the next levels.
     */
    public static void showUnLockLevelFloat(final Activity activity, final FrameLayout frameFloat, String tiliScene,
                                            final IOnBtnClick onBtnClick) {

        // The message states how many levels an ad unlocks, using TiLiUtil's default count for the
        // scene.
        View view = showFloat(activity, frameFloat, "解锁关卡",
                "看一段视频可解锁后面的" + TiLiUtil.getDefaultTiliCnt(tiliScene) + "关，会员全部畅玩。",
                "看视频解锁", "开通会员");

        view.findViewById(R.id.tv_float_btn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Every scene reports this ad under the same action, jiesuo_level, unlike the
                // stamina float.
                playAd(activity, "jiesuo_level", new Runnable() {

                    @Override
                    public void run() {

                        hideFloat(frameFloat);

                        onBtnClick.onClick(1);
                    }
                });
            }
        });

        // The indexes are reversed here: the second button, buy VIP, reports 0, while the ad
        // reports 1.
        report(view, R.id.tv_float_btn2, onBtnClick, 0);
    }

    /**
     * Shows the share text; its button closes the float and hands the text to the system share
     * sheet.
     */
    public static void showShareFloat(final Activity activity, final FrameLayout frameFloat, final String shareInfo) {

        View view = showFloat(activity, frameFloat, "分享", shareInfo, "分享给好友", null);

        view.findViewById(R.id.tv_float_btn1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // createChooser shows the system picker every time, even if the user has set a
                // default share app.
                hideFloat(frameFloat);

                Intent intent = new Intent(Intent.ACTION_SEND);

                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, shareInfo);

                activity.startActivity(Intent.createChooser(intent, "分享到"));
            }
        });
    }

    /**
     * The numbers 1 to totalCnt, of cards (isCard) or of levels; those up to unlockCnt can be
     * picked, and currentXh is marked. Reports the picked number, or nothing when closed; the
     * caller closes the float.
     */
    public static void showSelectCardxhFloat(Activity activity, FrameLayout frameFloat, final int unlockCnt, int currentXh,
                                             int totalCnt, boolean isCard, final IOnBtnClick onBtnClick) {

        // This float uses its own layout, so it empties the frame itself instead of going through
        // showFloat, and its close button does not hide the frame.
        frameFloat.removeAllViews();

        View view = LayoutInflater.from(activity).inflate(R.layout.view_select_cardxh_float, frameFloat, false);

        ((TextView) view.findViewById(R.id.tv_float_title)).setText(isCard ? "选择卡片" : "选择关卡");

        // Example: totalCnt 30 gives the numbers 1 to 30, and with unlockCnt 12 only taps on 1 to
        // 12 are reported. A totalCnt of 0 or less gives an empty grid.
        final List<Integer> numbers = new ArrayList<>();

        for (int i = 1; i <= totalCnt; i++) {

            numbers.add(i);
        }

        SelectCardxhAdapter adapter = new SelectCardxhAdapter(activity, R.layout.item_select_cardxh, numbers, unlockCnt, currentXh);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {

                // Taps on locked numbers are ignored without any message.
                if (numbers.get(position) <= unlockCnt) {

                    onBtnClick.onClick(numbers.get(position));
                }
            }

            @Override
            public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);

        // Five numbers per row, so 30 numbers fill six rows.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 5));

        recyclerView.setAdapter(adapter);

        // Scrolls to position currentXh minus one; a currentXh of 0 or below is clamped to the
        // first position.
        recyclerView.scrollToPosition(Math.max(currentXh - 1, 0));

        view.findViewById(R.id.iv_float_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reports with no argument, and the frame stays shown until the caller hides it.
                onBtnClick.onClick();
            }
        });

        frameFloat.addView(view);

        frameFloat.setVisibility(View.VISIBLE);
    }

    private static View showFloat(Activity activity, final FrameLayout frameFloat, String title, String msg,
                                  String btn1, String btn2) {

        frameFloat.removeAllViews();

        View view = LayoutInflater.from(activity).inflate(R.layout.view_float, frameFloat, false);

        ((TextView) view.findViewById(R.id.tv_float_title)).setText(title);

        ((TextView) view.findViewById(R.id.tv_float_msg)).setText(msg);

        ((TextView) view.findViewById(R.id.tv_float_btn1)).setText(btn1);

        TextView textBtn2 = view.findViewById(R.id.tv_float_btn2);

        // A null second label sets that button to GONE, so it takes no space and the first button
        // stands alone.
        if (btn2 == null) {

            textBtn2.setVisibility(View.GONE);
        } else {

            textBtn2.setText(btn2);
        }

        view.findViewById(R.id.iv_float_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideFloat(frameFloat);
            }
        });

        frameFloat.addView(view);

        frameFloat.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Binds a button that only reports its fixed index and leaves the float open.
     */
    private static void report(View view, int id, final IOnBtnClick onBtnClick, final int index) {

        view.findViewById(id).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBtnClick.onClick(index);
            }
        });
    }

    /**
     * Visible within the package; it hides the frame and then drops its children, so the next show
     * starts from an empty frame.
     */
    static void hideFloat(FrameLayout frameFloat) {

        frameFloat.setVisibility(View.GONE);

        frameFloat.removeAllViews();
    }

    /**
     * Plays a rewarded ad; after it the ad is reported under the action and onWatched runs.
     */
    static void playAd(final Activity activity, final String action, final Runnable onWatched) {

        AdPlayUtil.getInstance(activity).playJlAd(activity, new AdPlayUtil.AdPlayStatus() {

            @Override
            public void playShow(AdShowBean adShowBean) {
            }

            @Override
            public void playSuccess(AdSuccessBean adSuccessBean) {

                // The reward step runs before the report is posted, so the reward never waits on
                // the statistics request.
                onWatched.run();

                GameActionUpLoadUtil.submitAdAction(activity, action, adSuccessBean.getType(),
                        adSuccessBean.getCodeid(), adSuccessBean.getClickCnt());
            }

            @Override
            public void playFailed(AdErrorBean adErrorBean) {

                // Error code -1 shows no toast, and every other failure shows the load-failed
                // toast; onWatched never runs on failure.
                if (adErrorBean.getErrorCode() != -1) {

                    ToastUtils.showShortToast(activity, "广告加载失败");
                }
            }
        });
    }
}
