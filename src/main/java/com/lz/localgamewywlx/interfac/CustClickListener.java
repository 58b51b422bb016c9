/*
 * Reports a click to a tap statistics service before handing it to onViewClick. It builds a path
 * from the clicked view's activity class name and its ancestors up to the content root. It then
 * looks that path up through the IndexActivity that AppManager returns and posts the matched tjid
 * with action addTapTj. If any lookup comes back empty, the report is skipped and the click is
 * still delivered.
 */
package com.lz.localgamewywlx.interfac;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lz.localgamewywlx.activity.IndexActivity;
import com.lz.localgamewywlx.bean.TjPointBean;
import com.lz.localgamewywlx.utils.AppManager;
import com.lz.localgamewywlx.utils.HTTPUtils.HttpUtil;

import java.util.HashMap;

/**
 * 自定义点击事件
 */
public abstract class CustClickListener implements  View.OnClickListener {

    @Override
    public void onClick(View v) {
        // An override returning true drops the click: no tap report is sent and onViewClick is not
        // called.
        if (interceptViewClick(v)) {
            return;
        }
        //调用接口
        uploadTj(v);

      onViewClick(v);
    }




    private void uploadTj(View v) {


        Context tContext = v.getContext();
        if (tContext == null) {
            return;
        }
        Activity tActivity = AppManager.getInstance().getActivity(IndexActivity.class);
        if (tActivity == null) {
            return;
        }
        TjPointBean tTjPointBean = ((IndexActivity) tActivity).getTjPointBean(getViewPath(v));
        if (tTjPointBean == null) {
            return;
        }
        String tTjId = tTjPointBean.getTjid();
        if (TextUtils.isEmpty(tTjId)) {
            return;
        }

        HashMap<String,String> params = new HashMap<>();
        params.put("action","addTapTj");
        params.put("tapid",tTjId);
        // The null callback means the response and any failure are ignored, and the click is not
        // delayed by it.
        HttpUtil.getInstance().postFormRequest(tContext, "https://app.idiom-game.example//webservice/game/tongji.ashx", params, "", null);



    }

    /**
     * Id规则为：
     * HomeActivity:LinearLayout/Button[4]
     *
     * @param v
     * @return
     */
    private String getViewPath(View v) {

        Activity tActivity = getActivity(v);
        if (tActivity == null) {
            return "";
        }
        String tViewId = getViewId(v);
        // If no Activity is found, the path is empty, which is then looked up like any other path.
        return tActivity.getClass().getSimpleName() + ":" + tViewId;
    }


    private Activity getActivity(View v) {
        Context tContext = v.getContext();
        // Unwraps ContextWrapper layers until an Activity appears; a context chain without one
        // yields null.
        while (tContext instanceof ContextWrapper) {
            if (tContext instanceof Activity) {
                return (Activity) tContext;
            }
            tContext = ((ContextWrapper) tContext).getBaseContext();
        }
        return null;
    }

    private String getViewId(View vView) {
        StringBuilder tBuilder = new StringBuilder();
        ViewParent tParent = vView.getParent();
        while (tParent != null && tParent instanceof ViewGroup) {
            ViewGroup tViewGroup = (ViewGroup) tParent;
            // At the child of the content root only the bare class name is added, with no slash or
            // index. Example: the third Button among Buttons inside a LinearLayout under content
            // yields LinearLayout/Button[2].
            if (((View) vView.getParent()).getId() == android.R.id.content) {
                tBuilder.insert(0, vView.getClass().getSimpleName());
                break;
            }
            int tIndex = getChildIndex(tViewGroup, vView);
            // An index of -1 is written as "-" rather than a number.
            tBuilder.insert(0, "/" + vView.getClass().getSimpleName() + "[" + ((tIndex == -1) ? "-" : tIndex) + "]");
            tParent = tViewGroup.getParent();
            vView = tViewGroup;
        }
        return tBuilder.toString();
    }

    private int getChildIndex(ViewGroup vParent, View vChild) {
        if (vParent == null || vChild == null) {
            return -1;
        }
        int tChildIndex = 0;
        // The index is zero-based and counts only siblings of exactly the same class, so TextViews
        // do not shift a Button's index.
        String tChildType = vChild.getClass().getName();
        for (int i = 0; i < vParent.getChildCount(); i++) {
            View tTempChild = vParent.getChildAt(i);
            String tTempChildType = tTempChild.getClass().getName();
            if (tTempChildType.equals(tChildType)) {
                if (tTempChild == vChild) {
                    return tChildIndex;
                }
                tChildIndex++;
            }
        }
        return -1;
    }



    protected boolean interceptViewClick(View v) {
        return false;
    }

    protected abstract void onViewClick(View v);


}
