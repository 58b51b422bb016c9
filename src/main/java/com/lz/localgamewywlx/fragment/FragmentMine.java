/*
 * A "mine" screen fragment that shows login and VIP state, a lockable entry with a count of
 * records from the local database, and routes taps to login, logout, web pages, feedback and other
 * activities. initView binds the views and gives most of them one shared click listener, which
 * forwards every tap to onPageViewClick for dispatch by view id. Each time the page becomes
 * visible, onPageVisible refreshes the login panel through checkUserInfo, the lock icons through
 * resumeLockStatus, and the count on a worker thread. The stored login flag in
 * SharedPreferencesUtil is shared state: login and logout callbacks set it, and checkUserInfo
 * reads it to pick a panel and decide whether to fire the VIP and profile requests. Login results
 * arrive through a listener installed on IndexActivity before the login is started.
 */
package com.lz.localgamewywlx.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.androidanimations.library.attention.ShakeAnimator;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.activity.AboutUsActivity;
import com.lz.localgamewywlx.activity.AccountActivity;
import com.lz.localgamewywlx.activity.CtbActivity;
import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.activity.WxQrLoginActivity;
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.bean.LockPointBean;
import com.lz.localgamewywlx.bean.UserAccountBean;
import com.lz.localgamewywlx.bean.UserInfoBean;
import com.lz.localgamewywlx.bean.VipInfoBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnSuccess;
import com.lz.localgamewywlx.interfac.IOnWxLoginOrBind;
import com.lz.localgamewywlx.interfac.IUnlockSuccess;
import com.lz.localgamewywlx.utils.ApkFile;
import com.lz.localgamewywlx.utils.AppManager;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.ClickUtil;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.GlideUtils.GlideUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.LockUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.UnicodeUtil;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.localgamewywlx.view.CheckBoxView;
import com.lz.localgamewywlx.view.MyScrollViewWithListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMine extends BaseLazyFragment {

    private ScrollView mScrollView;
    private FrameLayout mFrameTopUserHead;
    private ImageView mImageUserHead;
    private ImageView mImageUserVipIcon;
    private LinearLayout mLinearTopNotLoginInfo;
    private LinearLayout mLinearTopHasLoginInfo;
    private TextView mTextNickName;
    private TextView mTextVipKt;
    private TextView mTextVipDate;
    private LinearLayout mLinearBottomYinSiArea;
    private CheckBoxView mImageCheckBox;
    private LinearLayout btn_login;
    private LinearLayout btn_login_qr;
    private TextView btn_logout;
    /**
     * Set while a logout request is in flight so repeated taps send one request only; both
     * callbacks in logout clear it again.
     */
    private boolean mBooleanIsLogout;

    /**
     * The lock icon and the go icon are shown one at a time; resumeLockStatus keeps exactly one of
     * them visible.
     */
    private ImageView mImageCtbLockIcon;
    private ImageView mImageCtbGoIcon;
    private TextView mTextTotalErrorCnt;

    /**
     * Refreshes everything that can change while the page is away (login state, unlock state,
     * stored count), rather than setting it once in initView.
     */
    @Override
    protected void onPageVisible() {
        if (mActivity.isCanVercheck()) {
            mActivity.versionCheck();
        }

        // Passing false keeps the agreement checkbox as the user left it when still logged out, so
        // a tick survives a revisit.
        checkUserInfo(false);

        resumeLockStatus();

        // The database query runs off the main thread and the result is posted back with
        // runOnUiThread, because views may only be touched on the UI thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final int cnt = DbService.getInstance(mActivity).queryAllCtbCnt();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Appending "" turns the int into text; setText(int) would treat the
                        // number as a string resource id instead.
                        mTextTotalErrorCnt.setText(cnt + "");
                    }
                });
            }
        });
    }

    /**
     * Reads the unlock state for key "ctb" and shows the go icon when unlocked, otherwise the lock
     * icon. Also called right after an unlock so the icons update without waiting for the next
     * visit.
     */
    private void resumeLockStatus() {
        LockPointBean ctb = LockUtil.checkUnLockStatus("ctb");
        if (ctb.isUnlock()) {
            mImageCtbLockIcon.setVisibility(View.GONE);
            mImageCtbGoIcon.setVisibility(View.VISIBLE);
        } else {
            mImageCtbLockIcon.setVisibility(View.VISIBLE);
            mImageCtbGoIcon.setVisibility(View.GONE);

            // Lock type "2" picks one image and any other value picks the other; with the constant
            // on the left, a null lock type falls to the else branch instead of throwing.
            if ("2".equals(ctb.getLocktype())) {
                mImageCtbLockIcon.setImageResource(R.mipmap.zczt_vs);
            } else {
                mImageCtbLockIcon.setImageResource(R.mipmap.index_s);
            }
        }
    }

    @Override
    protected int onLayoutRes() {
        return R.layout.fragment_mine;
    }

    /**
     * Binds views once per layout; every clickable view gets the same mClickListener, and
     * onPageViewClick tells them apart by id.
     */
    @Override
    protected void initView(View view) {
        mScrollView = view.findViewById(R.id.scrollview);
        mFrameTopUserHead = view.findViewById(R.id.fl_user_head);
        mImageUserHead = view.findViewById(R.id.iv_user_head);
        mImageUserVipIcon = view.findViewById(R.id.iv_vip_icon);
        mLinearTopNotLoginInfo = view.findViewById(R.id.ll_top_not_login_info);

        mLinearTopHasLoginInfo = view.findViewById(R.id.ll_top_has_login_info);
        mLinearTopHasLoginInfo.setOnClickListener(mClickListener);

        mTextNickName = view.findViewById(R.id.tv_top_nick_name);
        mTextVipKt = view.findViewById(R.id.tv_vip_status);
        mTextVipDate = view.findViewById(R.id.tv_vip_info);
        mLinearBottomYinSiArea = view.findViewById(R.id.ll_yinsi_area);
        mImageCheckBox = view.findViewById(R.id.cb_xieyi);

        btn_login = view.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(mClickListener);

        btn_login_qr = view.findViewById(R.id.btn_login_qr);
        btn_login_qr.setOnClickListener(mClickListener);

        btn_logout = view.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(mClickListener);

        view.findViewById(R.id.fl_vip_info).setOnClickListener(mClickListener);

        mImageCtbLockIcon = view.findViewById(R.id.iv_lock_ctb);
        mImageCtbGoIcon = view.findViewById(R.id.iv_go_ctb);
        mTextTotalErrorCnt = view.findViewById(R.id.tv_total_error_cnt);
        view.findViewById(R.id.fl_ctb).setOnClickListener(mClickListener);

        view.findViewById(R.id.iv_share).setOnClickListener(mClickListener);

        LinearLayout mLinearYonghuxieyiImage = view.findViewById(R.id.ll_yonghuxieyi);
        LinearLayout mLinearYinsizhengceImage = view.findViewById(R.id.ll_yinsizhengce);
        TextView mTextYonghuxieyi = view.findViewById(R.id.tv_yonghuxieyi);
        TextView mTextYinsizhengce = view.findViewById(R.id.tv_yinsizhengce);

        // Both the row and its text are registered, and onPageViewClick matches either id, so a
        // tap on either opens the same page.
        mLinearYonghuxieyiImage.setOnClickListener(mClickListener);
        mLinearYinsizhengceImage.setOnClickListener(mClickListener);

        mTextYonghuxieyi.setOnClickListener(mClickListener);
        mTextYinsizhengce.setOnClickListener(mClickListener);

        view.findViewById(R.id.ll_fkyj).setOnClickListener(mClickListener);

        view.findViewById(R.id.ll_gywm).setOnClickListener(mClickListener);

        view.findViewById(R.id.ll_kefu).setOnClickListener(mClickListener);

        // Same id as mScrollView, so both refer to one view; this lookup uses the subclass type
        // only to set up over-scroll.
        MyScrollViewWithListener scrollView = view.findViewById(R.id.scrollview);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
    }

    /**
     * Switches between the logged-in and logged-out panels based on the stored login flag.
     * isClickLogout only matters when logged out, where true clears the agreement tick; the
     * logged-in branch always unticks it.
     */
    private void checkUserInfo(boolean isClickLogout) {
        if (SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()) {
            // 已登录
            mLinearTopNotLoginInfo.setVisibility(View.GONE);
            mLinearTopHasLoginInfo.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.GONE);
            btn_login_qr.setVisibility(View.GONE);
            btn_logout.setVisibility(View.VISIBLE);
            mLinearBottomYinSiArea.setVisibility(View.GONE);
            mImageCheckBox.setChecked(false);
            // The two requests are asynchronous and independent; their callbacks fill the VIP
            // views and the profile views in whatever order the responses arrive.
            getUserVipData();
            getUserData();
        } else {
            // 未登录
            mImageUserHead.setImageResource(R.mipmap.mrtx);
            mImageUserVipIcon.setImageResource(R.mipmap.v1);
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the head area
            // does not shift between states.
            mImageUserVipIcon.setVisibility(View.INVISIBLE);
            mTextNickName.setText("");

            mLinearTopHasLoginInfo.setVisibility(View.GONE);
            mLinearTopNotLoginInfo.setVisibility(View.VISIBLE);

            mTextVipDate.setTextColor(Color.parseColor("#767fa5"));
            mTextVipDate.setText("加入会员" + " ｜ " + "尊享所有权益");
            mTextVipKt.setText("开通");

            // True on logout and after a login result; an explicit logout therefore forces the
            // user to tick the agreement again before the next login.
            if (isClickLogout) {
                mImageCheckBox.setChecked(false);
            }

            mLinearBottomYinSiArea.setVisibility(View.VISIBLE);
            btn_login.setVisibility(View.VISIBLE);
            btn_login_qr.setVisibility(View.VISIBLE);
            btn_logout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts action getUserVipInfo and parses the reply into VipInfoBean. An empty reply is
     * ignored, status 0 updates the VIP views and the stored VIP flag, and any other status goes
     * to RequestFailStausUtil. A network failure does nothing, so the views keep their previous
     * text.
     */
    private void getUserVipData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserVipInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.service.example//miniapp/com/vip/vip.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                VipInfoBean vipInfoBean = mGson.fromJson(result, VipInfoBean.class);
                if (vipInfoBean.getStatus() == 0) {
                    String isvip = vipInfoBean.getIsvip();

                    // Only the exact string "1" counts as VIP; any other value, including null,
                    // stores false.
                    SharedPreferencesUtil.getInstance(mActivity).setIsVip("1".equals(isvip));

                    if ("1".equals(isvip)) {
                        // vip

                        mImageUserVipIcon.setImageResource(R.mipmap.v2);
                        mImageUserVipIcon.setVisibility(View.VISIBLE);
                        String expire_date = vipInfoBean.getExpire_date();
                        mTextVipDate.setTextColor(Color.parseColor("#fbdfbc"));
                        // The expiry date is shown as the server sent it, with no parsing or
                        // formatting.
                        mTextVipDate.setText("到期: " + expire_date);
                        mTextVipKt.setText("查看");

                    } else {
                        // no vip
                        mImageUserVipIcon.setImageResource(R.mipmap.v1);
                        mImageUserVipIcon.setVisibility(View.VISIBLE);
                        mTextVipDate.setTextColor(Color.parseColor("#767fa5"));
                        mTextVipDate.setText("加入会员" + " ｜ " + "尊享所有权益");
                        mTextVipKt.setText("开通");
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Posts action getUserInfo and, on status 0, loads the avatar as a circle and sets the
     * nickname. Empty fields are skipped, so the views keep what they showed before, such as the
     * default avatar set in the logged-out branch.
     */
    public void getUserData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.service.example//webservice/account/UserInfo.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                UserInfoBean userInfoBean = mGson.fromJson(result, UserInfoBean.class);
                if (userInfoBean.getStatus() == 0) {
                    String headurl = userInfoBean.getHeadurl();
                    if (!TextUtils.isEmpty(headurl)) {
                        // The URL arrives URL-encoded and is decoded before loading; for example
                        // "%2F" becomes "/" and "+" becomes a space.
                        GlideUtil.loadCircleBitmap(mActivity, mImageUserHead, URLDecoder.decode(headurl));
                    }
                    String nickname = userInfoBean.getNickname();
                    if (!TextUtils.isEmpty(nickname)) {
                        // The nickname is URL-decoded first, then passed through
                        // UnicodeUtil.unicodeToString, so both layers of encoding are undone in
                        // that order.
                        mTextNickName.setText(UnicodeUtil.unicodeToString(URLDecoder.decode(nickname)));
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(mActivity, result);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    /**
     * Single dispatcher for every registered view. Taps that the inherited mAntiShake check flags
     * are dropped before any branch runs.
     */
    private void onPageViewClick(View view) {

        if (mAntiShake.check(view)) {
            return;
        }

        int id = view.getId();
        if (id == R.id.iv_share) {

            // Shows the share overlay inside the activity's float frame, using the share info the
            // activity holds.
            FloatShowUtil.showShareFloat(mActivity, mActivity.getmFrameFloat(), mActivity.getmStringShareInfo());

        } else if (id == R.id.fl_ctb) {

            // The lock state is read fresh at tap time and handed to LockUtil.unLockScene, which
            // reports back through the callback how the unlock was granted.
            LockPointBean unLockStatus = LockUtil.checkUnLockStatus("ctb");

            // Shared by both unlock branches so opening the page is the same whether the unlock
            // happens now or after a purchase.
            final Runnable intoRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mActivity, CtbActivity.class);
                    startActivity(intent);
                }
            };

            LockUtil.unLockScene(mActivity, mActivity.getmFrameFloat(), unLockStatus, new IUnlockSuccess() {
                @Override
                public void onSuccess(int unLockType) {
                    // Types 0, 1 and 4 save the unlock, refresh the icons and open the page at
                    // once; any type not listed in either branch does nothing.
                    if (unLockType == 0
                            || unLockType == 1
                            || unLockType == 4) {
                        SharedPreferencesUtil.getInstance(mActivity).setUnLock("ctb", true);
                        resumeLockStatus();
                        intoRunnable.run();
                    } else if (unLockType == 2
                            || unLockType == 3
                            || unLockType == 5) {

                        // unlock only after the VIP purchase completes
                        mActivity.setmRunnableAfterBuyVip(new Runnable() {
                            @Override
                            public void run() {

                                // When the stored runnable runs, it first hides and empties the
                                // float frame that was passed to unLockScene, then saves the
                                // unlock and opens the page, just like the immediate branch.
                                mActivity.getmFrameFloat().setVisibility(View.GONE);
                                mActivity.getmFrameFloat().removeAllViews();
                                SharedPreferencesUtil.getInstance(mActivity).setUnLock("ctb", true);
                                resumeLockStatus();
                                intoRunnable.run();
                            }
                        });
                    }
                }
            });
        } else if (id == R.id.tv_yonghuxieyi || id == R.id.ll_yonghuxieyi) {

            // Opens a bundled asset page through ClickUtil with method "WebViewWithoutParams" and
            // a JSON config holding the url; the JSONException from put is only printed.
            try {
                ClickBean clickBean = new ClickBean();
                JSONObject jsonObject = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                jsonObject.put("url", "file:///android_asset/yonghuxieyi.html");
                clickBean.setConfig(jsonObject.toString());
                ClickUtil.click(mActivity, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.tv_yinsizhengce || id == R.id.ll_yinsizhengce) {

            try {
                ClickBean clickBean = new ClickBean();
                JSONObject jsonObject = new JSONObject();
                clickBean.setMethod("WebViewWithoutParams");
                jsonObject.put("url", "file:///android_asset/yinsizhengce.html");
                clickBean.setConfig(jsonObject.toString());
                ClickUtil.click(mActivity, clickBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (id == R.id.ll_fkyj) {

            // Goes through ClickUtil with method "OpenFanKui" and no config.
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("OpenFanKui");
            ClickUtil.click(mActivity, clickBean);

        } else if (id == R.id.ll_gywm) {
            Intent intent = new Intent(mActivity, AboutUsActivity.class);
            startActivity(intent);
        } else if (id == R.id.fl_vip_info) {
            // Clears any deferred unlock left over from an earlier lock tap, so a purchase started
            // from here does not also unlock and open that page.
            mActivity.setmRunnableAfterBuyVip(null);
            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("czVip");
            ClickUtil.click(mActivity, clickBean);
        } else if (id == R.id.ll_kefu) {

            // Requires the package com.tencent.mm to be installed; otherwise shows a toast and
            // stops before calling ClickUtil.
            if (!ApkFile.isAPKinstall(mActivity, "com.tencent.mm")) {
                ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                return;
            }

            ClickBean clickBean = new ClickBean();
            clickBean.setMethod("OpenWxfk");
            ClickUtil.click(mActivity, clickBean);

        } else if (id == R.id.btn_logout) {

            // The login flag is cleared only after the server reports status 0;
            // checkUserInfo(true) then shows the logged-out panel and unticks the agreement.
            logout(new IOnSuccess() {
                @Override
                public void onSuccess() {
                    SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(false);
                    checkUserInfo(true);
                }
            });

        } else if (id == R.id.btn_login && !mImageCheckBox.isChecked()) {

            // Without the agreement tick, login is refused: a toast, a scroll to the bottom where
            // the agreement area sits, and a 300 ms shake of that area.
            ToastUtils.showShortToast(mActivity, "请先勾选同意用户协议与隐私政策");

            // post() queues the scroll to run after the current UI work, so fullScroll acts on the
            // laid-out content.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

            YoYo.with(new ShakeAnimator()).duration(300).playOn(mLinearBottomYinSiArea);

        } else if (id == R.id.btn_login && mImageCheckBox.isChecked()) {

            // 先检查是否安装微信
            if (!com.lz.lzadutis.utils.ApkFile.isAPKinstall(mActivity, "com.tencent.mm")) {
                ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                return;
            }

            // The result listener is installed on IndexActivity before the auth request goes out,
            // so it is in place when the result comes back. If IndexActivity is not found, the
            // request is still sent, but nothing here refreshes the panel.
            Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
            if (activity != null) {
                ((IndexActivity) activity).setiOnWxLoginOrBind(new IOnWxLoginOrBind() {
                    @Override
                    public void onBindOrLoginResult(UserAccountBean accountBean) {
                        SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(true);
                        // Storing the flag before checkUserInfo makes it take the logged-in
                        // branch, which fires the VIP and profile requests; the scroll to top then
                        // brings that panel into view.
                        checkUserInfo(true);

                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_UP);
                            }
                        });

                    }
                });
            }

            // The same app id string is used to create the API object and to register it; the
            // SDK's own installed check runs after registration as a second guard.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, "YOUR_WX_APP_ID", false);
            wxapi.registerApp("YOUR_WX_APP_ID");

            if (!wxapi.isWXAppInstalled()) {
                ToastUtils.showShortToast(mActivity, "您的设备未安装微信客户端");
                return;
            }

            final SendAuth.Req req = new SendAuth.Req();
            // snsapi_userinfo asks WeChat to authorize reading user info; the SDK returns state
            // unchanged with the response, so the reply can be matched to this request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login";
            wxapi.sendReq(req);
        } else if (id == R.id.btn_login_qr && !mImageCheckBox.isChecked()) {
            ToastUtils.showShortToast(mActivity, "请先勾选同意用户协议与隐私政策");

            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.fullScroll(View.FOCUS_DOWN);
                }
            });

            YoYo.with(new ShakeAnimator()).duration(300).playOn(mLinearBottomYinSiArea);

        } else if (id == R.id.btn_login_qr && mImageCheckBox.isChecked()) {

            // The QR path installs the same result listener but skips the WeChat installed check,
            // since the login happens in WxQrLoginActivity.
            Activity activity = AppManager.getInstance().getActivity(IndexActivity.class);
            if (activity != null) {
                ((IndexActivity) activity).setiOnWxLoginOrBind(new IOnWxLoginOrBind() {
                    @Override
                    public void onBindOrLoginResult(UserAccountBean accountBean) {
                        SharedPreferencesUtil.getInstance(mActivity).setIsWxLogin(true);
                        checkUserInfo(true);

                        mScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(View.FOCUS_UP);
                            }
                        });

                    }
                });
            }
            startActivity(new Intent(mActivity, WxQrLoginActivity.class));

        } else if (id == R.id.ll_top_has_login_info) {
            // 打开账号页面

            if (!SharedPreferencesUtil.getInstance(mActivity).getIsWxLogin()) {
                // Guards against a tap that arrives after the flag has been cleared, since this
                // panel is meant to be shown only while logged in.
                return;
            }

            Intent intent = new Intent(mActivity, AccountActivity.class);
            // Started through the activity with request code 0, so the result goes to the
            // activity's onActivityResult rather than this fragment's.
            mActivity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Sends the logout request with no form params. The guard flag is cleared before parsing, so a
     * reply that is not JSON and throws cannot leave it stuck at true.
     */
    private void logout(final IOnSuccess onSuccess) {

        if (mBooleanIsLogout) {
            return;
        }

        mBooleanIsLogout = true;
        HttpUtil.getInstance().postFormRequest(mActivity, "https://app.service.example//webservice/account/LoginOut.ashx", null, "",
                new HttpUtil.DataCallBack() {
                    @Override
                    public void requestSuccess(String data) throws Exception {
                        mBooleanIsLogout = false;
                        JSONObject jsonObject = new JSONObject(data);
                        // A missing status defaults to -1, so such a reply counts as failure and
                        // goes to the error handler instead of logging out.
                        int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                        if (status == 0) {
                            if (onSuccess != null) {
                                onSuccess.onSuccess();
                            }

                        } else {
                            RequestFailStausUtil.handlerRequestErrorStatus(mActivity, data);
                        }

                    }

                    @Override
                    public void requestFailure(Request request, IOException e) {
                        // On a network failure the flag is cleared so the user can tap logout
                        // again.
                        ToastUtils.showShortToast("请检查当前网络!");
                        mBooleanIsLogout = false;
                    }
                });
    }

    /**
     * One listener shared by all views bound in initView; it forwards to onPageViewClick, which
     * dispatches by view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    /**
     * performClick fires the button's registered listener, so this runs the same logout path as a
     * user tap, including the anti-shake check and the in-flight guard.
     */
    public void onZhuXiaoSuccess() {
        btn_logout.performClick();
    }
}
