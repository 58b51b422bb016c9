/*
 * Shows a swipeable deck of study cards for one category, chosen by the "mtype" extra, and
 * remembers the last card number viewed. In normal mode, getCardData pages cards from the server
 * into mListData. A single in-flight flag guards it; earlier pages are prepended and later ones
 * appended, and an ad or VIP lock placeholder sits at the tail. With "fromCollection" set, the
 * whole deck comes from the local database and paging is off. onCardItemConvert hands each card to
 * a binder chosen by its layout id. The unlock buttons reload from the number after the last real
 * card once an ad plays or onActivityResult reports a payment.
 */
package com.lz.localgamewywlx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.bean.ClickBean;
import com.lz.localgamewywlx.bean.TiMuBean;
import com.lz.localgamewywlx.bean.ZskBean;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOnBtnClick;
import com.lz.localgamewywlx.interfac.IOnSuccess;
import com.lz.localgamewywlx.utils.CacheUtis.SharedPreferencesUtil;
import com.lz.localgamewywlx.utils.ClickUtil;
import com.lz.localgamewywlx.utils.FloatShowUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.GameActionUpLoadUtil;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;
import com.lz.localgamewywlx.utils.JsonUtil;
import com.lz.localgamewywlx.utils.LayoutParamsUtil;
import com.lz.localgamewywlx.utils.RequestFailStausUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.utils.StatusBarUtil.StatusBarUtils;
import com.lz.localgamewywlx.utils.TextFormatUtil;
import com.lz.localgamewywlx.utils.ThreadPoolUtils;
import com.lz.localgamewywlx.utils.ToastUtils;
import com.lz.localgamewywlx.utils.db.DbService;
import com.lz.localgamewywlx.view.cardview.CardBean;
import com.lz.localgamewywlx.view.cardview.CardUtil;
import com.lz.localgamewywlx.view.cardview.CardView;
import com.lz.localgamewywlx.view.cardview.OnItemStatusChange;
import com.lz.lzadutis.bean.AdErrorBean;
import com.lz.lzadutis.bean.AdShowBean;
import com.lz.lzadutis.bean.AdSuccessBean;
import com.lz.lzadutis.utils.AdUtils.AdPlayUtil;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;

import org.json.JSONObject;

/**
 * 知识卡界面
 */
public class ZsCardActivity extends BaseActivity {

