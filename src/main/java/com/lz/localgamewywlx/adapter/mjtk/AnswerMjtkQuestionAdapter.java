/*
 * Runs the tap-to-fill play of one level, linking question grids to answer tiles through integer
 * status codes and a single selected question grid. setAnswerQuestionLevel selects the first
 * cleared grid and attaches click listeners to every grid and tile. Tapping an editable question
 * grid selects it and sends back any tile placed there. Tapping an unused tile writes its text
 * into the selected grid, marks the tile used and moves the selection on. Once every grid is
 * filled, the texts are checked: a pass plays staggered zoom animations and reports success. A
 * fail marks wrong grids red, shakes all grids, reports the entered text and, if enabled, resets
 * the level after 2000 ms. Input runs only while canGameClick is true. It starts false, so the
 * caller must call setCanGameClick(true) before taps take effect. Pending delayed work lives on
 * one main-looper handler that release cancels.
 */
package com.lz.localgamewywlx.adapter.mjtk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.adapter.mjtk.MjtkQuestionShowAdapter.QuestionGrid;
import com.lz.localgamewywlx.interfac.CustClickListener;
import com.lz.localgamewywlx.interfac.IOplayGameStatus;
import com.lz.localgamewywlx.utils.LitteGameUtils.SoundPoolUtil;
import com.lz.localgamewywlx.utils.ScreenUtils;
import com.lz.localgamewywlx.view.FitSizeTextView;
import com.lz.localgamewywlx.view.TextMidBlodTextView;

import java.util.List;

/**
 * 题目格与答案格的点击答题处理
 */

public class AnswerMjtkQuestionAdapter {


    /**
     * Question-grid states are 0–6 and answer-grid states are 7–8.
     */
    public static final int grid_queation_status_default_fill = 0;//题目默认填充
    /**
     * A cleared grid is empty and can be selected; a filled grid holds a tile's text and can be
     * tapped again to clear it.
     */
    public static final int grid_queation_status_clear = 1;//题目已清空状态
    public static final int grid_queation_status_filled = 2;//题目已填充状态
    public static final int grid_queation_status_right = 3;//正确结果
    public static final int grid_queation_status_error = 4;//错误状态

    /**
     * At most one grid holds this status at a time, the one in mGridSelected that takes the next
     * tile.
     */
    public static final int grid_queation_status_selected = 5;
    public static final int grid_queation_status_ok = 6;


    /**
     * Tile states: an unused tile can be placed; a used tile is hidden and linked to the question
     * grid holding its text.
     */
    public static final int grid_answer_status_unused = 7;//答案为可用状态
    public static final int grid_answer_status_used = 8;//答案为已用状态


    public static final int color_default = Color.parseColor("#1e1413");
    /**
     * Text color put back on player grids when a wrong level is reset.
     */
    public static final int color_normal = Color.parseColor("#6a85c1");
    /**
     * Text color for filled grids whose text differs from the right string after a failed full
     * check.
     */
    public static final int color_error = Color.parseColor("#bd4236");
    /**
     * Question grid that gets the next tapped tile. While null, tile taps are ignored. Set by
     * setup, by tapping a grid, by moving on after a fill and by the reset after a failure.
     */
    private QuestionGrid mGridSelected;
    /**
     * When true, a failed full check clears the player's grids after 2000 ms and reopens input.
     * When false, the wrong text stays and canGameClick stays false.
     */
    private boolean resumeLevelWhenWrong = true;
    /**
     * Input gate. Each handler clears it before changing state and sets it again when done, so
     * taps during handling are dropped. It stays false after a pass, and after a fail until the
     * delayed reset runs.
     */
    private boolean canGameClick = false;

    public void setResumeLevelWhenWrong(boolean resumeLevelWhenWrong) {
        this.resumeLevelWhenWrong = resumeLevelWhenWrong;
    }

    public boolean isCanGameClick() {
        return canGameClick;
    }

