/*
 * Lists the VIP wares from the server and pays for one in an overlay. onCreate posts the request,
 * and each ware in the reply becomes a tappable row inflated into mLinearWares. A tap builds a
 * fresh AliPayFloatView in mFrameFloat; its delegate's pay_success stores the VIP flag, sets the
 * result and finishes, while close does nothing here. The main-looper Handler is handed to the
 * float view.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.VipWaresBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.view.AliPayFloatView;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.Request;

/**
 * The VIP purchase: the wares from the server, each paid through AliPayFloatView. It returns
 * RESULT_OK with "paysuccess" true only when an order was paid.
 */
public class BuyVipActivity extends BaseActivity {

    private FrameLayout mFrameFloat;

    private LinearLayout mLinearWares;

    /**
     * Bound to the main looper, so whatever the float view posts through it runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_vip);

        mFrameFloat = findViewById(R.id.fl_float);

        mLinearWares = findViewById(R.id.ll_wares);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });

        getWares();
    }

    private void getWares() {

        HashMap<String, String> params = new HashMap<>();

        params.put("action", "getVipWares");

        HttpUtil.getInstance().postFormRequest(this, "https://app.service.example//miniapp/com/vip/vip.ashx", params, "", new HttpUtil.DataCallBack() {

            @Override
            public void requestSuccess(String result) throws Exception {

                VipWaresBean waresBean = mGson.fromJson(result, VipWaresBean.class);

                // Any non-zero status goes to RequestFailStausUtil, and no rows are added.
                if (waresBean.getStatus() != 0) {

                    RequestFailStausUtil.handlerRequestErrorStatus(BuyVipActivity.this, result);

                    return;
                }

                // Rows are appended in server order after any children the layout already has.
                for (final VipWaresBean.ItemsBean ware : waresBean.getItems()) {

                    // Inflated with attachToRoot false, so the row gets the parent's layout params
                    // and is then added explicitly below.
                    TextView textWare = (TextView) LayoutInflater.from(BuyVipActivity.this)
                            .inflate(R.layout.item_vip_ware, mLinearWares, false);

                    // The name is URL-decoded as UTF-8 and followed by two spaces, the yuan sign
                    // and the raw price; for example, price 30 ends the row with ¥30.
                    textWare.setText(URLDecoder.decode(ware.getName(), "UTF-8") + "  ¥" + ware.getPrice());

                    textWare.setOnClickListener(new CustClickListener() {

                        @Override
                        protected void onViewClick(View v) {

                            // A true anti-shake check drops the tap before pay runs.
                            if (!mAntiShake.check(v)) {

                                pay(ware);
                            }
                        }
                    });

                    mLinearWares.addView(textWare);
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {

                ToastUtils.showShortToast("请检查当前网络!");
            }
        });
    }

    private void pay(VipWaresBean.ItemsBean ware) {

        // A ware without a waresid is not offered for payment, so the tap does nothing.
        if (TextUtils.isEmpty(ware.getWaresid())) {

            return;
        }

        AliPayFloatView payFloatView = new AliPayFloatView(this);

        // Clearing first keeps only one float view in the frame, however often a row is tapped.
        mFrameFloat.removeAllViews();

        mFrameFloat.addView(payFloatView);

        mFrameFloat.setVisibility(View.VISIBLE);

        payFloatView.setConfig(ware, mHandler, new AliPayFloatView.IAliPayFloatDelegate() {

            @Override
            public void close() {
            }

            @Override
            public void pay_success() {

                // The server made the buyer VIP with the paid order; the screen that waits for
                // this result reads the flag (its gates, its hint and stamina icons) at once.
                SharedPreferencesUtil.getInstance(BuyVipActivity.this).setIsVip(true);

                // IndexActivity's onActivityResult acts on this flag under request code 1.
                setResult(RESULT_OK, new Intent().putExtra("paysuccess", true));

                finish();
            }
        });
    }
}
