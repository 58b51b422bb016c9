/*
 * Shows the signed-in user's profile and leads to account deletion. onCreate wires the clicks and
 * shows the stored id at once, then asks the server for head and nickname, which the callback puts
 * into the two cached views. Deletion opens ZhuXiaoActivity under request code 0, and a confirmed
 * result is passed unchanged to this screen's own caller before it closes.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.UserInfoBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.GlideUtils.GlideUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.UnicodeUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Request;

/**
 * The signed-in account: head, nickname and id, and the way to delete the account. A deletion is
 * passed back to the caller as ZhuXiaoActivity reports it ("zhuxiao_status" = true).
 */
public class AccountActivity extends BaseActivity {

    private ImageView mImageUserHead;
    private TextView mTextNickName;

    /**
     * One shared listener for both clickable views; onPageViewClick routes by view id.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_fankui));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        findViewById(R.id.ll_zhuxiao).setOnClickListener(mClickListener);
        mImageUserHead = findViewById(R.id.iv_user_head);
        mTextNickName = findViewById(R.id.tv_nick_name);
        TextView textUserid = findViewById(R.id.tv_userid);
        // The id comes from local storage rather than the request below, so it shows even if the
        // request fails.
        textUserid.setText("ID: " + SharedPreferencesUtil.getInstance(this).getUserid());
        getUserData();
    }

    private void getUserData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "getUserInfo");
        HttpUtil.getInstance().postFormRequest(this, "https://app.service.example//webservice/account/UserInfo.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                // An empty body is ignored silently, and the head and name keep their layout
                // defaults.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                UserInfoBean userInfoBean = mGson.fromJson(result, UserInfoBean.class);
                // Status 0 is success; any other status goes with the raw body to
                // RequestFailStausUtil.
                if (userInfoBean.getStatus() == 0) {
                    if (!TextUtils.isEmpty(userInfoBean.getHeadurl())) {
                        // The head URL is URL-decoded before Glide loads it as a round image into
                        // the cached view.
                        GlideUtil.loadCircleBitmap(AccountActivity.this, mImageUserHead, URLDecoder.decode(userInfoBean.getHeadurl()));
                    }
                    if (!TextUtils.isEmpty(userInfoBean.getNickname())) {
                        // The nickname is URL-decoded first and only then passed through
                        // UnicodeUtil.unicodeToString, in that order.
                        mTextNickName.setText(UnicodeUtil.unicodeToString(URLDecoder.decode(userInfoBean.getNickname())));
                    }
                } else {
                    RequestFailStausUtil.handlerRequestErrorStatus(AccountActivity.this, result);
                }
            }

            // Network failures are ignored: the page keeps the stored id and the layout defaults.
            @Override
            public void requestFailure(Request request, IOException e) {

            }
        });
    }

    private void onPageViewClick(View view) {
        // A true result from the anti-shake check drops the tap.
        if (mAntiShake.check(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_zhuxiao) {
            // Request code 0 is the one onActivityResult tests for.
            startActivityForResult(new Intent(this, ZhuXiaoActivity.class), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four must hold: request code 0, RESULT_OK, non-null data and a true zhuxiao_status
        // flag; otherwise this page stays open.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("zhuxiao_status", false)) {
            // The same Intent, flag included, goes up to whichever screen started this one.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
