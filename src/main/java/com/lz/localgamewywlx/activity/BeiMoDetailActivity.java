/*
 * Builds a fill-in-the-blank view of an article handed over in the intent bundle as a Serializable
 * ArticleDetailBean under "article", and finishes at once if it is absent. initView decodes the
 * title, author and text, then calls setZhengWenText(0.5f); each rate button later calls it again
 * with 0.3, 0.2 or 0.1. setZhengWenText splits the bracket-free text into single sentences,
 * shuffles them, replaces the first slice of them in the decoded text with underscores and hands
 * the result to TianKongTextView. Meanwhile setSelectStatus recolors the rate buttons. The print
 * button sends the displayed text, with the title and author line, to PrintActivity.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.ArticleDetailBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TextFormatUtil;
import com.lz.localgamewywlx.view.FitSizeTextView;
import com.lz.localgamewywlx.view.TianKongTextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 背诵默写界面
 */
public class BeiMoDetailActivity extends BaseActivity {
    private TextView mTextTitle, mTextAuthor;
    private TianKongTextView mTextContent;
    private FitSizeTextView mTextRate50, mTextRate30, mTextRate20, mTextRate10;
    private String mStringZhengWen;
    /**
     * Starts at 0f, so the equality check never skips the first setZhengWenText(0.5f) call.
     */
    private float mFloatRate;//使用的挖空比例

