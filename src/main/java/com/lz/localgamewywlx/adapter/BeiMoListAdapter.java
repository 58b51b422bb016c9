/*
 * Binds each list row's URL-decoded title and author, and decides from locktype whether the row is
 * locked. Type "1" rows stay locked for non-VIP users until a per-row unlock flag is stored, type
 * "2" rows are locked for non-VIP users, and any other value is open. The lock icon's visibility
 * is the state the click handler reads: an invisible icon opens BeiMoActivity with the row's aid
 * straight away. A locked type "2" row shows a VIP float, and other locked rows show an unlock
 * float that offers a rewarded ad (type 0) or VIP (type 1). Each path hands the same open-row
 * runnable to the activity or runs it after a successful ad.
 */
package com.lz.localgamewywlx.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.activity.BeiMoActivity;
import com.lz.localgamewywlx.activity.BeiMoListActivity;
import com.lz.localgamewywlx.bean.BeiMoListBean;
import com.lz.localgamewywlx.bean.ClickBean;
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
import java.util.List;

public class BeiMoListAdapter extends CommonAdapter<BeiMoListBean.ItemsBean> {

    /**
     * Kept as BeiMoListActivity, not a plain Context, because the click handler needs its float
     * frame and setmRunnableAfterBuyVip. The same object is also passed to super as the context.
     */
    private BeiMoListActivity mActivity;

    public BeiMoListAdapter(BeiMoListActivity context, int layoutId, List<BeiMoListBean.ItemsBean> datas) {
        super(context, layoutId, datas);
        this.mActivity = context;
    }

    @Override
    protected void convert(ViewHolder holder, BeiMoListBean.ItemsBean beiMoListBean, int position) {
        TextView tvTitle = holder.getView(R.id.tv_title);
        String title = beiMoListBean.getTitle();
        // Single-argument URLDecoder.decode uses the platform default charset. A null or empty
        // title shows as an empty string.
        tvTitle.setText(TextUtils.isEmpty(title)?"" : URLDecoder.decode(title));
         TextView tvAuthor = holder.getView(R.id.tv_author);
         String author = beiMoListBean.getAuthor();
         // The "｜" separator is always prefixed, so a row with no author still shows it.
         tvAuthor.setText("｜"+(TextUtils.isEmpty(author)?"" : URLDecoder.decode(author) ));


        final String locktype = beiMoListBean.getLocktype();

        final String aid = beiMoListBean.getAid();
        // The unlock key is per row; aid "12" gives "mobei_item_12". The same key is read here,
        // written after a successful ad, and reported with an extra prefix.
        final String scene = "mobei_item_"+aid;
        // Starts unlocked, so VIP users and unknown lock types never see a lock.
        boolean isUnLock = true;
        if ("1".equals(locktype)){
            //广告解锁
            if (!UserAccountUtil.canUseVip(mContext)){
                // Ad-locked rows for non-VIP users take their state from the stored flag, so a row
                // unlocked earlier stays open across binds.
                isUnLock = SharedPreferencesUtil.getInstance(mContext).getUnLock(scene);
            }
        }else if ("2".equals(locktype)){
           if (!UserAccountUtil.canUseVip(mContext)){
               isUnLock = false;
           }
        }

        final ImageView ivLockIcon = holder.getView(R.id.iv_lock_icon);
        // Rows are recycled, so both branches must set the icon. INVISIBLE keeps the icon's layout
        // space.
        if (isUnLock){
            ivLockIcon.setImageDrawable(null);
            ivLockIcon.setVisibility(View.INVISIBLE);
        }else {
            ivLockIcon.setVisibility(View.VISIBLE);
            if ("1".equals(locktype)){
                //广告解锁
               ivLockIcon.setImageResource(R.mipmap.public_icon_ad);
            }else  if ("2".equals(locktype)){
                //VIP解锁
                ivLockIcon.setImageResource(R.mipmap.bm_icon_viplock);
            }
        }

final LinearLayout llItem = holder.getView(R.id.ll_item);

           // One runnable serves every way in: direct open, after the VIP runnable fires, and
           // after a successful ad.
           final Runnable intoRunnable = new Runnable() {
               @Override
               public void run() {
                   Intent intent = new Intent(mContext, BeiMoActivity.class);
                   intent.putExtra("aid", aid);
                   mContext.startActivity(intent);
               }
           };

       llItem.setOnClickListener(new CustClickListener() {
           // Stops a second ad from starting while one is playing. Both playSuccess and playFailed
           // reset it. The flag lives on this listener, and a new listener is created on each
           // bind.
           private boolean isShowAd;
           @Override
           protected void onViewClick(View v) {
               // Checks the icon rather than recomputing the lock, so once playSuccess hides the
               // icon, later clicks on this bound row open directly.
               if (ivLockIcon.getVisibility()!= View.VISIBLE){
                   intoRunnable.run();
                   return;
               }

               if ("2".equals(locktype)){
                   // Type "2" offers only VIP. Its button stores the close-and-open runnable on
                   // the activity before sending the "czVip" click.
                   FloatShowUtil.showVipUnlockFloat(mActivity, mActivity.getmFrameFloat(), new IOnBtnClick() {
                       @Override
                       public void onClick(Object... obj) {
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
                           ClickUtil.click(mActivity,clickBean );
                       }
                   });
               }else {
            FloatShowUtil.showUnLockFloat(mActivity, mActivity.getmFrameFloat(), new IOnBtnClick() {
                @Override
                public void onClick(Object... obj) {
                    if (obj != null && obj.length > 0) {
                        // The float reports which button was pressed in obj[0]: 0 plays a rewarded
                        // ad, 1 goes the VIP way.
                        int type = (int) obj[0];
                        if (type == 0) {
                            if (isShowAd){
                                return;
                            }
                            isShowAd = true;
                            AdPlayUtil.getInstance( mActivity).playJlAd(mActivity, new AdPlayUtil.AdPlayStatus() {
                                @Override
                                public void playShow(AdShowBean adShowBean) {

                                }

                                @Override
                                public void playSuccess(AdSuccessBean adSuccessBean) {
                                    mActivity.getmFrameFloat().setVisibility(View.GONE);
                                    mActivity.getmFrameFloat().removeAllViews();
                                    // Persisting the flag under the row's scene key makes the next
                                    // bind of this row read it as unlocked.
                                    SharedPreferencesUtil.getInstance(mContext).setUnLock(scene, true);

                                    ivLockIcon.setImageDrawable(null);
                                    ivLockIcon.setVisibility(View.INVISIBLE);

                                    intoRunnable.run();
                                    isShowAd = false;

                                    // The ad report is sent only when a success bean is supplied;
                                    // the row is unlocked either way.
                                    if (adSuccessBean != null) {
                                        String id = adSuccessBean.getCodeid();
                                        String  adtype = adSuccessBean.getType();
                                        int cnt =  adSuccessBean.getClickCnt();
                                        GameActionUpLoadUtil.submitAdAction( mActivity, "jiesuo_"+scene, adtype, id, cnt);
                                    }
                                }

                                @Override
                                public void playFailed(AdErrorBean adErrorBean) {
                                    isShowAd = false;
                                    // An error code of -1 fails without a toast; any other error,
                                    // or no error code check at all when the bean is null, is
                                    // handled as shown.
                                    if (adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                                        ToastUtils.showShortToast("广告加载失败");
                                    }
                                }
                            });
                        } else if (type == 1) {
                            // Same as the type "2" path: the activity keeps the runnable, and the
                            // click bean is sent via ClickUtil.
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
                            ClickUtil.click(mActivity,clickBean );
                        }

                    }

                }
            });}
           }
       });



    }

}
