/*
 * Lays out article text from the launching intent as a series of fixed-size printable pages, then
 * turns those pages into a PDF that goes either to the system print service or to another app
 * through a send intent. The text is first set into a single page view. Once that view has been
 * laid out, a posted task walks its layout lines and keeps as many as fit. The rest goes to a
 * recursive routine that adds one page per call until nothing is left, then numbers the pages and
 * enables the buttons. Print and share clicks check membership or a free allowance and guard
 * against running twice. They then render every page on a worker thread into a PDF file and route
 * it onward, while a membership purchase stores a retry that the activity result replays.
 */
package com.lz.localgamewywlx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.print.PrintHelper;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.MoPrintPdfAdapter;
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.ICreatePdfStatus;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.ClickUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.LayoutParamsUtil;
import com.lz.localgamewywlx.utils.QRCodeUtils.QRCodeUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.TiLiUtil;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.UserAccountUtil;
import com.lz.lzadutis.utils.ApkFile;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * All page sizes come from getChangeSize, so the pagination limits stay in proportion to the text
 * size on any screen width.
 */
public class PrintActivity extends BaseActivity {

    /**
     * Width in pixels, read once in initView; every scaled size depends on it, so it must be set
     * before any page is built.
     */
    private int mIntScreenWidth;//屏幕宽度

    private ImageView mImagePrintFreeIcon;
    private ImageView mImagePrintVipIcon;
    private ImageView mImageShareFreeIcon;
    private ImageView mImageShareVipIcon;

    /**
     * Holds one inflated page view per printed page, in reading order; its child count is the page
     * total used for numbering and for the PDF.
     */
    private LinearLayout mLinearPrintContainer;

    /**
     * Stays false until setPaguNumText runs at the end of pagination, so print and share clicks
     * are ignored while pages are still being built.
     */
    private boolean mBooleanCanClick;//当前是否可以触发点击（分页完成后可以触发）
    /**
     * Shared by print and share: the free allowance is deducted at most once for the life of this
     * screen, whichever button is used first.
     */
    private boolean mBooleanHasCutLife;//当前是否已经扣除了体力值
    //购买会员成功后回调，再次触发对应按钮的点击事件
    private Runnable mRunnableAfterBuyVip;

    /**
     * Title and author from the intent extras; they are shown only on the first page, the only
     * page whose title block stays visible.
     */
    private String mStringArticleTitle;
    private String mStringArticleAuthor;

