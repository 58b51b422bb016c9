/*
 * Screen for giving up the signed-in account. initView wires the back and start buttons to one
 * click listener. The start button opens a confirmation dialog, and confirming it calls
 * startZhuxiao, which posts a form with action "WriteOff". When the JSON reply has status 0, a
 * second dialog appears. Confirming that one wipes the cached login preferences, clears the
 * database table on a pool thread, and finishes with RESULT_OK and a "zhuxiao_status" extra of
 * true for the caller.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.DialogUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.db.DbService;

import java.io.IOException;
import java.util.HashMap;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import okhttp3.Request;

import org.json.JSONObject;

public class ZhuXiaoActivity extends BaseActivity {

    /**
     * Every click goes through onPageViewClick, so all buttons on this screen share one debounce
     * check.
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
        setContentView(R.layout.activity_zhuxiao);
        initView();
    }

    private void initView() {
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(R.color.color_fankui));
        StatusBarUtils.setStatusBarFontColor(this, true);
        findViewById(R.id.rl_back).setOnClickListener(mClickListener);
        // Gives the scroll view an over-scroll bounce effect.
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.scrollview));
        findViewById(R.id.tv_start_zhuxiao).setOnClickListener(mClickListener);
    }

    private void onPageViewClick(View view) {
        // A true result from mAntiShake.check ends handling before any action runs.
        if (mAntiShake.check(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_start_zhuxiao:
                //注销账号
                DialogUtil.getInstance().showZhuxiaoDialog(this, "温馨提示", "请谨记：注销帐号，你将无法再使用本帐号或找回你添加或绑定的任何内容或信息!", "开始注销", "取消注销", true, new IOnBtnClick() {
                    @Override
                    public void onClick(Object... objects) {
                        // The request starts only when the callback passes at least one argument
                        // and the first one is the int 0. A null or empty argument list, or any
                        // other first value, does nothing.
                        if (objects != null && objects.length > 0 && (int) objects[0] == 0) {
                            startZhuxiao();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void startZhuxiao() {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", "WriteOff");
        HttpUtil.getInstance().postFormRequest(this, "https://service.example//webservice/account/account.ashx", params, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String data) throws Exception {
                // An empty reply is dropped without a toast or dialog.
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(data);
                // result stays -1 when the reply has no "status" key, so that reply counts as not
                // successful.
                int result = -1;
                if (jsonObject.has("status")) {
                    result = jsonObject.getInt("status");
                }
                // A non-zero status falls through with no feedback, and the screen stays open.
                if (result == 0) {
                    //提交成功
                    DialogUtil.getInstance().showZhuxiaoDialog(ZhuXiaoActivity.this, "温馨提示", "感谢使用，您的账号已注销成功！", "知道了", "", false, new IOnBtnClick() {
                        @Override
                        public void onClick(Object... objects) {
                            if (objects != null && objects.length > 0 && (int) objects[0] == 0) {
                                // Local session state is wiped from preferences before the screen
                                // closes.
                                SharedPreferencesUtil.getInstance(ZhuXiaoActivity.this).setIsWxLogin(false);
                                SharedPreferencesUtil.getInstance(ZhuXiaoActivity.this).clearData();
                                // The table clear runs on a ThreadPoolUtils worker, so finish()
                                // below does not wait for it.
                                ThreadPoolUtils.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        DbService.getInstance(ZhuXiaoActivity.this).clearTable();
                                    }
                                });
                                // The caller receives RESULT_OK with "zhuxiao_status" set to true
                                // only on this success path.
                                Intent intent = new Intent();
                                intent.putExtra("zhuxiao_status", true);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A transport failure only shows a toast, and the user can tap start again.
                ToastUtils.showShortToast("请检查当前网络");
            }
        });
    }
}
