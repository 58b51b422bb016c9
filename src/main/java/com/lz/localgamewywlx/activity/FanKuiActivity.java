/*
 * Collects free-text feedback from an EditText and submits it as a form POST with action
 * addFeedback. A TextWatcher keeps a character counter and the upload button's background color in
 * step with the text. Clicks on the back and upload views both go through onPageViewClick. The
 * mBooleanIsUpload flag blocks a second submission while one is pending and is cleared in both
 * callbacks. A reply status of 0 closes the screen.
 */
package com.lz.localgamewywlx.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ToastUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONObject;

public class FanKuiActivity extends BaseActivity {

    private EditText mEditText;
    private InputMethodManager mInputManager;
    private TextView mTextLength, mTextUpload;
    /**
     * Set just before the POST and reset in both the success and failure callbacks, so repeated
     * taps send at most one request at a time.
     */
    private boolean mBooleanIsUpload;

    /**
     * Shared by the back and upload views so that both reach onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View view) {
            onPageViewClick(view);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fankui);
        // Resources.getDrawable on a color resource returns a drawable of that color, which then
        // serves as the status bar background.
        Drawable drawable = getResources().getDrawable(R.color.color_fankui);
        StatusBarUtils.setStatusBarBg(this, drawable);
        StatusBarUtils.setStatusBarFontColor(this, true);
        initView();
    }

    private void initView() {
        ImageView imageViewBack = findViewById(R.id.iv_back);
        imageViewBack.setOnClickListener(mClickListener);

        mTextUpload = findViewById(R.id.tv_upload);
        mTextUpload.setOnClickListener(mClickListener);

        // The cast means tv_upload's layout background must be a shape drawable, or this throws
        // ClassCastException. It starts with the same color that afterTextChanged uses for empty
        // text.
        GradientDrawable drawable = (GradientDrawable) mTextUpload.getBackground();
        drawable.setColor(Color.parseColor("#8093bd"));
        mTextUpload.setBackground(drawable);

        mTextLength = findViewById(R.id.tv_text_length);
        mTextLength.setText("0");

        mEditText = findViewById(R.id.et_fankui);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The counter shows the raw length including spaces, so "  ab" shows 4. The button
                // color below uses the trimmed text, so whitespace-only input is counted but keeps
                // the empty-state color.
                String string = editable.toString();
                if(TextUtils.isEmpty(string)) {
                    mTextLength.setText("0");
                }else {
                    mTextLength.setText(string.length() + "");
                }

                String trimString = string.trim();

                GradientDrawable background = (GradientDrawable) mTextUpload.getBackground();
                if(TextUtils.isEmpty(trimString)) {
                    background.setColor(Color.parseColor("#8093bd"));
                }else {
                    background.setColor(Color.parseColor("#37446e"));
                }
                mTextUpload.setBackground(background);
            }
        });

    }

    private void onPageViewClick(View view) {
        if (mAntiShake.check(view)) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.tv_upload) {
            if(mEditText == null){
                return;
            }
            if(mInputManager == null) {
                mInputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
            }
            // The keyboard is hidden before validation, so it is dismissed even when the
            // empty-text toast is shown.
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Because of the trim, whitespace-only input is rejected here with a toast and never
            // reaches startUploadSugestion.
            String string = mEditText.getText().toString().trim();
            if(TextUtils.isEmpty(string)) {
                ToastUtils.showShortToast("意见和建议不能为空");
                return;
            }
            startUploadSugestion(string);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // The InputMethodManager is fetched lazily and cached in the same field that the upload
        // click uses.
        if(mInputManager == null) {
            mInputManager = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
        }
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * Repeats the emptiness check so the method keeps its own precondition. It returns silently
     * while an earlier upload is still pending.
     */
    private void startUploadSugestion(String contentSugestion) {
        if(TextUtils.isEmpty(contentSugestion)) {
            ToastUtils.showShortToast("意见和建议不能为空");
            return;
        }
        if(mBooleanIsUpload){
            return;
        }
        mBooleanIsUpload = true;

        Map<String, String> map = new HashMap<>();
        map.put("action", "addFeedback");
        // The single-argument URLEncoder.encode uses the platform default charset. The msg in the
        // reply is decoded the same way before it is shown.
        map.put("content", URLEncoder.encode(contentSugestion));
        HttpUtil.getInstance().postFormRequest(this, "https://api.example//miniapp/com/feedback.ashx", map, "", new HttpUtil.DataCallBack() {
            @Override
            public void requestSuccess(String result) throws Exception {
                mBooleanIsUpload = false;
                JSONObject jsonObject = new JSONObject(result);
                // A missing status defaults to -1 and a missing msg to empty. A reply without
                // status therefore keeps the page open, and one without msg shows no toast.
                int status = JsonUtil.getIntInJson(jsonObject, "status", -1);
                String msg = JsonUtil.getStringInJson(jsonObject, "msg", "");
                if(!TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(URLDecoder.decode(msg));

                }
                if(status == 0) {
                    finish();
                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // On network failure only the flag is cleared, which lets the user tap upload
                // again. No message is shown.
                mBooleanIsUpload = false;
            }
        });
    }
}