    //正在打印中
    private boolean mBooleanIsPrint;
    /**
     * Kept so the post-purchase retry can call performClick on it and run the print path again.
     */
    private LinearLayout mLinearPrint;
    //正在分享中
    private boolean mBooleanIsShare;
    /**
     * Kept so the post-purchase retry can call performClick on it and run the share path again.
     */
    private LinearLayout mLinearShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        initView();
    }

    /**
     * Order matters: the screen width is read before setPrintData, whose sizes are all scaled from
     * it, and the click listeners are attached even when the screen then closes for empty content.
     */
    private void initView() {
        StatusBarUtils.setStatusBarBg(this, getResources().getDrawable(android.R.color.white));
        StatusBarUtils.setStatusBarFontColor(this, true);

        mIntScreenWidth = ScreenUtils.getScreenWidth(this);

        findViewById(R.id.iv_back).setOnClickListener(mClickListener);

        mLinearPrintContainer = findViewById(R.id.ll_print_container);

        mImagePrintFreeIcon = findViewById(R.id.iv_print_free_icon);
        mImagePrintVipIcon = findViewById(R.id.iv_print_vip_icon);
        mImageShareFreeIcon = findViewById(R.id.iv_share_free_icon);
        mImageShareVipIcon = findViewById(R.id.iv_share_vip_icon);

        //是否是VIP
        if (UserAccountUtil.canUseVip(PrintActivity.this)) {
            // Members see no badge, so the click handler skips both the purchase flow and the
            // allowance deduction.
            mImagePrintFreeIcon.setVisibility(View.GONE);
            mImagePrintVipIcon.setVisibility(View.GONE);
            mImageShareFreeIcon.setVisibility(View.GONE);
            mImageShareVipIcon.setVisibility(View.GONE);
        } else {
            //是否可以免费打印
            if (TiLiUtil.hasTili(PrintActivity.this, "tl_free_print")) {
                // With a free allowance left the free badges show; their visibility is what later
                // tells the click handler to deduct from the allowance.
                mImagePrintFreeIcon.setVisibility(View.VISIBLE);
                mImagePrintVipIcon.setVisibility(View.GONE);
                mImageShareFreeIcon.setVisibility(View.VISIBLE);
                mImageShareVipIcon.setVisibility(View.GONE);
            } else {
                // With no allowance the member badges show, and a click on either button starts
                // the purchase flow instead of producing a PDF.
                mImagePrintFreeIcon.setVisibility(View.GONE);
                mImagePrintVipIcon.setVisibility(View.VISIBLE);
                mImageShareFreeIcon.setVisibility(View.GONE);
                mImageShareVipIcon.setVisibility(View.VISIBLE);
            }
        }

        mLinearPrint = findViewById(R.id.ll_print);
        mLinearPrint.setOnClickListener(mClickListener);
        mLinearShare = findViewById(R.id.ll_share);
        mLinearShare.setOnClickListener(mClickListener);

        //防越界回弹
        OverScrollDecoratorHelper.setUpOverScroll(((ScrollView) findViewById(R.id.scrollview)));

        //文章数据
        mStringArticleTitle = getIntent().getStringExtra("article_title");
        mStringArticleAuthor = getIntent().getStringExtra("article_author");
        String content = getIntent().getStringExtra("content");

        // Empty or absent content closes the screen before any page is built.
        if (TextUtils.isEmpty(content)) {
            finish();
            return;
        }

        setPrintData(content);
    }

    /**
     * Builds page one from the whole text. Its title block takes room, so its text area is only
     * 367 scaled units tall. Splitting needs a real width and Layout, so it is posted to run after
     * the first layout pass.
     */
    private void setPrintData(String myStoryTotalText) {

        //清空已经缓存的数据，避免重复设置数据重复添加显示
        mLinearPrintContainer.removeAllViews();

        // The underscore marker is a bar 10 by 1 scaled units, drawn by CenterImageSpan 5 units
        // below the text's vertical centre; paragraph spacing placeholders are 20 units tall.
        int lineWidth = (int) getChangeSize(10);
        int lineHeight = (int) getChangeSize(1);
        final int yuedu_tag_padding = (int) getChangeSize(20);
        int yuedu_tag_offset_y = (int) getChangeSize(5);
        int yuedu_tag_color = Color.parseColor("#1e1413");

        // setPrintItemParams also appends this view to mLinearPrintContainer, so it becomes page
        // one.
        View itemView = View.inflate(PrintActivity.this, R.layout.view_print_item, null);
        setPrintItemParams(itemView, false);
        TextView tvContent = itemView.findViewById(R.id.tv_content);
        int tv_content_height = (int) getChangeSize(367);

        // The whole text is set once with its underscore spans so the TextView lays it out; that
        // layout supplies the line break offsets used by the posted task.
        SpannableStringBuilder info = new SpannableStringBuilder();
        info.clear();
        info.append(myStoryTotalText);
        tvContent.setText(info);

        final GradientDrawable tag = new GradientDrawable();
        tag.setBounds(0, 0, lineWidth, lineHeight);
        tag.setColor(yuedu_tag_color);

        for (int index = 0; index < myStoryTotalText.length(); index++) {
            final String substring = myStoryTotalText.charAt(index) + "";
            if ("_".equals(substring)) {
                info.setSpan(new CenterImageSpan(tag, yuedu_tag_offset_y), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tvContent.setText(info);

        // Plain copy of the displayed text; the layout's line start and end offsets index into it,
        // and spans add no characters, so it matches the input.
        String storyTotaltext = tvContent.getText().toString();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final int lineCount = tvContent.getLineCount();
                if (lineCount <= 0) {
                    return;
                }
                final Layout layout = tvContent.getLayout();
                final TextPaint paint = tvContent.getPaint();
                // Zero or a missing layout means the view is not measured yet, so nothing is paginated.
                final float textLineHeight = tvContent.getLineHeight();

                // On this early return setPaguNumText is never reached, so mBooleanCanClick stays
                // false and print and share stay disabled.
                if (layout == null || paint == null || textLineHeight <= 0) {
                    return;
                }
                // A separate builder from the outer one; each original line is appended with fresh
                // spans until the measured height passes the page limit.
                final SpannableStringBuilder info = new SpannableStringBuilder();
                for (int index = 0; index < lineCount; index++) {

                    // Layout lines keep their trailing newline, if any, which is how the next
                    // iteration recognises a paragraph start.
                    String singleLineTextFinal = storyTotaltext
                            .subSequence(layout.getLineStart(index), layout.getLineEnd(index)).toString();

                    //上一行以换行结尾时，当前行为新段落
                    boolean isNextLineHasNLAfter = false;
                    // Example: a line "abc\n" followed by "def" makes "def" a paragraph start. A
                    // zero-width placeholder 20 units tall then goes in after its first character,
                    // which can make that line taller and open a gap above it.
                    if (index > 0) {
                        String lastText = storyTotaltext.subSequence(layout.getLineStart(index - 1), layout.getLineEnd(index - 1)).toString();
                        if (!TextUtils.isEmpty(lastText) && lastText.endsWith("\n")) {
                            isNextLineHasNLAfter = true;
                        }
                    }
                    // The page is measured as laid out once this line is added; the line goes
                    // back off it if the page no longer fits.
                    int lineStart = info.length();
                    if (TextUtils.isEmpty(singleLineTextFinal)) {

                        // An empty line adds nothing.
                        info.append(singleLineTextFinal);

                    } else {

                        // hasYinKaoGou records whether the placeholder has been inserted, since
                        // every later character then sits in info2 one index past its index in the
                        // char array.
                        SpannableStringBuilder info2 = new SpannableStringBuilder();
                        boolean hasYinKaoGou = false;//是否已插入段落间距占位符

                        char[] toCharArray = singleLineTextFinal.toCharArray();
                        int length = toCharArray.length;
                        for (int i = 0; i < length; i++) {
                            info2.append(toCharArray[i]);
                            final String substring = toCharArray[i] + "";
                            // Span indices follow info2, not toCharArray. Example: "a_b" as a
                            // paragraph start becomes "a", placeholder, "_", "b", so the
                            // underscore at i = 1 gets its span at 2..3.
                            if ("_".equals(substring)) {
                                CenterImageSpan centerImageSpan = new CenterImageSpan(tag, yuedu_tag_offset_y);
                                if (hasYinKaoGou) {
                                    info2.setSpan(centerImageSpan, i + 1, i + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    info2.setSpan(centerImageSpan, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            // The flag is checked right after the first character is appended and
                            // cleared at once, so a line gets at most one placeholder, always
                            // after its first character.
                            if (isNextLineHasNLAfter) {
                                Drawable d = new ColorDrawable(0x00FFFFFF);
                                SpannableString ss = new SpannableString(" ");
                                d.setBounds(0, 0, 0, yuedu_tag_padding);
                                ImageSpan span = new ImageSpan(d);
                                ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                info2.append(ss);
                                isNextLineHasNLAfter = false;
                                hasYinKaoGou = true;
                            }
                        }

                        info.append(info2);
                    }
                    //超出当前页可显示的高度时分页
                    if (getLaidOutHeight(tvContent, info, tvContent.getWidth()) > tv_content_height - getChangeSize(40)) {//最后一行留给页码文字的位置

                        //设置当前页的数据，剩余数据放到下一页显示
                        info.delete(lineStart, info.length());
                        // After the delete, info holds only the lines that fit, and it becomes the
                        // final text of page one.
                        tvContent.setText(info);

                        //显示不完的数据添加到列表中
                        List<String> data = new ArrayList<>();
                        // The remainder starts at the line that overflowed. It is passed as plain
                        // strings, so setFenYeData rebuilds the spans from underscores and
                        // newlines.
                        for (int j = index; j < lineCount; j++) {
                            String s = storyTotaltext
                                    .subSequence(layout.getLineStart(j), layout.getLineEnd(j)).toString();
                            data.add(s);
                        }

                        // The first page's text width is reused for later pages, which share its
                        // horizontal margins.
                        setFenYeData(data, tvContent.getWidth());
                        // Returning here leaves page numbering to the last setFenYeData call.
                        return;
                    }

                }

                // The whole text fitted on one page, so numbering runs right away and yields 1/1.
                tvContent.setText(info);

                //设置页码
                setPaguNumText();
            }
        };

        //文字布局加载刷新完毕后的指定代码逻辑
        tvContent.post(new Runnable() {
            @Override
            public void run() {
                // Posting defers the split until after layout, when getLayout and getWidth hold
                // real values.
                runnable.run();
            }
        });
    }

    /**
     * 超过一页数据，进行拆页处理
     */
    private void setFenYeData(List<String> totalDatas, int width) {
        // An empty remainder adds no page.
        if (totalDatas == null || totalDatas.size() <= 0) {
            return;
        }
        //留给页码空间
        float tv_content_height = getChangeSize(433) - getChangeSize(40);
        // Follow-up pages hide the title block and get a 433-unit text area, so the limit here is
        // 433 - 40 = 393 units, against 327 on page one.
        View itemView = View.inflate(PrintActivity.this, R.layout.view_print_item, null);
        setPrintItemParams(itemView, true);
        TextView tvContent = itemView.findViewById(R.id.tv_content);

        int lineWidth = (int) getChangeSize(10);
        int lineHeight = (int) getChangeSize(1);
        final int yuedu_tag_padding = (int) getChangeSize(20);
        int yuedu_tag_offset_y = (int) getChangeSize(5);
        int yuedu_tag_color = Color.parseColor("#1e1413");

        final GradientDrawable tag = new GradientDrawable();
        tag.setBounds(0, 0, lineWidth, lineHeight);
        tag.setColor(yuedu_tag_color);

        final SpannableStringBuilder info = new SpannableStringBuilder();
        // Same measuring and span rebuild as the first page, but on the stored line strings
        // instead of the layout.
        for (int i = 0; i < totalDatas.size(); i++) {
            String singleLineTextFinal = totalDatas.get(i);
            //上一行以换行结尾时，当前行为新段落
            boolean isNextLineHasNLAfter = false;
            // Paragraph starts are found from the previous stored string's trailing newline,
            // exactly as for page one.
            if (i > 0) {
                String lastText = totalDatas.get(i - 1);
                if (!TextUtils.isEmpty(lastText) && lastText.endsWith("\n")) {
                    isNextLineHasNLAfter = true;
                }
            }
            int lineStart = info.length();
            if (TextUtils.isEmpty(singleLineTextFinal)) {

                info.append(singleLineTextFinal);

            } else {

                boolean hasYinKaoGou = false;//是否已插入段落间距占位符
                SpannableStringBuilder info2 = new SpannableStringBuilder();
                char[] toCharArray = singleLineTextFinal.toCharArray();
                int length = toCharArray.length;
                for (int j = 0; j < length; j++) {
                    info2.append(toCharArray[j]);
                    final String substring = toCharArray[j] + "";
                    if ("_".equals(substring)) {
                        CenterImageSpan centerImageSpan = new CenterImageSpan(tag, yuedu_tag_offset_y);
                        if (hasYinKaoGou) {
                            info2.setSpan(centerImageSpan, j + 1, j + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            info2.setSpan(centerImageSpan, j, j + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    if (isNextLineHasNLAfter) {
                        Drawable d = new ColorDrawable(0x00FFFFFF);
                        SpannableString ss = new SpannableString(" ");
                        d.setBounds(0, 0, 0, yuedu_tag_padding);
                        ImageSpan span = new ImageSpan(d);
                        ss.setSpan(span, 0, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        info2.append(ss);
                        isNextLineHasNLAfter = false;
                        hasYinKaoGou = true;
                    }
                }

                info.append(info2);
            }
            //超出当前页可显示的高度时分页
            if (getLaidOutHeight(tvContent, info, width) > tv_content_height) {

                //设置当前页的数据，剩余数据放到下一页显示
                info.delete(lineStart, info.length());
                // The lines that fit become this page's final text.
                tvContent.setText(info);

                //显示不完的数据添加到列表中
                List<String> data = new ArrayList<>();
                // Example: with 50 stored lines and i = 29 overflowing, entries 29 to 49 go to the
                // next call.
                for (int x = i; x < totalDatas.size(); x++) {
                    data.add(totalDatas.get(x));
                }

                // Each call adds exactly one page through setPrintItemParams and recurses once per
                // overflow.
                setFenYeData(data, width);
                return;
            }

        }

        // Only the call whose remainder fits reaches here, so numbering runs once, after every
        // page exists.
        tvContent.setText(info);

        //设置页码
        setPaguNumText();

    }

    /**
     * 文字按给定宽度排版后的高度，用于分页
     */
    private int getLaidOutHeight(TextView tvContent, CharSequence text, int width) {
        // Setting the text and forcing layout makes measure recompute rather than reuse a cached
        // size.
        tvContent.setText(text);
        tvContent.forceLayout();
        // An exact width fixes where lines wrap; an unspecified height lets the view report the
        // full height of all lines, not one clipped to its layout params.
        tvContent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return tvContent.getMeasuredHeight();
    }

    /**
     * 设置页码
     */
    private void setPaguNumText() {
        // Pages are numbered by container position. Example: with 3 pages the labels read 1/3, 2/3
        // and 3/3; a page without a number view is skipped but still counts in the total.
        for (int j = 0; j < mLinearPrintContainer.getChildCount(); j++) {
            View pageItem = mLinearPrintContainer.getChildAt(j);
            TextView tvPageNum = pageItem.findViewById(R.id.tv_page_num);
            if (tvPageNum == null) {
                continue;
            }
            tvPageNum.setText((j + 1) + "/" + mLinearPrintContainer.getChildCount());
        }
        //添加页码完成，允许点击
        mBooleanCanClick = true;
    }

    /**
     * 按设计稿宽度（736）换算尺寸
     *
     * @return 换算后的像素值
     */
    private float getChangeSize(int size) {
        // Design values are doubled, then scaled by the screen width less 8dp over the 736 design
        // width. Example: on a 1080-pixel screen where 8dp is 24 pixels, the scale is 1056 / 736 ≈
        // 1.435, so getChangeSize(10) ≈ 28.7 pixels.
        size = size * 2;
        float designScale = (mIntScreenWidth - ScreenUtils.dp2px(PrintActivity.this, 8)) * 1.0f / 736;
        return size * designScale;
    }

    /**
     * 设置每一项的参数
     *
     * @param itemView 每一项的View
     * @param isFenYe  是否是根据字数分页的数据
     */
    private void setPrintItemParams(View itemView, boolean isFenYe) {
        // Every size here goes through getChangeSize, so a page keeps the same proportions on any
        // screen width.
        LinearLayout llTopTitle = itemView.findViewById(R.id.ll_top_title);
        LayoutParamsUtil.setLinearLayoutParams(llTopTitle, -1,
                (int) getChangeSize(50), null);
        LinearLayout llTopDes = itemView.findViewById(R.id.ll_top_des);
        LayoutParamsUtil.setLinearLayoutParams(llTopDes, -1,
                -1, new int[]{(int) getChangeSize(20), 0, 0, 0});

        TextView tvTitle = itemView.findViewById(R.id.tv_title);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(13));

        TextView tvTitleMtype = itemView.findViewById(R.id.tv_title_mtype);
        tvTitleMtype.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(9));
        LayoutParamsUtil.setLinearLayoutParams(tvTitleMtype, -1,
                -1, new int[]{0, (int) getChangeSize(7), 0, 0});

        FrameLayout flExciseInfo = itemView.findViewById(R.id.fl_excise_info);
        LayoutParamsUtil.setLinearLayoutParams(flExciseInfo, (int) getChangeSize(165),
                -1, new int[]{0, 0, (int) getChangeSize(15), 0});
        LinearLayout llTopInfo1 = itemView.findViewById(R.id.ll_top_info1);
        LayoutParamsUtil.setFrameLayoutParams(llTopInfo1, -1,
                -1, new int[]{0, (int) getChangeSize(10), 0, 0});
        TextView tvName = itemView.findViewById(R.id.tv_name);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        TextView tvUsetime = itemView.findViewById(R.id.tv_usetime);
        tvUsetime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        LayoutParamsUtil.setLinearLayoutParams(tvUsetime, -1,
                -1, new int[]{(int) getChangeSize(7), 0, 0, 0});

        LinearLayout llTopInfo2 = itemView.findViewById(R.id.ll_top_info2);
        LayoutParamsUtil.setFrameLayoutParams(llTopInfo2, -1,
                -1, new int[]{0, (int) getChangeSize(30), 0, 0});
        TextView tvDate = itemView.findViewById(R.id.tv_date);
        tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        LinearLayout llTopRightWrong = itemView.findViewById(R.id.ll_top_right_wrong);
        LayoutParamsUtil.setLinearLayoutParams(llTopRightWrong, -1,
                -1, new int[]{(int) getChangeSize(7), 0, 0, 0});
        TextView tvRight = itemView.findViewById(R.id.tv_right);
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        TextView tvWrong = itemView.findViewById(R.id.tv_wrong);
        tvWrong.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        LayoutParamsUtil.setLinearLayoutParams(tvWrong, -1,
                -1, new int[]{(int) getChangeSize(7), 0, 0, 0});


        View logoTopLine = itemView.findViewById(R.id.view_top_xuxian);
        LayoutParamsUtil.setLinearLayoutParams(logoTopLine, -1,
                -1, new int[]{(int) getChangeSize(20), 0, (int) getChangeSize(16), 0});

        LinearLayout llArticleTitle = itemView.findViewById(R.id.ll_article_title);
        LayoutParamsUtil.setLinearLayoutParams(llArticleTitle, -1,
                (int) getChangeSize(66), null);
        TextView tvArticleTitle = itemView.findViewById(R.id.tv_article_title);
        tvArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(10));
        tvArticleTitle.setText(mStringArticleTitle);
        TextView tvArticleAuthor = itemView.findViewById(R.id.tv_article_author);
        tvArticleAuthor.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        tvArticleAuthor.setText(mStringArticleAuthor);

        View articleTopFenge = itemView.findViewById(R.id.view_article_top_fenge);
        LayoutParamsUtil.setLinearLayoutParams(articleTopFenge, -1,
                (int) getChangeSize(20), null);

        // Text size 8 units plus 10 units of extra line spacing; pagination measures against these
        // values, so changing them changes how many lines fit per page.
        TextView tvContent = itemView.findViewById(R.id.tv_content);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        tvContent.setLineSpacing(getChangeSize(10), 1);

        // Page one keeps the title block and a 367-unit text area, later pages hide it and get 433
        // units; these must stay in step with the limits in setPrintData and setFenYeData.
        if (!isFenYe) {
            llArticleTitle.setVisibility(View.VISIBLE);
            LayoutParamsUtil.setLinearLayoutParams(tvContent, -1,
                    (int) getChangeSize(367), new int[]{(int) getChangeSize(40), 0, (int) getChangeSize(40), 0});
        } else {
            llArticleTitle.setVisibility(View.GONE);
            LayoutParamsUtil.setLinearLayoutParams(tvContent, -1,
                    (int) getChangeSize(433), new int[]{(int) getChangeSize(40), 0, (int) getChangeSize(40), 0});
        }


        View logoBottomLine = itemView.findViewById(R.id.view_bottom_xuxian);
        LayoutParamsUtil.setLinearLayoutParams(logoBottomLine, -1,
                -1, new int[]{(int) getChangeSize(20), 0, (int) getChangeSize(16), 0});

        FrameLayout flBottomInfo = itemView.findViewById(R.id.fl_bottom_info);
        LayoutParamsUtil.setLinearLayoutParams(flBottomInfo, -1,
                (int) getChangeSize(35), null);
        TextView tvPageNum = itemView.findViewById(R.id.tv_page_num);
        tvPageNum.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(9));
        LayoutParamsUtil.setFrameLayoutParams(tvPageNum, -1,
                -1, new int[]{0, 0, 0, (int) getChangeSize(14)});
        // Left blank until setPaguNumText fills it once all pages exist.
        tvPageNum.setText("");

        LinearLayout llWcInfo = itemView.findViewById(R.id.ll_ewm_info);
        LayoutParamsUtil.setFrameLayoutParams(llWcInfo, -1,
                -1, new int[]{0, 0, (int) getChangeSize(16), 0});
        TextView tvWc = itemView.findViewById(R.id.tv_ewm);
        tvWc.setTextSize(TypedValue.COMPLEX_UNIT_PX, getChangeSize(8));
        tvWc.setLineSpacing(getChangeSize(3), 1);
        LayoutParamsUtil.setLinearLayoutParams(tvWc, -1,
                -1, new int[]{0, 0, (int) getChangeSize(11), 0});
        //设置二维码
        final ImageView ewmImageView = itemView.findViewById(R.id.iv_ewm);
        //生成二维码图片可能耗时，因此放在异步线程中
        final int qrCodeSize = (int) getChangeSize(30);
        LayoutParamsUtil.setLinearLayoutParams(ewmImageView, qrCodeSize,
                qrCodeSize, null);
        // Runs on a pool thread, and only the bitmap assignment is posted back to the UI thread.
        // With no stored share URL the image view is left as the layout defines it.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String shareUrl = SharedPreferencesUtil.getInstance(PrintActivity.this).getShareUrl();
                if (!TextUtils.isEmpty(shareUrl)) {
                    // Square bitmap sized to the 30-unit image view, with high error correction,
                    // black on white.
                    final Bitmap qrcodeBitmap = QRCodeUtil.createQRCodeBitmap(shareUrl, qrCodeSize,
                            qrCodeSize, ErrorCorrectionLevel.H, Color.BLACK, Color.WHITE, null, 0f, null);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (qrcodeBitmap != null) {
                                ewmImageView.setImageBitmap(qrcodeBitmap);
                            }
                        }
                    });
                }
            }
        });

        // Adding the page here is what makes pagination grow the container, so the item must be
        // fully configured before this call.
        mLinearPrintContainer.addView(itemView);
    }

    /**
     * 监听view的点击
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            //处理页面上相关点击事件
            onPageViewClick(v);
        }
    };

    /**
     * 页面上的点击事件处理
     */
    private void onPageViewClick(View v) {
        // A true result from the anti-shake check drops the click.
        if (mAntiShake.check(v)) { //判断是否多次点击快捷点击的
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
            return;
        } else if (id == R.id.ll_print) {//打印
            // The base context captured in attachBaseContext supplies the print service; if it is
            // null, printing is skipped.
            if (primaryBaseActivity == null) {
                return;
            }

            // Clicks that arrive before pagination has finished are ignored.
            if (!mBooleanCanClick) {
                return;
            }
            //需要开通会员
            if (mImagePrintVipIcon.getVisibility() == View.VISIBLE) {
                //下一个Activity 购买Vip操作之后回调执行的方法
                setmRunnableAfterBuyVip(new Runnable() {
                    @Override
                    public void run() {
                        //手动再触发一次点击事件
                        mLinearPrint.performClick();
                    }
                });
                // The purchase starts through ClickUtil with method czVip; the stored retry runs
                // from onActivityResult only if a successful payment comes back.
                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickUtil.click(PrintActivity.this, clickBean);
                return;
            }

            // The free badge marks an unused allowance. The deduction happens here, before the
            // device print check and the in-progress guard.
            if (mImagePrintFreeIcon.getVisibility() == View.VISIBLE) {
                if (!mBooleanHasCutLife) {
                    mBooleanHasCutLife = true;
                    TiLiUtil.cutTili(PrintActivity.this, "tl_free_print");
                }
            }

            if (!PrintHelper.systemSupportsPrint()) {
                ToastUtils.showShortToast("该设备不支持打印");
                return;
            }
            //正在打印
            if (mBooleanIsPrint) {
                return;
            }
            //正在打印
            mBooleanIsPrint = true;
            // The flag blocks a second PDF build until the callback clears it on success or
            // failure; both callbacks run on the worker thread.
            createPdfFromView("wxylx_print.pdf", new ICreatePdfStatus() {
                @Override
                public void onCreateSuccess(String path) {
                    // A time-stamped job name keeps each job distinct in the print queue.
                    String jobName = "wxylx_print" + System.currentTimeMillis();
                    PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(PRINT_SERVICE);
                    // Set job name, which will be displayed in the print queue
                    // Start a print job, passing in a PrintDocumentAdapter implementation
                    // to handle the generation of a print document
                    printManager.print(jobName, new MoPrintPdfAdapter(path),
                            new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4).setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build());
                    // The flag is cleared once the job is handed over, not when printing finishes.
                    mBooleanIsPrint = false;
                }

                @Override
                public void onCreateFailed() {
                    mBooleanIsPrint = false;

                }
            });
            // The tap is reported whether or not the PDF build later succeeds.
            tjPrint("print");

        } else if (id == R.id.ll_share) {//分享到微信
            if (!mBooleanCanClick) {
                return;
            }
            //需要开通会员
            if (mImageShareVipIcon.getVisibility() == View.VISIBLE) {
                //下一个Activity 购买Vip操作之后回调执行的方法
                setmRunnableAfterBuyVip(new Runnable() {
                    @Override
                    public void run() {
                        //手动再触发一次点击事件
                        mLinearShare.performClick();
                    }
                });
                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickUtil.click(PrintActivity.this, clickBean);
                return;
            }
            // Same allowance key as print, guarded by the same once-per-screen flag.
            if (mImageShareFreeIcon.getVisibility() == View.VISIBLE) {
                if (!mBooleanHasCutLife) {
                    mBooleanHasCutLife = true;
                    TiLiUtil.cutTili(PrintActivity.this, "tl_free_print");
                }
            }


            //是否安装了微信
            if (!ApkFile.isAPKinstall(PrintActivity.this, "com.tencent.mm")) {
                ToastUtils.showShortToast("请先安装微信");
                return;
            }
            //正在分享
            if (mBooleanIsShare) {
                return;
            }
            //正在分享
            mBooleanIsShare = true;
            // Share writes to its own file name, so it does not overwrite the print file.
            createPdfFromView("wxcs_print.pdf", new ICreatePdfStatus() {
                @Override
                public void onCreateSuccess(String path) {
                    // Runs on the worker thread that built the PDF, which is why shareFile posts
                    // its toast through runOnUiThread.
                    shareFile(path);
                    mBooleanIsShare = false;
                }

                @Override
                public void onCreateFailed() {
                    mBooleanIsShare = false;

                }
            });

            tjPrint("print-share");

        }
    }

    /**
     * 统计
     */
    private void tjPrint(String tapId) {
        // An empty tap id sends nothing.
        if (TextUtils.isEmpty(tapId)) {
            return;
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("action", "addTapTj");
        param.put("tapid", tapId);
        // Posts the action and tap id as a form; no callback is given, so the response is not
        // used.
        HttpUtil.getInstance().postFormRequest(PrintActivity.this, "https://app.service.example//webservice/game/tongji.ashx", param, "", null);

    }

    /**
     * Context handed to attachBaseContext, kept before super so it is set before onCreate runs;
     * used to reach the print service.
     */
    private Context primaryBaseActivity;

    @Override
    protected void attachBaseContext(Context newBase) {
        primaryBaseActivity = newBase;
        super.attachBaseContext(newBase);
    }

    /**
     * 根据布局生成pdf文件
     */
    private void createPdfFromView(final String fileName, ICreatePdfStatus iCreatePdfStatus) {
        // Pages are drawn on a pool thread, and exactly one of the two callbacks is invoked, from
        // that thread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // create a new document
                PdfDocument document = new PdfDocument();

                for (int index = 0; index < mLinearPrintContainer.getChildCount(); index++) {

                    // Each page's ll_page is drawn at its measured size, so a PDF page is as large
                    // in points as the page is in pixels; page numbers start at 1.
                    View pageItem = mLinearPrintContainer.getChildAt(index);
                    LinearLayout llPage = pageItem.findViewById(R.id.ll_page);
                    // crate a page description
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(llPage.getMeasuredWidth(),
                            llPage.getMeasuredHeight(), index + 1).setContentRect(new Rect(0, 0, llPage.getMeasuredWidth(), llPage.getMeasuredHeight())).create();
                    // start a page
                    PdfDocument.Page page = document.startPage(pageInfo);

                    // draw something on the page
                    llPage.draw(page.getCanvas());

                    // finish the page
                    document.finishPage(page);
                }

                // The file lives in the app's private files directory under a fixed name, so each
                // run replaces the previous file.
                String filePath = getFilesDir().getPath() + File.separator + fileName;
                int result = -1;
                try {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    // write the document content
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        document.writeTo(out);
                    }
                    // result becomes 1 only if writeTo finished without throwing; any exception
                    // leaves -1 and triggers the failure callback.
                    result = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                } finally {
                    // close the document
                    document.close();
                }

                if (result == 1) {
                    if (iCreatePdfStatus != null) {
                        iCreatePdfStatus.onCreateSuccess(filePath);
                    }
                } else {
                    if (iCreatePdfStatus != null) {
                        iCreatePdfStatus.onCreateFailed();
                    }
                }

            }
        });
    }

    /**
     * 分享文件到微信
     */
    private void shareFile(String path) {

        File filePhoto = new File(path);
        //获取文件Uri
        Uri uri;
        // From Android N a file Uri handed to another app throws, so the file is exposed through
        // FileProvider as a content Uri; older versions use the file Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority from ApkFile.getProviderAuthor must match a FileProvider declared for
            // this app, or getUriForFile throws.
            uri = FileProvider.getUriForFile(getApplicationContext(), ApkFile.getProviderAuthor(PrintActivity.this), filePhoto);

        } else {
            uri = Uri.fromFile(filePhoto);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/pdf");
        //intent 的flags 设置
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage("com.tencent.mm");
        // If no activity in that package handles a PDF send, a toast is shown instead.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortToast("没有可以处理该pdf文件的应用");
                }
            });
        }
    }

    /**
     * Holds one retry; a later call replaces an earlier one, so only the last tapped button is
     * replayed.
     */
    public void setmRunnableAfterBuyVip(Runnable runnableAfterBuyVip) {
        mRunnableAfterBuyVip = runnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        // Only request code 1 with RESULT_OK and a true paysuccess extra counts as a purchase.
        if (1 == requestCode && RESULT_OK == resultCode) {
            boolean isSuccess = data.getBooleanExtra("paysuccess", false);
            if (isSuccess) {
                //刷新图标显示状态
                mImagePrintFreeIcon.setVisibility(View.GONE);
                mImagePrintVipIcon.setVisibility(View.GONE);
                mImageShareFreeIcon.setVisibility(View.GONE);
                mImageShareVipIcon.setVisibility(View.GONE);

                //执行回调
                if (mRunnableAfterBuyVip != null) {
                    // The replayed click finds every badge hidden and goes straight to the PDF
                    // build; clearing the retry makes it run only once.
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }
            }
        }

    }

    /**
     * Draws its drawable centred on the midpoint of the font's ascent and descent rather than on
     * the baseline, then shifts it down by offsetY; used for the underscore bars.
     */
    public class CenterImageSpan extends ImageSpan {
        private int offsetY;

        public CenterImageSpan(Drawable d, int offsetY) {
            super(d);
            this.offsetY = offsetY;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text,
                         int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            Drawable drawable = getDrawable();
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Example: baseline y = 100, ascent -30 and descent 8 give a midpoint of (108 + 70) /
            // 2 = 89; a drawable 2 pixels tall then starts at 88, before offsetY is added.
            int transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.getBounds().bottom / 2;

            // save and restore keep the translation from affecting later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(x, transY + offsetY);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