    public void setCanGameClick(boolean canGameClick) {
        this.canGameClick = canGameClick;
    }

    /**
     * Does nothing if either list is null, and skips null entries while wiring. Each call sets new
     * listeners on the given views. successAnimationTime is the gap in milliseconds between the
     * success zoom animations.
     */
    public void setAnswerQuestionLevel(final Context context, final List<QuestionGrid> questionGridList, final List<MjtkAnswerShowAdapter.AnswerGrids> answerGridsList, final IOplayGameStatus iplayStatus, final int successAnimationTime, final int failedResumeTime) {
        if (questionGridList == null || answerGridsList == null) {
            return;
        }

        for (QuestionGrid questionGrid : questionGridList) {
            if (questionGrid == null) {
                continue;
            }
            int status = questionGrid.getStatus();
            View view = questionGrid.getView();
            // Only the first cleared grid is selected: its stroke is shown and its status becomes
            // selected. If no grid is cleared, mGridSelected keeps its earlier value.
            if (status == grid_queation_status_clear) {//status=1的默认第一个给
                mGridSelected = questionGrid;
                TextMidBlodTextView mbtv = view.findViewById(R.id.tv_grid);
                // A 3 dp stroke, scaled to the screen, marks the selected grid. Deselection keeps
                // the same width but uses the fully transparent form of the same color (alpha 00).
                int strokeWidth = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                int strokeColor = Color.parseColor("#deb98b");
                mbtv.setStroke(strokeWidth, strokeColor);
                mGridSelected.setStatus(grid_queation_status_selected);
                break;
            }
        }


        for (final QuestionGrid questionGrid : questionGridList) {
            if (questionGrid == null) {
                continue;
            }
            final View view = questionGrid.getView();
            final LinearLayout ll_grid_container = view.findViewById(R.id.ll_grid_container);
            final TextMidBlodTextView tv_grid = view.findViewById(R.id.tv_grid);
            ll_grid_container.setOnClickListener(new CustClickListener() {
                @Override
                protected void onViewClick(View view) {
                    // The gate is checked and closed before the status check, so every return path
                    // below has to set it back to true.
                    if (!canGameClick) {
                        return;
                    }
                    canGameClick = false;

                    int status = questionGrid.getStatus();
                    boolean isBiaoDian = questionGrid.isBiaoDian();
                    // Default-filled and punctuation grids are never editable. Tapping the grid
                    // that is already selected also changes nothing. Right, error and ok statuses
                    // fall to the final else.
                    if (status == grid_queation_status_default_fill || status == grid_queation_status_selected || isBiaoDian) {
                        //默认填充、已选中或标点的格子不能编辑//
                        canGameClick = true;
                        return;
                    }

                    if (status == grid_queation_status_clear || status == grid_queation_status_filled) {
                        //如果是清除或已填充的状态 则为选定 原选定的状态清空 原有填的答案清空//

                        SoundPoolUtil.getInstance().playSelGrid(context);
                        //取消原选中格子的选中状态//
                        if (mGridSelected != null) {
                            // The old selection goes back to cleared. A selected grid never holds
                            // a tile, because selecting a grid empties it first.
                            TextMidBlodTextView tv_mb = mGridSelected.getView().findViewById(R.id.tv_grid);
                            int strokeWidth = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                            int strokeColor = Color.parseColor("#00deb98b");
                            tv_mb.setStroke(strokeWidth, strokeColor);
                            mGridSelected.setStatus(grid_queation_status_clear);
                            mGridSelected = null;
                        }
                        //当前格子若已有答案,则答案回归可用
                        final MjtkAnswerShowAdapter.AnswerGrids answerGrids = questionGrid.getAnswerGrids();
                        // Tapping a filled grid sends its tile back: the tile is shown again,
                        // marked unused and unlinked. So each tile is linked to at most one grid.
                        if (answerGrids != null) {
                            View viewGrid = answerGrids.getViewGrid();
                            FitSizeTextView tv_grid = viewGrid.findViewById(R.id.tv_grid);
                            ImageView view_bg = viewGrid.findViewById(R.id.iv_grid_bg2);

                            view_bg.setVisibility(View.VISIBLE);
                            tv_grid.setVisibility(View.VISIBLE);
                            answerGrids.setStatus(grid_answer_status_unused);
                            questionGrid.setAnswerGrids(null);
                        }

                        // The tapped grid is emptied and stroked, then becomes the only selected
                        // grid.
                        tv_grid.setText("");
                        int strokeWidth = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                        int strokeColor = Color.parseColor("#deb98b");
                        tv_grid.setStroke(strokeWidth, strokeColor);
                        questionGrid.setStatus(grid_queation_status_selected);

                        mGridSelected = questionGrid;
                        canGameClick = true;
                    } else {
                        canGameClick = true;
                    }

                }
            });
        }
        for (final MjtkAnswerShowAdapter.AnswerGrids answerGrids : answerGridsList) {
            if (answerGrids == null) {
                continue;
            }
            final View viewGrid = answerGrids.getViewGrid();
            RelativeLayout rl_grid = viewGrid.findViewById(R.id.rl_grid);
            final FitSizeTextView tv_grid = viewGrid.findViewById(R.id.tv_grid);
            final ImageView view_bg = viewGrid.findViewById(R.id.iv_grid_bg2);
            rl_grid.setOnClickListener(new CustClickListener() {
                @Override
                protected void onViewClick(View view) {
                    // Used tiles and a missing selection are rejected before the gate is touched,
                    // so those taps leave canGameClick unchanged.
                    if (answerGrids.getStatus() == grid_answer_status_used) {
                        //该答案状态不可用被忽略//
                        return;
                    }
                    if (mGridSelected == null) {
                        //没有选定grid的区域 不作出响应//
                        return;
                    }
                    if (!canGameClick) {
                        return;
                    }
                    canGameClick = false;


                    //为选定的grid的区域写答案,并设为已填充状态 且设置答案为使用的状态//
                    FitSizeTextView mbtv = mGridSelected.getView().findViewById(R.id.tv_grid);
                    int strokeWidth = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                    int strokeColor = Color.parseColor("#00deb98b");
                    mbtv.setStroke(strokeWidth, strokeColor);
                    mbtv.setText(tv_grid.getText().toString());
                    mGridSelected.setStatus(grid_queation_status_filled);

                    view_bg.setVisibility(View.INVISIBLE);
                    tv_grid.setVisibility(View.INVISIBLE);
                    answerGrids.setStatus(grid_answer_status_used);
                    mGridSelected.setAnswerGrids(answerGrids);

                    // Full when every grid is punctuation, default-filled or filled. For example,
                    // grids [punctuation, default, filled, cleared] are not full, so play
                    // continues.
                    boolean isPassLevelSelectGrid = true;
                    for (QuestionGrid q : questionGridList) {
                        int status = q.getStatus();
                        boolean isFilled = q.isBiaoDian() || status == grid_queation_status_default_fill || status == grid_queation_status_filled;

                        isPassLevelSelectGrid = isPassLevelSelectGrid && isFilled;


                    }//计算是否所有格子都已填充//

                    if (!isPassLevelSelectGrid) {


                        SoundPoolUtil.getInstance().playFillChar(context);


                        //在格子未全部填充的情况下进行选定grid的切换//
                        //从当前选中格子之后查找第一个清空状态的格子并选中,找不到则从头查找//
                        int currentQuestionIndex = 0;
                        for (int i = 0; i < questionGridList.size(); i++) {
                            QuestionGrid grid = questionGridList.get(i);
                            if (mGridSelected == grid) {
                                currentQuestionIndex = i;
                                break;
                            }
                        }
                        // If the just-filled grid isn't found, the index stays 0 and the forward
                        // search starts at 1.
                        currentQuestionIndex++;
                        boolean isSelectNext = false;
                        for (; currentQuestionIndex < questionGridList.size(); currentQuestionIndex++) {
                            QuestionGrid grid = questionGridList.get(currentQuestionIndex);
                            if (grid.getStatus() == grid_queation_status_clear) {
                                isSelectNext = true;
                                FitSizeTextView tv_mb1 = grid.getView().findViewById(R.id.tv_grid);
                                int strokeWidth1 = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                                int strokeColor1 = Color.parseColor("#deb98b");
                                tv_mb1.setStroke(strokeWidth1, strokeColor1);
                                grid.setStatus(grid_queation_status_selected);
                                mGridSelected = grid;
                                break;
                            }
                        }

                        if (!isSelectNext) {
                            for (QuestionGrid grid : questionGridList) {
                                if (grid.getStatus() == grid_queation_status_clear) {
                                    FitSizeTextView tv_mb1 = grid.getView().findViewById(R.id.tv_grid);
                                    int strokeWidth1 = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                                    int strokeColor1 = Color.parseColor("#deb98b");
                                    tv_mb1.setStroke(strokeWidth1, strokeColor1);
                                    grid.setStatus(grid_queation_status_selected);
                                    mGridSelected = grid;
                                    break;
                                }
                            }

                        }

                        canGameClick = true;
                        return;
                    }
                    // Punctuation always passes. Every other grid, default-filled ones included,
                    // must show non-empty text equal to getRightString().
                    boolean isPassLevel = true;
                    for (QuestionGrid q : questionGridList) {
                        View v = q.getView();
                        FitSizeTextView tv = v.findViewById(R.id.tv_grid);
                        String ts_right = q.getRightString();
                        String ts_now = tv.getText().toString();
                        boolean isRight = q.isBiaoDian() || (!TextUtils.isEmpty(ts_now) && ts_now.equals(ts_right));

                        isPassLevel = isPassLevel && isRight;


                    }//计算游戏是否通关//

                    if (isPassLevel) {
                        //如果通关则为通关处理//


                        SoundPoolUtil.getInstance().playFillOk(context);
                        //已填充的grid依次间隔一定时间播放zoom动画//
                        int animationPlayGrid = 0;
                        for (int i = 0; i < questionGridList.size(); i++) {
                            QuestionGrid grid = questionGridList.get(i);
                            if (grid != null && grid.getStatus() == grid_queation_status_filled) {
                                final QuestionGrid grid_temp = grid;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (grid_temp != null) {
                                            FitSizeTextView tv_mb1 = grid_temp.getView().findViewById(R.id.tv_grid);
                                            YoYo.with(Techniques.ZoomIn)
                                                    .duration(100)
                                                    .playOn(tv_mb1);
                                        }
                                    }
                                }, animationPlayGrid * successAnimationTime);
                                animationPlayGrid++;


                            }
                        }

                        //通关逻辑处理//
                        if (iplayStatus != null) {
                            iplayStatus.onGameSuccess();
                        }
                    } else {
                        //如果未通关则为未通关处理//

                        //填错的grid设置为红色,所有grid抖动,并记录作答内容//
                        String ts_filled = "";
                        String ts_all_wrong = "";
                        for (QuestionGrid q : questionGridList) {
                            FitSizeTextView tv_mb = q.getView().findViewById(R.id.tv_grid);
                            String ts_now = tv_mb.getText().toString();
                            String ts_right = q.getRightString();

                            if (!q.isBiaoDian() && q.getStatus() != grid_queation_status_default_fill && !TextUtils.isEmpty(ts_right) && !ts_right.equals(ts_now)) {
                                tv_mb.setTextColor(color_error);
                            }
                            if (!q.isBiaoDian()) {
                                ts_all_wrong = ts_all_wrong + ts_now;
                            }
                            if (!q.isBiaoDian() && q.getStatus() != grid_queation_status_default_fill) {
                                ts_filled = ts_filled + ts_now;
                            }

                            YoYo.with(Techniques.Shake)
                                    .duration(100)
                                    .playOn(tv_mb);

                        }
                        SoundPoolUtil.getInstance().playFillError(context);
                        // The delayed reset empties every player grid, restores its color and
                        // stroke, returns its tile, then selects the first cleared grid and
                        // reopens input. onGameFailed below runs before this reset, right after
                        // the check.
                        if (resumeLevelWhenWrong) {
                            //延时清空已填内容并重新选中第一个清空的格子//
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (QuestionGrid q : questionGridList) {
                                        if (q.getStatus() == grid_queation_status_default_fill || q.isBiaoDian()) {
                                            continue;
                                        }

                                        FitSizeTextView tv_mb1 = q.getView().findViewById(R.id.tv_grid);
                                        tv_mb1.setText("");
                                        tv_mb1.setTextColor(color_normal);
                                        q.setStatus(grid_queation_status_clear);
                                        int strokeWidth1 = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                                        int strokeColor1 = Color.parseColor("#00deb98b");
                                        tv_mb1.setStroke(strokeWidth1, strokeColor1);
                                        MjtkAnswerShowAdapter.AnswerGrids answerGrids_q = q.getAnswerGrids();
                                        if (answerGrids_q != null) {
                                            View viewGrid = answerGrids_q.getViewGrid();
                                            FitSizeTextView tv_grid = viewGrid.findViewById(R.id.tv_grid);
                                            ImageView view_bg = viewGrid.findViewById(R.id.iv_grid_bg2);

                                            view_bg.setVisibility(View.VISIBLE);
                                            tv_grid.setVisibility(View.VISIBLE);
                                            answerGrids_q.setStatus(grid_answer_status_unused);
                                            q.setAnswerGrids(null);
                                        }

                                    }
                                    for (QuestionGrid questionGrid : questionGridList) {
                                        if (questionGrid == null) {
                                            continue;
                                        }
                                        int status = questionGrid.getStatus();
                                        View view = questionGrid.getView();
                                        if (status == grid_queation_status_clear) {//status=1的默认第一个给
                                            mGridSelected = questionGrid;
                                            FitSizeTextView mbtv = view.findViewById(R.id.tv_grid);
                                            int strokeWidth = ScreenUtils.getFitScreenSizeDp2Px(context, 3.0F);
                                            int strokeColor = Color.parseColor("#deb98b");
                                            mbtv.setStroke(strokeWidth, strokeColor);
                                            mGridSelected.setStatus(grid_queation_status_selected);
                                            break;
                                        }
                                    }
                                    canGameClick = true;

                                }
                            }, 2000);
                        }


                        if (iplayStatus != null) {
                            iplayStatus.onGameFailed(ts_all_wrong, ts_filled);
                        }

                    }


                }
            });
        }


    }


    /**
     * Uses a 100 ms gap between success animations and 0 for failedResumeTime.
     */
    public void setAnswerQuestionLevel(final Context context, final List<QuestionGrid> questionGridList, final List<MjtkAnswerShowAdapter.AnswerGrids> answerGridsList, final IOplayGameStatus iplayStatus) {
        setAnswerQuestionLevel(context, questionGridList, answerGridsList, iplayStatus, 100, 0);
    }

    /**
     * Drops the selection and closes input. Listeners and pending delayed callbacks are left in
     * place.
     */
    public void clearLevel() {
        mGridSelected = null;
        canGameClick = false;
    }

    /**
     * The main looper runs the delayed animations and reset on the UI thread that owns the grid
     * views.
     */
    private android.os.Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Cancels every pending animation and reset, then drops the handler. The handler is not
     * created again, so this is meant to be the last call on the instance.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