    @Override
    protected void onResume() {
        super.onResume();
        versionCheck();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beimo_detail);
        initView();
    }

    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this, true);

        Bundle bundle = getIntent().getExtras();
        ArticleDetailBean articleDetailBean = null;
        if (bundle != null) {
            if (bundle.containsKey("article")) {
                articleDetailBean = (ArticleDetailBean) bundle.getSerializable("article");
            }
        }

        // Without a bean there is nothing to show. Returning here also leaves every view unbound
        // and without listeners.
        if (articleDetailBean == null) {
            finish();
            return;
        }

        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(mClickListener);

        String title = articleDetailBean.getTitle();
        // Fields arrive still URL-encoded from the sender and are decoded only when non-empty, so
        // null turns into "".
        title = TextUtils.isEmpty(title) ? "" : URLDecoder.decode(title);
        String author = articleDetailBean.getAuthor();
        author = TextUtils.isEmpty(author) ? "" : URLDecoder.decode(author);
        String chaodai = articleDetailBean.getChaodai();
        chaodai = TextUtils.isEmpty(chaodai) ? "" : URLDecoder.decode(chaodai);

        mTextTitle = findViewById(R.id.tv_title);
        mTextTitle.setText(title);
        mTextAuthor = findViewById(R.id.tv_author);
        mTextAuthor.setText(chaodai + " · " + author);

        mStringZhengWen = articleDetailBean.getZhengwen();
        //对正文进行解码
        mStringZhengWen = TextUtils.isEmpty(mStringZhengWen) ? "" : URLDecoder.decode(mStringZhengWen);

        mTextContent = findViewById(R.id.tv_content);

        FrameLayout frameLayout = findViewById(R.id.fl_print);
        frameLayout.setOnClickListener(mClickListener);

        ScrollView scrollView = findViewById(R.id.scrollview);

        // 增加ios回弹效果
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        mTextRate50 = findViewById(R.id.tv_rate50);
        mTextRate30 = findViewById(R.id.tv_rate30);
        mTextRate20 = findViewById(R.id.tv_rate20);
        mTextRate10 = findViewById(R.id.tv_rate10);

        //默认使用50%
        setZhengWenText(0.5f);
        mTextRate50.setOnClickListener(mClickListener);
        mTextRate30.setOnClickListener(mClickListener);
        mTextRate20.setOnClickListener(mClickListener);
        mTextRate10.setOnClickListener(mClickListener);
    }

    /**
     * Re-randomises the blanks on each accepted call, so switching back to an earlier rate picks a
     * new set of sentences. Picking the rate that is already active does nothing.
     */
    private void setZhengWenText(float rateInFloat) {
        if (mFloatRate == rateInFloat) {
            return;
        }
        mFloatRate = rateInFloat;
        // Button colors update before the empty-text check, so the chosen rate is highlighted even
        // when there is no text to blank.
        setSelectStatus(mFloatRate);

        if (TextUtils.isEmpty(mStringZhengWen)) {
            return;
        }

        //从去掉括号的原文中找出单句
        List<String> juzizu = TextFormatUtil.getAllDanJuFromJuZi(TextFormatUtil.removeBrackets(mStringZhengWen));

        // Sentences come from the text with brackets removed, while the blanking below works on
        // the full decoded text.
        if (juzizu != null && juzizu.size() > 0) {
            //根据rateInFloat来把单句打乱，然后挖去前rateInFloat比例的单句
            int tempTotalCount = juzizu.size();
            //算出挖空比例的个数
            int removeCount = Math.round(tempTotalCount * rateInFloat);
            // The count is rounded and raised to at least 1, and with rates of at most 0.5 it
            // never exceeds the list size. For example, 7 sentences at 0.3 give round(2.1)=2, 7 at
            // 0.1 give round(0.7)=1, and 3 at 0.1 give round(0.3)=0, which is raised to 1.
            removeCount = removeCount <= 0 ? 1 : removeCount;

            //打乱列表
            Collections.shuffle(juzizu);
            // After the shuffle, the first removeCount entries form a random subset of the
            // sentences.
            List<String> selectRemoveSentenceList = new ArrayList<String>();
            for (int i = 0; i < removeCount; i++) {
                selectRemoveSentenceList.add(juzizu.get(i));
            }

            //开始挖空原文,先获取到原文
            String tempZhengWen = mStringZhengWen;
            for (String removeSentence : selectRemoveSentenceList) {
                //判断是否在原文里面
                if (tempZhengWen.indexOf(removeSentence) < 0) {
                    // A sentence can be missing from the full text, for example because it was
                    // split from the bracket-free text or an earlier replacement already covered
                    // it. Such a sentence is skipped, so fewer blanks appear.
                    continue;
                }

                //通过字符串替换的方式来挖空原文
                String tempTianKongStr = "";
                // One underscore per char keeps the text length unchanged; for example, a 5-char
                // sentence becomes five underscores. Because underscores contain no $ or \,
                // replaceFirst inserts them literally.
                for (int j = 0; j < removeSentence.length(); j++) {
                    tempTianKongStr += "_";
                }

                //只替换第一次出现的位置
                tempZhengWen = tempZhengWen.replaceFirst(Pattern.quote(removeSentence), tempTianKongStr);
            }
            //不为空，则显示原文,并进行挖空
            int heightSize = ScreenUtils.getFitScreenSizeDp2Px(this, 40);
            int eachWordHeight = ScreenUtils.getFitScreenSizeDp2Px(this, 1.5f);

            int strokeColor = Color.parseColor("#1e1413");

            // Cell width is the paint's measured width of one sample character plus 2 px, passed
            // with the dp-derived sizes to setString.
            int fixWordWith = (int) mTextContent.getPaint().measureText("我") + 2;//保证字的周遭有间隔
            int fixWordHeight = ScreenUtils.getFitScreenSizeDp2Px(this, 10);
            // tempZhengWen keeps everything from the decoded text, brackets included, except the
            // chosen sentences that were replaced.
            mTextContent.setString(tempZhengWen, fixWordWith, eachWordHeight, strokeColor, fixWordHeight, heightSize);
        }
    }

    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);
        }
    };

    /**
     * Uses separate if checks rather than else-if, but each view has one id, so only one branch
     * runs per tap. A click rejected by mAntiShake.check does nothing.
     */
    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {

        } else {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            }

            if (id == R.id.tv_rate50) {
                setZhengWenText(0.5f);
            }

            if (id == R.id.tv_rate30) {
                setZhengWenText(0.3f);
            }

            if (id == R.id.tv_rate20) {
                setZhengWenText(0.2f);
            }

            if (id == R.id.tv_rate10) {
                setZhengWenText(0.1f);
            }

            // mTextContent is null only when initView finished early. An empty displayed text also
            // stops printing.
            if (id == R.id.fl_print) {
                if (mTextContent == null) {
                    return;
                }

                // Sends whatever the content view returns from getText, along with the title and
                // the combined author line exactly as shown.
                String content = mTextContent.getText().toString();
                String title = mTextTitle.getText().toString();
                String author = mTextAuthor.getText().toString();

                if (TextUtils.isEmpty(content)) {
                    return;
                }

                Intent intent = new Intent(BeiMoDetailActivity.this, PrintActivity.class);
                intent.putExtra("content", content);
                intent.putExtra("article_title", title);
                intent.putExtra("article_author", author);
                startActivity(intent);
            }
        }
    }

    /**
     * Highlights the one button matching rateInFloat and resets the other three. Exact float
     * comparison works because callers pass only these same literals, and any other value leaves
     * the colors unchanged.
     */
    private void setSelectStatus(float rateInFloat) {
        int colorWhite = Color.parseColor("#ffffff");
        int colorNormal = Color.parseColor("#979eaf");
        int colorSelectedBtn = Color.parseColor("#8093bd");
        int colorNormalBtn = Color.parseColor("#d7dae0");

        if (rateInFloat == 0.5f) {
            mTextRate50.setTextColor(colorWhite);
            mTextRate50.setBackgroundColor(colorSelectedBtn);
            mTextRate30.setTextColor(colorNormal);
            mTextRate30.setBackgroundColor(colorNormalBtn);
            mTextRate20.setTextColor(colorNormal);
            mTextRate20.setBackgroundColor(colorNormalBtn);
            mTextRate10.setTextColor(colorNormal);
            mTextRate10.setBackgroundColor(colorNormalBtn);
        } else if (rateInFloat == 0.3f) {
            mTextRate50.setTextColor(colorNormal);
            mTextRate50.setBackgroundColor(colorNormalBtn);
            mTextRate30.setTextColor(colorWhite);
            mTextRate30.setBackgroundColor(colorSelectedBtn);
            mTextRate20.setTextColor(colorNormal);
            mTextRate20.setBackgroundColor(colorNormalBtn);
            mTextRate10.setTextColor(colorNormal);
            mTextRate10.setBackgroundColor(colorNormalBtn);
        } else if (rateInFloat == 0.2f) {
            mTextRate50.setTextColor(colorNormal);
            mTextRate50.setBackgroundColor(colorNormalBtn);
            mTextRate30.setTextColor(colorNormal);
            mTextRate30.setBackgroundColor(colorNormalBtn);
            mTextRate20.setTextColor(colorWhite);
            mTextRate20.setBackgroundColor(colorSelectedBtn);
            mTextRate10.setTextColor(colorNormal);
            mTextRate10.setBackgroundColor(colorNormalBtn);
        } else if (rateInFloat == 0.1f) {
            mTextRate50.setTextColor(colorNormal);
            mTextRate50.setBackgroundColor(colorNormalBtn);
            mTextRate30.setTextColor(colorNormal);
            mTextRate30.setBackgroundColor(colorNormalBtn);
            mTextRate20.setTextColor(colorNormal);
            mTextRate20.setBackgroundColor(colorNormalBtn);
            mTextRate10.setTextColor(colorWhite);
            mTextRate10.setBackgroundColor(colorSelectedBtn);
        }
    }
}
