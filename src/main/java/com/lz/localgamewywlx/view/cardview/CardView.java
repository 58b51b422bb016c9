package com.lz.localgamewywlx.view.cardview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Knowledge cards paged sideways, one card a screen. It shows the caller's own list, so the
 * caller changes the list and then calls notifyDataSetChanged(). Position changes are reported
 * at once; the page requests follow after the change has been handled, from the cards' numbers.
 */
public class CardView extends RecyclerView {

    private List<CardBean> mListData;
    private OnItemStatusChange mOnItemStatusChange;
    private PagerSnapHelper mSnapHelper;
    private int mIntCurrentPosition = -1;
    /**
     * Set by notifyDataSetChanged: the current index may now hold another card, so it is reported
     * again.
     */
    private boolean mBooleanDataChanged;
    /**
     * The last page asked for each way, with the list size and the position at that time: an
     * answer that adds nothing (or a failed request) is not asked again until one of them changes.
     */
    private String mStringLastPageAsk;
    private String mStringNextPageAsk;

    public CardView(Context context) {
        this(context, null);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mSnapHelper = new PagerSnapHelper();
        mSnapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState != SCROLL_STATE_IDLE) return;
                View snapView = mSnapHelper.findSnapView(getLayoutManager());
                if (snapView != null) {
                    setCurrentPosition(getChildAdapterPosition(snapView));
                }
            }
        });
    }

    /**
     * @param layoutIds every layout a card's getResLayout() may name
     */
    public void setAdapter(final int[] layoutIds, List<CardBean> listData, OnItemStatusChange onItemStatusChange) {
        mListData = listData;
        mOnItemStatusChange = onItemStatusChange;
        setAdapter(new Adapter<com.zhy.adapter.recyclerview.base.ViewHolder>() {

            @Override
            public int getItemViewType(int position) {
                int resLayout = mListData.get(position).getResLayout();
                for (int i = 0; i < layoutIds.length; i++) {
                    if (layoutIds[i] == resLayout) return i;
                }
                throw new IllegalArgumentException("card layout not given to setAdapter: " + resLayout);
            }

            @Override
            public com.zhy.adapter.recyclerview.base.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new com.zhy.adapter.recyclerview.base.ViewHolder(LayoutInflater.from(getContext()).inflate(layoutIds[viewType], parent, false));
            }

            @Override
            public void onBindViewHolder(com.zhy.adapter.recyclerview.base.ViewHolder holder, int position) {
                mOnItemStatusChange.onCardItemConvert(holder, mListData.get(position), position);
            }

            @Override
            public int getItemCount() {
                return mListData.size();
            }
        });
    }

    public void notifyDataSetChanged() {
        if (getAdapter() == null) return;
        getAdapter().notifyDataSetChanged();
        mBooleanDataChanged = true;
        removeCallbacks(mRunnableAfterChange);
        post(mRunnableAfterChange);
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        setCurrentPosition(position);
    }

    /**
     * To the previous card.
     */
    public void lastPage() {
        if (mListData == null) return;
        int position = Math.min(mIntCurrentPosition, mListData.size()) - 1;
        if (position < 0) return;
        smoothScrollToPosition(position);
        setCurrentPosition(position);
    }

    /**
     * To the next card.
     */
    public void nextPage() {
        if (mListData == null) return;
        int position = Math.max(mIntCurrentPosition, 0) + 1;
        if (position >= mListData.size()) return;
        smoothScrollToPosition(position);
        setCurrentPosition(position);
    }

    private void setCurrentPosition(int position) {
        if (mListData == null || position < 0 || position >= mListData.size() || position == mIntCurrentPosition) return;
        mIntCurrentPosition = position;
        mOnItemStatusChange.onItemPositionChanged(position, false);
        removeCallbacks(mRunnableAfterChange);
        post(mRunnableAfterChange);
    }

    private final Runnable mRunnableAfterChange = new Runnable() {
        @Override
        public void run() {
            int count = mListData.size();
            if (mBooleanDataChanged) {
                mBooleanDataChanged = false;
                if (count == 0) {
                    mIntCurrentPosition = -1;
                    mOnItemStatusChange.onItemPositionChanged(0, true);
                    return;
                }
                mIntCurrentPosition = Math.min(Math.max(mIntCurrentPosition, 0), count - 1);
                mOnItemStatusChange.onItemPositionChanged(mIntCurrentPosition, false);
            }
            if (mIntCurrentPosition < 0 || mIntCurrentPosition >= count) return;

            // One request at a time: the previous page first, else the next one.
            String firstXh = mListData.get(0).getCardxh();
            if (mIntCurrentPosition == 0 && !TextUtils.isEmpty(firstXh) && Integer.parseInt(firstXh) > 1) {
                String ask = (Integer.parseInt(firstXh) - 1) + "/" + count + "/" + mIntCurrentPosition;
                if (!ask.equals(mStringLastPageAsk)) {
                    mStringLastPageAsk = ask;
                    mOnItemStatusChange.onLoadLastPage(Integer.parseInt(firstXh) - 1);
                    return;
                }
            }
            CardBean lastCard = mListData.get(count - 1);
            if (mIntCurrentPosition >= count - 2 && !CardUtil.isUnlockCard(lastCard.getResLayout()) && !TextUtils.isEmpty(lastCard.getCardxh())) {
                String ask = (Integer.parseInt(lastCard.getCardxh()) + 1) + "/" + count + "/" + mIntCurrentPosition;
                if (!ask.equals(mStringNextPageAsk)) {
                    mStringNextPageAsk = ask;
                    mOnItemStatusChange.onLoadNextPage(Integer.parseInt(lastCard.getCardxh()) + 1);
                }
            }
        }
    };
}