    /**
     * Host for the card-number picker overlay. Each time the picker closes, it is hidden and
     * emptied so the next opening starts from a blank container.
     */
    private FrameLayout mFrameFloat;
    private CardView mCardView;
    /**
     * Backing list handed to CardView.setAdapter. The code changes it in place and then calls
     * notifyDataSetChanged, so the adapter must keep seeing this same instance and it is never
     * reassigned.
     */
    private List<CardBean> mListData/*知识卡数据列表*/;
    /**
     * Category key from the intent. It selects the server action, the database query and the
     * SharedPreferences key for progress.
     */
    private String mStringMtype;
    /**
     * Set while a getCardData request is in flight, so a second call returns at once. Both
     * requestSuccess and requestFailure clear it, and onPageViewClick reads it before clearing the
     * deck.
     */
    private boolean mBooleanIsGetCardData;
    /**
     * Index of the card now on screen, updated by onItemPositionChanged. It keeps the same card in
     * view when a page is prepended and picks the card whose number label is refreshed after an
     * unlock.
     */
    private int mIntRecycCurrentIndex;
    private TextView mTextTxh;
    private ImageView mImageLast;
    private ImageView mImageNext;
    /**
     * Total and unlocked card counts. They come from the server's total_cnt and unlock_cnt, or in
     * collection mode both equal the database result size; the number picker opens only when both
     * are above zero.
     */
    private int mIntTotalCnt;
    private int mIntUnlockCnt;
    /**
     * Word of a topic deck. It is sent with the two topic actions and appended to the progress key
     * as mtype_word.
     */
    private String mStringZhuanTiWord;
    /**
     * When true, the deck is read from the local database and progress is saved under
     * mtype_collection as a 1-based position. Server paging from the card edges is skipped.
     */
    private boolean mBooleanIsFromCollection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zs_card);
        // All setup, including the first data load, happens here; savedInstanceState is not read,
        // so a recreated activity reloads from the saved card number.
        initView();

    }

    /**
     * Reads the intent extras, wires the buttons and builds the CardView adapter with its binding,
     * position and paging callbacks. It then starts the first load, from the database or from the
     * server, and finishes with the deck scrolled to the saved card.
     */
    private void initView() {
        ScreenUtils.hideSystemUI(this);
        StatusBarUtils.setTranslucentStatusBar(this);
        StatusBarUtils.setStatusBarFontColor(this,true);

        mStringMtype = getIntent().getStringExtra("mtype");
        mStringZhuanTiWord = getIntent().getStringExtra("word");
        mBooleanIsFromCollection = getIntent().getBooleanExtra("fromCollection", false);
        // finish only schedules the activity to close, so the rest of initView still runs with an
        // empty mtype.
        if(TextUtils.isEmpty(mStringMtype)){
            finish();
        }

        // The back button, the number-list row and both arrows share mClickListener, which
        // forwards every tap to onPageViewClick.
        findViewById(R.id.iv_back).setOnClickListener(mClickListener);
        mFrameFloat = findViewById(R.id.fl_float);
        findViewById(R.id.ll_show_cardxh_list).setOnClickListener(mClickListener);
        mTextTxh = findViewById(R.id.tv_txh);
        mImageLast = findViewById(R.id.iv_last_card);
        mImageNext = findViewById(R.id.iv_next_card);
        mImageLast.setOnClickListener(mClickListener);
        mImageNext.setOnClickListener(mClickListener);

        mCardView = findViewById(R.id.card_view);
        mListData = new ArrayList<>();
        // One layout per card kind: choice, fill-in, tjz, ad lock and VIP lock. Each CardBean
        // carries one of these ids as its resLayout, which picks both the inflated view and, in
        // onCardItemConvert, the binder.
        final int[] layoutIds = {R.layout.item_card_xz, R.layout.item_card_tk, R.layout.item_card_tjz, R.layout.item_adunlock_card, R.layout.item_vipunlock_card};
        mCardView.setAdapter(layoutIds, mListData, new OnItemStatusChange() {

            // Called for each bind; each branch casts to TiMuBean, so every card put into
            // mListData must be a TiMuBean, as all cards added in this class are. A layout not in
            // the list binds nothing.
            @Override
            protected void onCardItemConvert(ViewHolder viewHolder, CardBean cardBean, int position) {

                /*设置数据*/
                int resLayout = cardBean.getResLayout();
                if (resLayout == R.layout.item_card_xz) {/*选择*/
                    setXztData(viewHolder, (TiMuBean) cardBean, position);
                } else if (resLayout == R.layout.item_card_tjz) {
                    setTjzData(viewHolder, (TiMuBean) cardBean, position);

                } else if (resLayout == R.layout.item_card_tk) {
                    setMjtkData(viewHolder, (TiMuBean) cardBean, position);

                } else if (resLayout == R.layout.item_adunlock_card) {/*广告解锁*/
                    setAdUnlockData(viewHolder, (TiMuBean) cardBean, position);

                } else if (resLayout == R.layout.item_vipunlock_card) {/*vip解锁*/
                    setVipUnlockData(viewHolder, (TiMuBean) cardBean, position);

                }
            }

            // Runs when the visible card changes. It updates the number label, saves progress and
            // switches the arrow images between their on and off states.
            @Override
            public void onItemPositionChanged(int position, boolean isFirst) {
                super.onItemPositionChanged(position, isFirst);
                // Stored first, so later code, such as prepending a page or refreshing after an
                // unlock, knows which card is on screen.
                mIntRecycCurrentIndex = position;
                /*设置对应位置的题目信息*/
                if(mBooleanIsFromCollection) {/*题目来自收藏*/
                    // In collection mode the label and the saved value are the 1-based position.
                    // For example, position 4 shows "5." and stores 5 under "xc_collection" when
                    // mtype is "xc".
                    mTextTxh.setText((position+1) + ".");
                    SharedPreferencesUtil.getInstance(ZsCardActivity.this).setCardXh(mStringMtype+"_collection", position+1);

                } else {/*正常卡*/
                    // No number is shown for the first callback, when the index is outside the
                    // list, or on an unlock card, which has no number to parse.
                    if (isFirst || mListData == null || mListData.size() <= position || CardUtil.isUnlockCard(mListData.get(position).getResLayout())) {/*没有对应数据，清空*/
                        // Clearing the label keeps a recycled number from showing on a lock
                        // placeholder or at an index with no data.
                        mTextTxh.setText("");

                    } else {
                        // Normal cards show their server number rather than their position,
                        // because the loaded list may start in the middle of the deck.
                        mTextTxh.setText(mListData.get(position).getCardxh() + ".");
                        /*记录卡片进度*/
                        String key = mStringMtype;
                        // Same key rule as initView and onPageViewClick. For example, mtype
                        // "zhuanti" with word "W" saves under "zhuanti_W", so each topic keeps its
                        // own progress apart from the plain category.
                        if (!TextUtils.isEmpty(mStringZhuanTiWord)) {
                            key = mStringMtype + "_" + mStringZhuanTiWord;
                        }
                        // cardxh must be numeric here, because Integer.parseInt throws on any
                        // other text.
                        SharedPreferencesUtil.getInstance(ZsCardActivity.this).setCardXh(key, Integer.parseInt(mListData.get(position).getCardxh()));

                    }
                }

                // The left arrow shows its off image only on the first entry of the loaded list,
                // not of the whole deck.
                if (position == 0) {
                    mImageLast.setImageResource(R.mipmap.play_btn_cardleftoff);

                } else {
                    mImageLast.setImageResource(R.mipmap.play_btn_cardlefton);

                }

                // The right arrow is off only on the last loaded entry, which may be a lock
                // placeholder. With an empty list it stays on.
                if (mListData != null && mListData.size() > 0 && position == mListData.size() - 1) {
                    mImageNext.setImageResource(R.mipmap.play_btn_cardrightoff);
                } else {
                    mImageNext.setImageResource(R.mipmap.play_btn_cardrighton);
                }
            }

            // CardView reports reaching the front of the list with a page value, which is sent as
            // cardxh of a previous-page request.
            @Override
            public void onLoadLastPage(int page) {
                super.onLoadLastPage(page);

                // Collection decks are fully loaded up front, so neither edge triggers a request.
                if (mBooleanIsFromCollection) return;
                /*获取上一页数据*/
                getCardData(page, false, null);

            }

            // CardView reports reaching the end of the list with a page value, which is sent as
            // cardxh of a next-page request.
            @Override
            public void onLoadNextPage(int page) {/*加载下一页*/
                super.onLoadNextPage(page);

                if (mBooleanIsFromCollection) return;
                /*获取下一页数据*/
                getCardData(page, true, null);

            }

        });

        // In collection mode the query runs on a pool thread and the list is filled back on the UI
        // thread, because mListData, the adapter and the views are touched only there.
        if (mBooleanIsFromCollection) {
            /*收藏的知识卡*/
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {

                    List<TiMuBean> queryTiMuBeans = null;
                    // "xc" and "sc" have their own queries; any other mtype is passed as the
                    // filter to queryCtbDetail.
                    if ("xc".equals(mStringMtype)) {
                        queryTiMuBeans = DbService.getInstance(ZsCardActivity.this).queryXcCtbDetail();
                    } else if ("sc".equals(mStringMtype)) {/*实词*/
                        queryTiMuBeans = DbService.getInstance(ZsCardActivity.this).queryScCtbDetail();
                    } else {
                        queryTiMuBeans = DbService.getInstance(ZsCardActivity.this).queryCtbDetail(mStringMtype);
                    }

                    // The result is copied into a final local so the UI-thread Runnable can
                    // capture it.
                    final List<TiMuBean> finalQueryTiMuBeans = queryTiMuBeans;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Both counts take the full query size before filtering. Rows whose
                            // tmtype is not tjz, mjtk or xz are therefore counted but not shown.
                            mIntTotalCnt = finalQueryTiMuBeans.size();
                            mIntUnlockCnt = finalQueryTiMuBeans.size();
                            // Each row gets the layout id that matches its tmtype; rows of any
                            // other type are dropped from the deck.
                            for (TiMuBean queryTiMuBean : finalQueryTiMuBeans) {
                                String tmType = queryTiMuBean.getTmtype();
                                if ("tjz".equals(tmType)) {
                                    queryTiMuBean.setResLayout(R.layout.item_card_tjz);
                                    mListData.add(queryTiMuBean);

                                } else if ("mjtk".equals(tmType)) {
                                    queryTiMuBean.setResLayout(R.layout.item_card_tk);
                                    mListData.add(queryTiMuBean);

                                } else if ("xz".equals(tmType)) {
                                    queryTiMuBean.setResLayout(R.layout.item_card_xz);
                                    mListData.add(queryTiMuBean);

                                }

                            }

                            // The adapter is refreshed once after all rows are added, before the
                            // scroll, so the target position already exists.
                            mCardView.notifyDataSetChanged();

                            /*滚动到上次浏览的位置*/
                            int txh = SharedPreferencesUtil.getInstance(ZsCardActivity.this).getCardXh(mStringMtype+"_collection"); /*当前看的题号*/
                            // Restores the saved 1-based position. A value of 0 or one past the
                            // list gives a position outside the range, so no scroll happens and
                            // the deck stays at the start.
                            int position = txh - 1;
                            if(position>=0 && position < mListData.size()) {
                                mCardView.scrollToPosition(position);
                            }

                        }
                    });

                }
            });

        } else {
            /*正常的知识卡*/
            String key = mStringMtype;
            // The saved number is looked up under the same key that onItemPositionChanged writes.
            if (!TextUtils.isEmpty(mStringZhuanTiWord)) {
                key = mStringMtype + "_" + mStringZhuanTiWord;
            }
            // The saved number is sent as the cardxh of the first request, so the server builds
            // the first page around that card. The callback then scrolls to the matching entry.
            int txh = SharedPreferencesUtil.getInstance(this).getCardXh(key); /*当前看的题号*/
            getCardData(txh, true, new IOnSuccess() {
                @Override
                public void onSuccess() {/*获取到第一页数据*/

                    /*滚动到对应的位置*/
                    int position = -1;
                    // Matches on the cardxh string. For example, a saved 37 finds the card whose
                    // cardxh is "37"; a lock placeholder without a number never matches.
                    for (int i = 0; i < mListData.size(); i++) {
                        CardBean cardBean = mListData.get(i);
                        String txh_ = cardBean.getCardxh();
                        if (("" + txh).equals(txh_)) {
                            position = i;
                            break;
                        }
                    }

                    // If no loaded card carries that number, the deck stays at position 0.
                    if (position >= 0) {
                        mCardView.scrollToPosition(position);

                    }


                }
            });

        }

    }

    /**
     * 获取知识卡片数据
     *
     * @param cardXh      请求的题号
     * @param isNext      true下一页 false上一页
     * @param iOnFinish    获取数据完成回调
     */
    private void getCardData(final int cardXh, final boolean isNext, final IOnSuccess iOnFinish) {
        // Drops the call while another request is in flight, so overlapping edge callbacks cannot
        // add the same page twice. A dropped call also never runs its iOnFinish.
        if (mBooleanIsGetCardData) return;
        mBooleanIsGetCardData = true;

        HashMap<String, String> params = new HashMap<>();
        // Picks the server action from mtype; the two topic kinds also send the word. For any
        // other mtype no action is added and only cardxh is sent.
        if("zhlx".equals(mStringMtype)) {/*综合练习知识卡*/
            params.put("action","queryZhlxCardPage");

        } else if("xc".equals(mStringMtype)) {
            params.put("action","queryXcxzCardPage");

        } else if("sc".equals(mStringMtype)) {/*实词*/
            params.put("action","queryScxzCardPage");

        } else if("tjz".equals(mStringMtype)) {
            params.put("action","queryTjzCardPage");

        } else if("mjtk".equals(mStringMtype)) {
            params.put("action","queryMjtkCardPage");

        } else if("zhuanti".equals(mStringMtype)) {/*专题*/
            params.put("action","queryXcxzCardPageByWord");
            params.put("word",mStringZhuanTiWord);

        } else if("zhuanti_sc".equals(mStringMtype)) {/*实词专题*/
            params.put("action","queryScxzCardPageByWord");
            params.put("word",mStringZhuanTiWord);

        }

        // cardxh is the card number the page is requested around; which cards the reply holds is
        // decided by the server.
        params.put("cardxh",cardXh+"");

        HttpUtil.getInstance().postFormRequest(ZsCardActivity.this, "https://api.example//miniapp/wyw/wyw.ashx", params, "", new HttpUtil.DataCallBack() {

            @Override
            public void requestSuccess(String result) throws Exception {
                // Cleared before parsing, so a parse failure or an error status still allows the
                // next load.
                mBooleanIsGetCardData = false;

                ZskBean zskBean = mGson.fromJson(result, ZskBean.class);
                // Status 0 is the only success case. Any other status is passed whole to
                // RequestFailStausUtil and leaves the list unchanged.
                if (zskBean.getStatus() == 0) {
                    // An empty count becomes 0; a non-numeric count makes Integer.parseInt throw.
                    mIntTotalCnt = TextUtils.isEmpty(zskBean.getTotal_cnt())?0:Integer.parseInt(zskBean.getTotal_cnt());
                    mIntUnlockCnt = TextUtils.isEmpty(zskBean.getUnlock_cnt())?0:Integer.parseInt(zskBean.getUnlock_cnt());

                    // Before a following page is appended, a lock placeholder at the tail is
                    // removed so the new cards follow the last real card. A fresh placeholder is
                    // added further down if the reply still marks the next page as locked.
                    if(isNext && mListData.size() > 0) { /*是获取下一页的数据*/
                        CardBean cardBean = mListData.get(mListData.size() - 1);
                        int layout = cardBean.getResLayout();
                        if(layout == R.layout.item_adunlock_card ||
                           layout == R.layout.item_vipunlock_card) {
                            mListData.remove(cardBean);
                        }

                    }

                    /*处理显示上次看到的位置*/
                    int position = -1;
                    // A reply without items still updates the counts and may still add a lock
                    // placeholder.
                    List<TiMuBean> items = zskBean.getItems();
                    if(items != null) {
                        // For a previous page, items are walked from last to first and each is
                        // inserted at index 0, which leaves them in server order at the front of
                        // the list.
                        if(!isNext /*上一页*/) {/*放当前的数据*/
                            int addPosition = 0;
                            for (int i = items.size()-1; i >=0 ; i--) {
                                TiMuBean tiMuBean = items.get(i);
                                tiMuBean.setGameScene(mStringMtype);
                                String tmType = tiMuBean.getTmtype();
                                if ("tjz".equals(tmType)) {
                                    tiMuBean.setResLayout(R.layout.item_card_tjz);
                                    mListData.add(0, tiMuBean);
                                    addPosition++;

                                } else if ("mjtk".equals(tmType)) {
                                    tiMuBean.setResLayout(R.layout.item_card_tk);
                                    mListData.add(0, tiMuBean);
                                    addPosition++;

                                } else if ("xz".equals(tmType)) {
                                    tiMuBean.setResLayout(R.layout.item_card_xz);
                                    mListData.add(0, tiMuBean);
                                    addPosition++;
                                }
                            }

                            // Prepending shifts the current card by the number of inserted items,
                            // and this keeps it on screen. For example, current index 3 with 10
                            // cards inserted scrolls to 13. Skipped types are not counted, which
                            // matches the insertions.
                            position = addPosition+ mIntRecycCurrentIndex;

                        } else { /*下一页*/
                            // For a next page, cards are appended in server order. position stays
                            // -1, so the view does not jump.
                            for (TiMuBean tiMuBean : items) {
                                tiMuBean.setGameScene(mStringMtype);
                                String tmType = tiMuBean.getTmtype();
                                if ("tjz".equals(tmType)) {
                                    tiMuBean.setResLayout(R.layout.item_card_tjz);
                                    mListData.add(tiMuBean);

                                } else if ("mjtk".equals(tmType)) {
                                    tiMuBean.setResLayout(R.layout.item_card_tk);
                                    mListData.add(tiMuBean);

                                } else if ("xz".equals(tmType)) {
                                    tiMuBean.setResLayout(R.layout.item_card_xz);
                                    mListData.add(tiMuBean);

                                }

                            }

                        }

                    }


                    /*添加解锁的卡片*/
                    String nextpage_locktype = zskBean.getNextpage_locktype();
                    // "1" builds an ad lock card and "2" a VIP lock card; any other value adds
                    // none. The placeholder is always appended at the end of the list.
                    if("1".equals(nextpage_locktype) ||/*广告解锁*/
                       "2".equals(nextpage_locktype) /*VIP解锁*/ ) {
                        TiMuBean tiMuBean = new TiMuBean();
                        tiMuBean.setResLayout(nextpage_locktype.equals("1")?R.layout.item_adunlock_card:R.layout.item_vipunlock_card);

                        // The placeholder carries the counts that setAdUnlockData and
                        // setVipUnlockData show, and the ad count is later sent back as
                        // unlock_cnt.
                        tiMuBean.setTotal_cnt(zskBean.getTotal_cnt());
                        tiMuBean.setAd_unlock_cnt(zskBean.getAd_unlock_cnt());

                        mListData.add(tiMuBean);
                    }

                    // One refresh after all list changes, then the optional scroll, then the
                    // caller's callback. That callback may itself search mListData and scroll.
                    mCardView.notifyDataSetChanged();

                    /*滑到显示的位置*/
                    if(position >= 0) {
                        mCardView.scrollToPosition(position);
                    }

                    // iOnFinish runs only on status 0. On an error status or a network failure it
                    // is never called.
                    if(iOnFinish != null) {
                        iOnFinish.onSuccess();
                    }

                } else {
                    /*处理状态码*/
                    RequestFailStausUtil.handlerRequestErrorStatus(ZsCardActivity.this, result);

                }
            }

            @Override
            public void requestFailure(Request request, IOException e) {
                // A network failure only clears the flag and shows a toast; the list is left as it
                // was.
                mBooleanIsGetCardData = false;
                ToastUtils.showShortToast("请检查当前网络");
            }
        });

    }

    /**
     * Binds a choice card. It shows the decoded question with the target word marked, up to three
     * options and the collection toggle, scales the option area to fit, and keeps the answer
     * hidden until revealed.
     */
    private void setXztData(ViewHolder viewHolder, final TiMuBean tiMuBean, final int position) {
        String timu = tiMuBean.getTimu();
        final TextView tv_timu = viewHolder.getView(R.id.tv_timu);
        final TextView tv_timu_des = viewHolder.getView(R.id.tv_timu_des);
        // Source and question text are stored URL-encoded and decoded with URLDecoder. Empty or
        // null values become "", so SpannableString and setText never receive null.
        String chuchuString = tiMuBean.getChuchu();
        if (TextUtils.isEmpty(chuchuString)) {
            chuchuString = "";
        }else{
            chuchuString = URLDecoder.decode(chuchuString);
        }
        TextView tv_chuchu = viewHolder.getView(R.id.tv_chuchu);
        tv_chuchu.setText(chuchuString);

        // The word is decoded separately because it is stored encoded like the question.
        String word = tiMuBean.getWord(); // 要变色的
        if (TextUtils.isEmpty(timu)) { // 题目
            timu = "";
        }else{
            timu = URLDecoder.decode(timu);
        }

        SpannableString spannableString = new SpannableString(timu);
        if (!TextUtils.isEmpty(word)) {
            // The description line appears only when a target word exists.
            tv_timu_des.setVisibility(View.VISIBLE);
            // The spans cover only the one character at the first match. For example, a question
            // "ABCDE" with word "C" marks index 2 to 3; a word not found leaves the text plain.
            int indexOf = timu.indexOf(URLDecoder.decode(word));
            if (indexOf >= 0) {
                UnderlineSpan underlineSpan = new UnderlineSpan();
                spannableString.setSpan(underlineSpan, indexOf, indexOf + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan foreGroundColorSpan = new ForegroundColorSpan(Color.parseColor("#d0a876"));
                spannableString.setSpan(foreGroundColorSpan, indexOf, indexOf + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            }

        } else {
            tv_timu_des.setVisibility(View.GONE);
        }
        tv_timu.setText(spannableString);

        TextView tv_optiona = viewHolder.getView(R.id.tv_optiona);
        TextView tv_optionb = viewHolder.getView(R.id.tv_optionb);
        TextView tv_optionc = viewHolder.getView(R.id.tv_optionc);

        String optiona = tiMuBean.getOptiona();
        String optionb = tiMuBean.getOptionb();
        String optionc = tiMuBean.getOptionc();
        // An empty option is hidden and cleared, so a recycled holder shows no text left from an
        // earlier card.
        if (!TextUtils.isEmpty(optiona)) {
            tv_optiona.setVisibility(View.VISIBLE);
            tv_optiona.setText(URLDecoder.decode(optiona));

        } else {
            tv_optiona.setVisibility(View.GONE);
            tv_optiona.setText("");
        }
        if (!TextUtils.isEmpty(optionb)) {
            tv_optionb.setVisibility(View.VISIBLE);
            tv_optionb.setText(URLDecoder.decode(optionb));

        } else {
            tv_optionb.setVisibility(View.GONE);
            tv_optionb.setText("");
        }
        if (!TextUtils.isEmpty(optionc)) {
            tv_optionc.setVisibility(View.VISIBLE);
            tv_optionc.setText(URLDecoder.decode(optionc));

        } else {
            tv_optionc.setVisibility(View.GONE);
            tv_optionc.setText("");
        }

        /*处理收藏功能*/
        final LinearLayout ll_sc = viewHolder.getView(R.id.ll_sc);
        final ImageView iv_sc = viewHolder.getView(R.id.iv_sc);
        final TextView tv_sc = viewHolder.getView(R.id.tv_sc);
        // The collection state is read on a pool thread and applied on the UI thread to the views
        // captured for this bind.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final boolean inCtb = DbService.getInstance(ZsCardActivity.this).isInCtb(tiMuBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (inCtb) {
                            iv_sc.setImageResource(R.mipmap.play_btn_cardscon);
                            tv_sc.setText("已收藏");
                        } else {
                            iv_sc.setImageResource(R.mipmap.play_btn_cardscoff);
                            tv_sc.setText("收藏");
                        }

                    }
                });

            }
        });

        ll_sc.setOnClickListener(new CustClickListener() {

            // Guard for each listener: further taps are ignored until the database write finishes
            // and the UI update clears it.
            private boolean isClick;

            @Override
            protected void onViewClick(View v) {
                if (isClick) return;
                isClick = true;
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {

                        // The state is read again at tap time and flipped: a present row is
                        // removed and an absent one inserted. The icon and label then show the
                        // opposite of the state read.
                        final boolean inCtb = DbService.getInstance(ZsCardActivity.this).isInCtb(tiMuBean);
                        if (inCtb) {
                            DbService.getInstance(ZsCardActivity.this).removeCtbTiMu(tiMuBean);
                        } else {
                            DbService.getInstance(ZsCardActivity.this).insertCtb(tiMuBean);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inCtb) {
                                    iv_sc.setImageResource(R.mipmap.play_btn_cardscoff);
                                    tv_sc.setText("收藏");

                                } else {
                                    iv_sc.setImageResource(R.mipmap.play_btn_cardscon);
                                    tv_sc.setText("已收藏");
                                }

                                isClick = false;

                            }
                        });

                    }
                });

            }
        });

        final FrameLayout fl_max_height_container = viewHolder.getView(R.id.fl_option_max_height_container);
        final LinearLayout ll_scale = viewHolder.getView(R.id.ll_option_scale);
        // The scale is reset first, so a holder shrunk for an earlier card starts at full size
        // when the new content fits.
        ll_scale.setScaleX(1.0f);
        ll_scale.setScaleY(1.0f);
        fl_max_height_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the check runs once per bind; otherwise every
                // later layout pass would run it again.
                fl_max_height_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containHeight = fl_max_height_container.getHeight();
                int height = ll_scale.getHeight();
                // Shrinks the option block evenly to fit, pivoting at the top centre. For example,
                // a 400 px container and a 500 px block give a scale of 0.8.
                if (height > containHeight) {
                    /*需要缩放*/
                    float scale = containHeight*1.0f / height;
                    ll_scale.setPivotY(0);
                    ll_scale.setPivotX(1.0f * ll_scale.getWidth() / 2);
                    ll_scale.setScaleX(scale);
                    ll_scale.setScaleY(scale);
                }

            }
        });

        /*处理答案显示*/
        final TextView tv_answer = viewHolder.getView(R.id.tv_answer);
        final TextView tv_show_answer = viewHolder.getView(R.id.tv_show_answer);
        String answerString = tiMuBean.getAnswer();
        // The answer letter is mapped to the option text, which is still encoded and is decoded
        // when set. Any letter other than A, B or C shows nothing.
        if ("A".equals(answerString)) {
            answerString = optiona;
        } else if ("B".equals(answerString)) {
            answerString = optionb;
        } else if ("C".equals(answerString)) {
            answerString = optionc;
        } else {
            answerString = "";
        }
        tv_answer.setText(TextUtils.isEmpty(answerString)?"":URLDecoder.decode(answerString));

        /*查看答案*/
        if (tiMuBean.isShowDaAn()) {
            // showDaAn lives on the bean, so a card rebound after scrolling keeps its answer
            // revealed without the button.
            tv_show_answer.setVisibility(View.GONE);
            tv_answer.setVisibility(View.VISIBLE);
            tv_show_answer.setOnClickListener(null);

        } else {
            tv_show_answer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the answer's space, so the card does not resize
            // when it appears.
            tv_answer.setVisibility(View.INVISIBLE);
            tv_show_answer.setOnClickListener(new CustClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // Ignores taps once the answer is visible.
                    if (tv_answer.getVisibility() == View.VISIBLE) return;

                    tiMuBean.setShowDaAn(true);
                    tv_answer.setVisibility(View.VISIBLE);
                    tv_show_answer.setVisibility(View.GONE);

                    /*答案显示动画*/
                    Animation gridIn = AnimationUtils.loadAnimation(ZsCardActivity.this, R.anim.grid_in);
                    // Sets the duration of the loaded grid_in animation to 100 ms.
                    gridIn.setDuration(100);
                    tv_answer.startAnimation(gridIn);

                }
            });

        }

    }

    /**
     * Binds a tjz card. It shows the decoded question and source, scales to fit, and binds the
     * collection toggle; two character boxes show the word and the answer, together with the
     * explanation, once revealed.
     */
    private void setTjzData(ViewHolder viewHolder, final TiMuBean tiMuBean, final int position) {
        String timu = tiMuBean.getTimu();
        TextView tv_timu = viewHolder.getView(R.id.tv_timu);
        tv_timu.setText(TextUtils.isEmpty(timu)?"":URLDecoder.decode(timu));

        String chuchuString = tiMuBean.getChuchu();
        if (TextUtils.isEmpty(chuchuString)) {
            chuchuString = "";
        }else{
            chuchuString = URLDecoder.decode(chuchuString);
        }
        TextView tv_chuchu = viewHolder.getView(R.id.tv_chuchu);
        tv_chuchu.setText(chuchuString);

        final FrameLayout fl_max_height_container = viewHolder.getView(R.id.fl_option_max_height_container);
        final LinearLayout ll_scale = viewHolder.getView(R.id.ll_option_scale);
        ll_scale.setScaleX(1.0f);
        ll_scale.setScaleY(1.0f);
        // Runs once per bind with the same fit rule as the choice card: scale = container height /
        // block height, applied only when the block is taller.
        fl_max_height_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fl_max_height_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containHeight = fl_max_height_container.getHeight();
                int height = ll_scale.getHeight();
                if (height > containHeight) {
                    /*需要缩放*/
                    float scale = containHeight*1.0f / height;
                    ll_scale.setPivotY(0);
                    ll_scale.setPivotX(1.0f * ll_scale.getWidth() / 2);
                    ll_scale.setScaleX(scale);
                    ll_scale.setScaleY(scale);
                }

            }
        });

        /*处理收藏功能*/
        final LinearLayout ll_sc = viewHolder.getView(R.id.ll_sc);
        final ImageView iv_sc = viewHolder.getView(R.id.iv_sc);
        final TextView tv_sc = viewHolder.getView(R.id.tv_sc);
        // Reads the collection state in the background and updates the UI, as the choice card
        // does.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final boolean inCtb = DbService.getInstance(ZsCardActivity.this).isInCtb(tiMuBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (inCtb) {
                            iv_sc.setImageResource(R.mipmap.play_btn_cardscon);
                            tv_sc.setText("已收藏");
                        } else {
                            iv_sc.setImageResource(R.mipmap.play_btn_cardscoff);
                            tv_sc.setText("收藏");
                        }

                    }
                });

            }
        });

        // Same toggle as the choice card. It has its own isClick guard, so a pending write on one
        // card does not block taps on another.
        ll_sc.setOnClickListener(new CustClickListener() {

            private boolean isClick;

            @Override
            protected void onViewClick(View v) {
                if (isClick) return;
                isClick = true;
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {

                        final boolean inCtb = DbService.getInstance(ZsCardActivity.this).isInCtb(tiMuBean);
                        if (inCtb) {
                            DbService.getInstance(ZsCardActivity.this).removeCtbTiMu(tiMuBean);
                        } else {
                            DbService.getInstance(ZsCardActivity.this).insertCtb(tiMuBean);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inCtb) {
                                    iv_sc.setImageResource(R.mipmap.play_btn_cardscoff);
                                    tv_sc.setText("收藏");

                                } else {
                                    iv_sc.setImageResource(R.mipmap.play_btn_cardscon);
                                    tv_sc.setText("已收藏");
                                }

                                isClick = false;

                            }
                        });

                    }
                });

            }
        });

        /*显示答案*/
        TextView tv_tongjiazi1 = viewHolder.getView(R.id.tv_tongjiazi1);
        TextView tv_tongjiazi2 = viewHolder.getView(R.id.tv_tongjiazi2);
        String word = tiMuBean.getWord();
        String answer = tiMuBean.getAnswer();
        // word and answer are decoded once here, so the revealed state and a later tap show the
        // same text.
        if(TextUtils.isEmpty(word)) {
            word = "";
        }else{
            word = URLDecoder.decode(word);
        }
        if(TextUtils.isEmpty(answer)) {
            answer = "";
        } else {
            answer = URLDecoder.decode(answer);
        }

        final ImageView iv_show_answer_icon = viewHolder.getView(R.id.iv_show_answer_icon);
        final TextView tv_answer = viewHolder.getView(R.id.tv_answer);
        final TextView tv_show_answer = viewHolder.getView(R.id.tv_show_answer);
        String jiexi = tiMuBean.getJiexi();
        // The explanation is set in both states; only its visibility differs.
        tv_answer.setText(TextUtils.isEmpty(jiexi)?"":URLDecoder.decode(jiexi));
        if (tiMuBean.isShowDaAn()) {/*已经查看过答案了*/
            iv_show_answer_icon.setVisibility(View.VISIBLE);
            tv_show_answer.setVisibility(View.GONE);
            tv_answer.setVisibility(View.VISIBLE);
            tv_show_answer.setOnClickListener(null);

            tv_tongjiazi1.setText(word);
            tv_tongjiazi2.setText(answer);
            tv_tongjiazi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
            tv_tongjiazi2.setBackgroundResource(R.mipmap.play_fontbg_putright);

        } else {/*没有查看过答案*/
            // An unrevealed card clears both boxes and resets their backgrounds, because the
            // holder may come from a revealed card.
            tv_tongjiazi1.setText("");
            tv_tongjiazi2.setText("");
            tv_tongjiazi1.setBackgroundResource(R.mipmap.play_fontbg_unput);
            tv_tongjiazi2.setBackgroundResource(R.mipmap.play_fontbg_unput);

            tv_show_answer.setVisibility(View.VISIBLE);
            tv_answer.setVisibility(View.INVISIBLE);
            iv_show_answer_icon.setVisibility(View.GONE);
            // Copies for the anonymous listener, which can capture only effectively final locals.
            final String finalWord = word;
            final String finalAnswer = answer;
            tv_show_answer.setOnClickListener(new CustClickListener() {
                @Override
                protected void onViewClick(View v) {
                    if (tv_answer.getVisibility() == View.VISIBLE) return;

                    tiMuBean.setShowDaAn(true);

                    tv_tongjiazi1.setText(finalWord);
                    tv_tongjiazi2.setText(finalAnswer);
                    tv_tongjiazi1.setBackgroundResource(R.mipmap.play_fontbg_putright);
                    tv_tongjiazi2.setBackgroundResource(R.mipmap.play_fontbg_putright);

                    iv_show_answer_icon.setVisibility(View.VISIBLE);
                    tv_answer.setVisibility(View.VISIBLE);
                    tv_show_answer.setVisibility(View.GONE);

                    /*动画显示*/
                    Animation gridIn = AnimationUtils.loadAnimation(ZsCardActivity.this, R.anim.grid_in);
                    gridIn.setDuration(100);
                    tv_answer.startAnimation(gridIn);

                }
            });
        }

    }

    /**
     * Builds the fill-in sentence. The sentence is split into clauses, each followed by its
     * punctuation; the clause equal to the answer becomes an EditText box and the others become
     * TextViews inside ll_juzi_container.
     */
    private void setMjtkData(ViewHolder viewHolder, final TiMuBean tiMuBean, final int position) {
        final LinearLayout ll_juzi_container = viewHolder.getView(R.id.ll_juzi_container);
        int childCount = ll_juzi_container.getChildCount();
        List<TextView> textViewList = new ArrayList<>();
        View editView = null;
        // Existing children are split into reusable TextViews and the single view tagged "edit".
        for (int i = 0; i < childCount; i++) {
            View childAt = ll_juzi_container.getChildAt(i);
            if (!"edit".equals(childAt.getTag())) {
                textViewList.add((TextView) childAt);
            } else {
                editView = childAt;
            }
        }

        // Only the TextViews are removed, so the edit view keeps its place and, on rebind, stays
        // the last child.
        for (TextView textView : textViewList) {
            ll_juzi_container.removeView(textView);
        }

        String juzi = tiMuBean.getJuzi();
        String answer = tiMuBean.getAnswer();
        // With no sentence or no answer, the method returns before the collection and answer
        // controls are bound.
        if (TextUtils.isEmpty(juzi) || TextUtils.isEmpty(answer)) {
            return;
        }

        // The edit view is created once per container and tagged, so later binds recognise it.
        if (editView == null) {
            editView = View.inflate(ZsCardActivity.this, R.layout.item_edit_mjtk, null);
            editView.setTag("edit");
        }

        final FrameLayout fl_edit_juzi = editView.findViewById(R.id.fl_edit_juzi);
        final TextView tv_biaodian = editView.findViewById(R.id.tv_biaodian);
        final EditText et_juzi = editView.findViewById(R.id.et_juzi);
        et_juzi.getPaint().setStrokeWidth(1.3f);
        et_juzi.setTextColor(Color.parseColor("#ffffff"));
        et_juzi.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitScreenSizeDp2Px(ZsCardActivity.this, 27));
        // Disabled so the box shows only text set by code.
        et_juzi.setEnabled(false);

        // Text views, the edit frame and the punctuation view all use this same fitted row height.
        int lineHeight = ScreenUtils.getFitScreenSizeDp2Px(ZsCardActivity.this, 48);
        /*显示句子*/
        /*追加用户输入框*/

        juzi = URLDecoder.decode(juzi);
        answer = URLDecoder.decode(answer);
        List<String> allDanJuFromJuZi = TextFormatUtil.getAllDanJuFromJuZi(juzi);
        // The answer must be exactly one of the clauses; otherwise nothing more is built.
        if (allDanJuFromJuZi == null || allDanJuFromJuZi.size() <= 0 || !allDanJuFromJuZi.contains(answer)) {

            return;
        }

        // isAddEdit turns true at the first clause equal to the answer, so only that clause
        // becomes the box; a later equal clause is shown as text.
        boolean isAddEdit = false;
        int addTextViewIndex = 0;
        for (int i = 0; i < allDanJuFromJuZi.size(); i++) {
            String danju = allDanJuFromJuZi.get(i);
            View contentView = null;
            boolean isEdit = false;
            /*先处理单句和之后的标点*/
            if (!isAddEdit) {/*还没添加编辑框*/
                if (danju.equals(answer)) {
                    contentView = editView;
                    isEdit = true;

                } else {
                    // TextViews removed above are reused in order. New ones are created only when
                    // the sentence has more clauses than the last one shown in this holder.
                    if (addTextViewIndex < textViewList.size()) {
                        /*从已有的里面拿*/
                        contentView = textViewList.get(addTextViewIndex);

                    } else {
                        /*需要新增*/
                        contentView = new TextView(ZsCardActivity.this);
                    }

                    addTextViewIndex++;
                }

            } else {/*已添加编辑框，后面都是textview*/
                if (addTextViewIndex < textViewList.size()) {
                    /*从已有的里面拿*/
                    contentView = textViewList.get(addTextViewIndex);

                } else {
                    /*需要新增*/
                    contentView = new TextView(ZsCardActivity.this);

                }

                addTextViewIndex++;
            }

            if (contentView != null) {
                ViewParent parent = contentView.getParent();
                Object tag = contentView.getTag();
                // A reused TextView is detached from any parent first, because addView throws when
                // a child already has one. The edit view is skipped because it stays in the
                // container.
                if (parent != null && !"edit".equals(tag)) {/*重用，如果有父布局，需要移除父布局*/
                    ((ViewGroup) parent).removeView(contentView);
                }

                /*先处理标点*/
                int biaodianStart = juzi.indexOf(danju) + danju.length();
                // Collects the punctuation that directly follows the first occurrence of the
                // clause. For example, with sentence "AB，CD。" and clause "AB", the scan starts at
                // index 2, takes "，" and stops at "C", provided isBiaoDian accepts "，" and rejects
                // "C".
                String biaodian = "";
                if (biaodianStart < juzi.length()) {
                    for (int j = biaodianStart; j < juzi.length(); j++) {
                        if (!TextFormatUtil.isBiaoDian("" + juzi.charAt(j))) {
                            break;
                        }
                        biaodian += "" + juzi.charAt(j);
                    }

                }

                if (!isEdit) {/*显示正常句子*/
                    final TextView tv_juzi = (TextView) contentView;
                    tv_juzi.setPadding(0, 0, ScreenUtils.dp2px(ZsCardActivity.this, 4), 0);
                    tv_juzi.getPaint().setStrokeWidth(1.3f);
                    tv_juzi.setTextColor(Color.parseColor("#ffffff"));
                    tv_juzi.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitScreenSizeDp2Px(ZsCardActivity.this, 27));
                    tv_juzi.setGravity(Gravity.CENTER);
                    tv_juzi.setText(danju + biaodian);

                    // Each clause gets a fixed row height and only as much width as its text and 4
                    // dp right padding need.
                    LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, lineHeight);

                    // Text after the box is appended. Text before the box goes just ahead of it
                    // when the box is still in the container from an earlier bind; otherwise it is
                    // appended as usual.
                    if (isAddEdit /*添加过edittext*/) {
                        ll_juzi_container.addView(tv_juzi, linearLayoutParams);

                    } else {
                        /*edittext还没加进去*/
                        if (containsEdit(ll_juzi_container, editView)) {
                            /*添加到edittext前面*/
                            ll_juzi_container.addView(tv_juzi, ll_juzi_container.getChildCount() - 1, linearLayoutParams);
                        } else {
                            ll_juzi_container.addView(tv_juzi, linearLayoutParams);
                        }

                    }

                } else {
                    isAddEdit = true;
                    /*计算edittext所有长度*/

                    float measureText = et_juzi.getPaint().measureText("" + danju);
                    // The box width fits the clause in the box's paint plus 1 px and 4 dp. For
                    // example, a 100.6 px measure with 4 dp at 8 px gives (int) 109.6 = 109 px.
                    int editLength = (int) (measureText + 1 + ScreenUtils.dp2px(ZsCardActivity.this, 4));
                    LayoutParamsUtil.setLinearLayoutParams(fl_edit_juzi, editLength, lineHeight, null);

                    /*显示标点符号*/
                    tv_biaodian.getPaint().setStrokeWidth(1.3f);
                    tv_biaodian.setTextColor(Color.parseColor("#ffffff"));
                    tv_biaodian.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getFitScreenSizeDp2Px(ZsCardActivity.this, 27));
                    tv_biaodian.setGravity(Gravity.CENTER);
                    tv_biaodian.setText(biaodian);

                    // The punctuation after the answer clause is shown beside the box in its own
                    // view, so it is never part of the editable text.
                    LayoutParamsUtil.setLinearLayoutParams(tv_biaodian, ViewGroup.LayoutParams.MATCH_PARENT, lineHeight, null);

                    /*设置EditText规则*/
                    et_juzi.setFilters(new InputFilter[]{new InputFilter() {
                        // Two filters apply: this one checks characters, and a LengthFilter caps
                        // the text at the clause length, so a 3-character clause allows 3.
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            // Rejects the whole insertion if any character falls outside the
                            // accepted range; returning null keeps the input as given.
                            for(int i = start;i < end;i++) {
                                if(!isChinese(source.charAt(i))) {
                                    return "";
                                }

                            }
                            return null;// 返回null表示接收输入的字符
                        }

                        private boolean isChinese(char c) {
                            // Accepts only characters from 0x4E00 to 0x9FA5 inclusive.
                            if(c>=0x4e00&&c<=0x9fa5){
                                return true;
                            }
                            return false;
                        }

                    }, new InputFilter.LengthFilter(danju.length())});

                    // When the box is already in place, only its text is cleared. Otherwise it is
                    // added after the clauses placed so far.
                    if (containsEdit(ll_juzi_container, editView)) {/*已经填充过了*/
                        /*重置EditText*/
                        et_juzi.setText("");

                    } else {
                        /*添加edit*/
                        ll_juzi_container.addView(editView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                }

            }

        }

        /*处理收藏逻辑*/
        final LinearLayout ll_sc = viewHolder.getView(R.id.ll_sc);
        final ImageView iv_sc = viewHolder.getView(R.id.iv_sc);
        final TextView tv_sc = viewHolder.getView(R.id.tv_sc);
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Reads the collection state in the background and updates the UI, as the other
                // question cards do.
                final boolean inCtb = DbService.getInstance(ZsCardActivity.this).isInCtb(tiMuBean);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (inCtb) {
                            iv_sc.setImageResource(R.mipmap.play_btn_cardscon);
                            tv_sc.setText("已收藏");
                        } else {
                            iv_sc.setImageResource(R.mipmap.play_btn_cardscoff);
                            tv_sc.setText("收藏");
                        }

                    }
                });

            }
        });

        // Same add-or-remove toggle, with its own guard against repeated taps.
        ll_sc.setOnClickListener(new CustClickListener() {

            private boolean isClick;

            @Override
            protected void onViewClick(View v) {
                if (isClick) return;
                isClick = true;
                ThreadPoolUtils.execute(new Runnable() {
                    @Override
                    public void run() {

                        final boolean inCtb = DbService.getInstance(ZsCardActivity.this).isInCtb(tiMuBean);
                        if (inCtb) {
                            DbService.getInstance(ZsCardActivity.this).removeCtbTiMu(tiMuBean);
                        } else {
                            DbService.getInstance(ZsCardActivity.this).insertCtb(tiMuBean);
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (inCtb) {
                                    iv_sc.setImageResource(R.mipmap.play_btn_cardscoff);
                                    tv_sc.setText("收藏");

                                } else {
                                    iv_sc.setImageResource(R.mipmap.play_btn_cardscon);
                                    tv_sc.setText("已收藏");
                                }

                                isClick = false;

                            }
                        });

                    }
                });

            }
        });

        /*处理答案*/
        final TextView tv_answer = viewHolder.getView(R.id.tv_answer);
        final TextView tv_show_answer = viewHolder.getView(R.id.tv_show_answer);
        final ImageView iv_show_answer_icon = viewHolder.getView(R.id.iv_show_answer_icon);

        // The answer is the decoded clause, shown in both the box and the answer label.
        // TextView.setText also runs the input filters, so the box shows it only if every
        // character passes the range check, cut to the clause length.
        String finalAnswer = answer;
        tv_answer.setText(finalAnswer);
        // A revealed card puts the answer into the box at once on every bind; an unrevealed one
        // keeps the box empty after the reset above.
        if (tiMuBean.isShowDaAn()) {/*已经查看过答案*/
            et_juzi.setText(finalAnswer);
            tv_show_answer.setVisibility(View.GONE);
            tv_answer.setVisibility(View.VISIBLE);
            tv_show_answer.setOnClickListener(null);

            iv_show_answer_icon.setVisibility(View.VISIBLE);

        } else {
            tv_show_answer.setVisibility(View.VISIBLE);
            tv_answer.setVisibility(View.INVISIBLE);
            iv_show_answer_icon.setVisibility(View.GONE);
            tv_show_answer.setOnClickListener(new CustClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // Ignores taps once the answer is visible.
                    if (tv_answer.getVisibility() == View.VISIBLE) return;

                    /*显示答案到输入框*/
                    et_juzi.setText(finalAnswer);
                    tiMuBean.setShowDaAn(true);
                    tv_answer.setVisibility(View.VISIBLE);
                    tv_show_answer.setVisibility(View.GONE);
                    iv_show_answer_icon.setVisibility(View.VISIBLE);

                    /*答案显示动画*/
                    Animation gridIn = AnimationUtils.loadAnimation(ZsCardActivity.this, R.anim.grid_in);
                    gridIn.setDuration(100);
                    tv_answer.startAnimation(gridIn);

                }
            });

        }

    }

    /**
     * Checks identity against direct children only. It tells whether the edit view is still inside
     * the container.
     */
    private boolean containsEdit(LinearLayout container, View edit) {
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = container.getChildAt(i);
            if (childAt == edit) {
                return true;
            }
        }

        return false;
    }

    /**
     * Binds the ad lock card. It shows the counts, fits its content, plays a rewarded ad that asks
     * the server to unlock more cards, or offers the VIP purchase.
     */
    private void setAdUnlockData(ViewHolder viewHolder, TiMuBean tiMuBean, final int position) {
        /*设置数据*/
        final TextView tv_adunlock_cnt = viewHolder.getView(R.id.tv_adunlock_cnt);
        final String ad_unlock_cnt = tiMuBean.getAd_unlock_cnt();
        // A missing count shows "0".
        tv_adunlock_cnt.setText(TextUtils.isEmpty(ad_unlock_cnt)? "0" : ad_unlock_cnt);

        TextView tv_total_cnt = viewHolder.getView(R.id.tv_total_cnt);
        String total_cnt = tiMuBean.getTotal_cnt();
        tv_total_cnt.setText(!TextUtils.isEmpty(total_cnt)? total_cnt : "0");

        /*处理缩放*/
        final FrameLayout fl_max_height_container = viewHolder.getView(R.id.fl_max_height_container);
        final LinearLayout ll_scale = viewHolder.getView(R.id.ll_scale);
        ll_scale.setScaleX(1.0f);
        ll_scale.setScaleY(1.0f);
        // The height check is posted to run later on the UI thread instead of through a layout
        // listener, with the same fit rule as the question cards.
        fl_max_height_container.post(new Runnable() {
            @Override
            public void run() {
                int containHeight = fl_max_height_container.getHeight();
                int height = ll_scale.getHeight();
                if (height > containHeight) {
                    /*需要缩放*/
                    float scale = containHeight*1.0f / height;
                    ll_scale.setPivotY(0);
                    ll_scale.setPivotX(1.0f * ll_scale.getWidth() / 2);
                    ll_scale.setScaleX(scale);
                    ll_scale.setScaleY(scale);
                }

            }
        });

        TextView tv_see_ad = viewHolder.getView(R.id.tv_see_ad);
        tv_see_ad.setOnClickListener(new CustClickListener() {

            // Guard for each listener. It is set before the ad starts and cleared when the ad
            // fails or when the unlock request completes, whatever its result.
            private boolean isShowAd;

            @Override
            protected void onViewClick(View v) {
                if(isShowAd) return;
                isShowAd = true;

                /*激励视频*/
                AdPlayUtil.getInstance(ZsCardActivity.this).playJlAd(ZsCardActivity.this, new AdPlayUtil.AdPlayStatus() {
                    @Override
                    public void playShow(AdShowBean adShowBean) {

                    }

                    @Override
                    public void playSuccess(AdSuccessBean adSuccessBean) {
                        // The unlock request sends mtype, with topic decks rewritten to "xc_"+word
                        // or "sc_"+word, and the count taken from this placeholder.
                        HashMap<String, String> params2 = new HashMap<>();
                        params2.put("action","addUnlockCardCnt");
                        if("zhuanti".equals(mStringMtype)) { /*专题*/
                            params2.put("mtype","xc_"+mStringZhuanTiWord);

                        } else if("zhuanti_sc".equals(mStringMtype)) { /*实词专题*/
                            params2.put("mtype","sc_"+mStringZhuanTiWord);

                        } else {
                            params2.put("mtype",mStringMtype);

                        }
                        params2.put("unlock_cnt",ad_unlock_cnt);

                        HttpUtil.getInstance().postFormRequest(ZsCardActivity.this, "https://api.example//miniapp/wyw/wyw.ashx", params2, "", new HttpUtil.DataCallBack() {
                            @Override
                            public void requestSuccess(String result) throws Exception {

                                JSONObject jsonObject = new JSONObject(result);
                                // On status 0, the list is scanned from the end for the last card
                                // with a number. The page after it is then requested as a next
                                // page, which removes this placeholder.
                                if (JsonUtil.getIntInJson(jsonObject, "status", -1) == 0) {/*添加成功*/
                                    if(mListData != null) {
                                        for (int i = mListData.size()-1; i >= 0; i--) {/*从最后一个开始判断，*/
                                            CardBean cardBean = mListData.get(i);
                                            if(!CardUtil.isUnlockCard(cardBean.getResLayout())) {/*不是解锁卡片*/
                                                String cardxh = cardBean.getCardxh();
                                                if(!TextUtils.isEmpty(cardxh)) {
                                                    // For example, a last real card "40" requests cardxh
                                                    // 41. getCardData does nothing if another request is
                                                    // already in flight.
                                                    getCardData(Integer.parseInt(cardxh)+1, true, new IOnSuccess() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // After the load, the label is refreshed for the
                                                            // card on screen, which was the placeholder before
                                                            // the unlock.
                                                            if(mListData.size() > mIntRecycCurrentIndex) {
                                                                CardBean cardBean1 = mListData.get(mIntRecycCurrentIndex);
                                                                if(!CardUtil.isUnlockCard(cardBean1.getResLayout())) {/*是正常界面*/
                                                                    mTextTxh.setText(cardBean1.getCardxh() + ".");

                                                                }
                                                            }

                                                        }
                                                    });

                                                    break;
                                                }
                                            }

                                        }
                                    }
                                } else {

                                    /*处理状态码*/
                                    RequestFailStausUtil.handlerRequestErrorStatus(ZsCardActivity.this, result);

                                }

                                // Cleared only after the reply is handled, so the ad cannot be
                                // replayed while the unlock is pending.
                                isShowAd = false;

                            }

                            @Override
                            public void requestFailure(Request request, IOException e) {
                                isShowAd = false;

                                ToastUtils.showShortToast("请检查当前网络");

                            }
                        });

                        // The ad report is sent right after the unlock request starts, without
                        // waiting for its reply, and tags the scene with mtype.
                        if(adSuccessBean != null) {
                            String codeid = adSuccessBean.getCodeid();
                            String type = adSuccessBean.getType();
                            int clickCnt = adSuccessBean.getClickCnt();
                            GameActionUpLoadUtil.submitAdAction(ZsCardActivity.this, "jiesuo_zsk_"+mStringMtype, type, codeid, clickCnt);

                        }

                    }

                    @Override
                    public void playFailed(AdErrorBean adErrorBean) {
                        isShowAd = false;

                        // A failure with error code -1 shows no toast; the guard is cleared in
                        // every case.
                        if(adErrorBean != null && adErrorBean.getErrorCode() != -1) {
                            ToastUtils.showShortToast("广告加载失败");

                        }

                    }

                });

            }
        });

        // The VIP button stores a reload step in mRunnableAfterBuyVip and then hands the click to
        // ClickUtil with method "czVip". onActivityResult runs the stored step after a reported
        // payment.
        LinearLayout ll_czvip = viewHolder.getView(R.id.ll_czvip);
        ll_czvip.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View v) {
                /*充值VIP*/
                setmRunnableAfterBuyVip(new Runnable() {
                    @Override
                    public void run() {
                        // Same reload as after an ad unlock: request the page after the last
                        // numbered card and refresh the label of the card on screen.
                        if(mListData != null) {
                            for (int i = mListData.size()-1; i >= 0; i--) {/*从最后一个开始判断，*/
                                CardBean cardBean = mListData.get(i);
                                if(!CardUtil.isUnlockCard(cardBean.getResLayout())) {/*不是解锁卡片*/
                                    String cardxh = cardBean.getCardxh();
                                    if(!TextUtils.isEmpty(cardxh)) {
                                        getCardData(Integer.parseInt(cardxh)+1, true, new IOnSuccess() {
                                            @Override
                                            public void onSuccess() {
                                                if(mListData.size() > mIntRecycCurrentIndex) {
                                                    CardBean cardBean1 = mListData.get(mIntRecycCurrentIndex);
                                                    if(!CardUtil.isUnlockCard(cardBean1.getResLayout())) {/*是正常界面*/
                                                        mTextTxh.setText(cardBean1.getCardxh() + ".");

                                                    }
                                                }

                                            }
                                        });

                                        break;
                                    }
                                }

                            }
                        }

                    }
                });

                // The runnable is stored before the click is handed on, so it is in place whenever
                // a result arrives.
                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickUtil.click(ZsCardActivity.this, clickBean);

            }
        });

    }

    /**
     * Binds the VIP lock card. It shows the total count, scales to fit, and starts the same VIP
     * purchase flow as the ad lock card.
     */
    private void setVipUnlockData(ViewHolder viewHolder, TiMuBean tiMuBean, final int position) {
        /*设置数据*/
        TextView tv_total_cnt = viewHolder.getView(R.id.tv_total_cnt);
        String total_cnt = tiMuBean.getTotal_cnt();
        // A missing total shows "0".
        tv_total_cnt.setText(TextUtils.isEmpty(total_cnt)? "0" : total_cnt);

        /*处理缩放*/
        final FrameLayout fl_max_height_container = viewHolder.getView(R.id.fl_max_height_container);
        final LinearLayout ll_scale = viewHolder.getView(R.id.ll_scale);
        ll_scale.setScaleX(1.0f);
        ll_scale.setScaleY(1.0f);
        // Posted height check, using the same fit rule as the ad lock card.
        fl_max_height_container.post(new Runnable() {
            @Override
            public void run() {
                int containHeight = fl_max_height_container.getHeight();
                int height = ll_scale.getHeight();
                if (height > containHeight) {
                    /*需要缩放*/
                    float scale = containHeight*1.0f / height;
                    ll_scale.setPivotY(0);
                    ll_scale.setPivotX(1.0f * ll_scale.getWidth() / 2);
                    ll_scale.setScaleX(scale);
                    ll_scale.setScaleY(scale);
                }

            }
        });

        // Stores the same reload step and the same "czVip" click as the ad lock card's VIP button.
        LinearLayout ll_czvip = viewHolder.getView(R.id.ll_czvip);
        ll_czvip.setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View v) {
                /*充值VIP*/
                setmRunnableAfterBuyVip(new Runnable() {
                    @Override
                    public void run() {
                        if(mListData != null) {
                            for (int i = mListData.size()-1; i >= 0; i--) {/*从最后一个开始判断，*/
                                CardBean cardBean = mListData.get(i);
                                if(!CardUtil.isUnlockCard(cardBean.getResLayout())) {/*不是解锁卡片*/
                                    String cardxh = cardBean.getCardxh();
                                    if(!TextUtils.isEmpty(cardxh)) {
                                        getCardData(Integer.parseInt(cardxh)+1, true, new IOnSuccess() {
                                            @Override
                                            public void onSuccess() {
                                                if(mListData.size() > mIntRecycCurrentIndex) {
                                                    CardBean cardBean1 = mListData.get(mIntRecycCurrentIndex);
                                                    if(!CardUtil.isUnlockCard(cardBean1.getResLayout())) {/*是正常界面*/
                                                        mTextTxh.setText(cardBean1.getCardxh() + ".");

                                                    }
                                                }

                                            }
                                        });

                                        break;
                                    }
                                }

                            }
                        }

                    }
                });

                ClickBean clickBean = new ClickBean();
                clickBean.setMethod("czVip");
                ClickUtil.click(ZsCardActivity.this, clickBean);

            }
        });


    }

    /**
     * Routes clicks from the back button, the arrows and the number list. A tap that
     * mAntiShake.check reports is dropped.
     */
    private void onPageViewClick(View v) {
        if (mAntiShake.check(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.iv_back) {/*返回*/
            finish();

        } else if(id == R.id.iv_last_card) {/*上一页*/
            // Paging goes through CardView, whose position callbacks then update the label and may
            // load more.
            if (mCardView == null) return;
            mCardView.lastPage();

        } else if(id == R.id.iv_next_card) {/*下一页*/
            if (mCardView == null) return;
            mCardView.nextPage();

        } else if(id == R.id.ll_show_cardxh_list) {/*显示题号列表*/
            // The picker needs both counts above zero and a category; before the first load both
            // counts are 0.
            if (mIntTotalCnt <= 0) return;
            if (mIntUnlockCnt <= 0) return;
            if (TextUtils.isEmpty(mStringMtype)) return;

            String key = mStringMtype;
            if (!TextUtils.isEmpty(mStringZhuanTiWord)) {
                key = mStringMtype + "_" + mStringZhuanTiWord;
            }
            // The picker opens at the saved number: the 1-based position in collection mode, the
            // server number otherwise.
            int txh = 1;
            if(mBooleanIsFromCollection) { /*获取进入收藏卡片上次浏览的哪个题号*/
                txh = SharedPreferencesUtil.getInstance(ZsCardActivity.this).getCardXh(mStringMtype+"_collection");
            }else{
                txh = SharedPreferencesUtil.getInstance(this).getCardXh(key); /*当前看的题号*/
            }

            FloatShowUtil.showSelectCardxhFloat(ZsCardActivity.this, mFrameFloat, mIntUnlockCnt, txh, mIntTotalCnt, true, new IOnBtnClick() {
                @Override
                public void onClick(Object... objects) {
                    // A selection arrives as an int in objects[0]; a call without arguments means
                    // cancel.
                    if (objects != null && objects.length > 0) {

                        int cardxh = (int) objects[0]; /*选中的题号*/
                        if (mListData == null) {
                            mFrameFloat.setVisibility(View.GONE);
                            mFrameFloat.removeAllViews();
                            return;
                        }

                        if (mBooleanIsFromCollection) { /*收藏卡片*/
                            // In collection mode numbers are positions, so number 5 scrolls to
                            // index 4 when it exists.
                            int position = cardxh - 1;
                            if(position>=0 && position< mListData.size()) {
                                mCardView.scrollToPosition(position);
                            }

                            mFrameFloat.setVisibility(View.GONE);
                            mFrameFloat.removeAllViews();

                        } else {

                            /*判断已加载的数据中是否有*/
                            int pos = -1;
                            // Looks for the chosen number among loaded cards, skipping lock
                            // placeholders.
                            for (int i = 0; i < mListData.size(); i++) {
                                CardBean cardBean = mListData.get(i);
                                if(!CardUtil.isUnlockCard(cardBean.getResLayout())) {/*知识卡不是解锁卡，直接判断题号，是解锁卡片不处理*/
                                    String cardxh_ = cardBean.getCardxh();
                                    if (("" + cardxh).equals(cardxh_)) {
                                        pos = i;
                                        break;
                                    }
                                }
                            }

                            if (pos >= 0) {/*有就直接滑动到指定位置*/
                                mCardView.scrollToPosition(pos);

                                mFrameFloat.setVisibility(View.GONE);
                                mFrameFloat.removeAllViews();

                            } else if (!mBooleanIsGetCardData) {/*没有就清空后重新拉数据，有请求在途时不动*/
                                // Otherwise the deck is cleared and rebuilt from a page around the
                                // chosen number. The picker stays open until that page arrives;
                                // while a request is in flight, the tap is ignored.
                                mListData.clear();/*清空数据*/
                                mCardView.notifyDataSetChanged();
                                getCardData(cardxh, true, new IOnSuccess() {
                                    @Override
                                    public void onSuccess() {/*获取到第一页数据*/

                                        /*滚动到对应的位置*/
                                        int position = -1;
                                        // Matches the chosen number the same way initView does
                                        // after its first load.
                                        for (int i = 0; i < mListData.size(); i++) {
                                            CardBean cardBean = mListData.get(i);
                                            String txh_ = cardBean.getCardxh();
                                            if (("" + cardxh).equals(txh_)) {
                                                position = i;
                                                break;
                                            }
                                        }

                                        if (position >= 0) {
                                            mCardView.scrollToPosition(position);

                                        }

                                        // The picker closes only on success; after a network
                                        // failure or an error status it stays open.
                                        mFrameFloat.setVisibility(View.GONE);
                                        mFrameFloat.removeAllViews();

                                    }
                                });
                            }
                        }

                    } else {/*取消更换题号*/
                        mFrameFloat.setVisibility(View.GONE);
                        mFrameFloat.removeAllViews();

                    }
                }
            });

        }

    }

    /**
     * Shared listener for the page controls. CustClickListener calls onViewClick, which passes the
     * view on to onPageViewClick.
     */
    private CustClickListener mClickListener = new CustClickListener() {
        @Override
        protected void onViewClick(View v) {
            onPageViewClick(v);

        }
    };

    /**
     * Pending reload to run after a VIP purchase. Only the most recently stored runnable is kept.
     */
    private Runnable mRunnableAfterBuyVip;
    public void setmRunnableAfterBuyVip(Runnable mRunnableAfterBuyVip) {
        this.mRunnableAfterBuyVip = mRunnableAfterBuyVip;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored.
        if (data == null) return;

        // Request code 1 with RESULT_OK (-1) and "paysuccess" true runs the pending reload once
        // and then clears it, so a later result cannot repeat it.
        if (1 == requestCode && -1 == resultCode) {
            boolean intExtra = data.getBooleanExtra("paysuccess",false);
            if(intExtra) {
                if(mRunnableAfterBuyVip != null) {
                    mRunnableAfterBuyVip.run();
                    mRunnableAfterBuyVip = null;
                }

            }
        }
    }
}
