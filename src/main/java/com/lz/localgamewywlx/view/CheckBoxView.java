/*
 * An image view that works as a toggle: checked shows the captured source image over a colored,
 * optionally rounded background, unchecked shows no image over the `drawable` background. The
 * constructor captures the source image, builds the checked background from XML attributes, starts
 * unchecked, and after the first layout enlarges the tap area through the parent's TouchDelegate.
 * A tap flips the state and then reports the new value to IOnCheckBoxChanged; calling setChecked
 * directly reports nothing.
 */
package com.lz.localgamewywlx.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lz.localgamewywlx.R;
import com.lz.localgamewywlx.interfac.CustClickListener;

public class CheckBoxView extends FitSizeImageView {

    private IOnCheckBoxChanged mOnCheckBoxChanged;

    public void setmOnCheckBoxChanged(IOnCheckBoxChanged mOnCheckBoxChanged) {
        this.mOnCheckBoxChanged = mOnCheckBoxChanged;
    }

    public CheckBoxView(Context context) {
        this(context,null);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);

        // A radius of 0 (also the default) leaves the checked background with square corners.
        TypedArray t = getContext().obtainStyledAttributes(attrs,R.styleable.bg_params);
        float corner_radius = t.getDimension(R.styleable.bg_params_corner_radius, 0);
        t.recycle();

        t = getContext().obtainStyledAttributes(attrs,R.styleable.CheckBoxView);
        background_color_checked = t.getColor(R.styleable.CheckBoxView_background_color_checked, getResources().getColor(android.R.color.transparent));
        t.recycle();
        drawableChecked = new GradientDrawable();
        drawableChecked.setColor(background_color_checked);
        // Eight values are the x and y radius of each of the four corners, all set equal here.
        if(corner_radius>0) drawableChecked.setCornerRadii(new float[]{corner_radius,corner_radius,corner_radius,corner_radius,corner_radius,corner_radius,corner_radius,corner_radius});
        // Must be read before setChecked(false) clears the image; the source must be a
        // BitmapDrawable for the cast, and with no source this is null so the checked state shows
        // no image.
        bitmap = (BitmapDrawable)getDrawable();
        setChecked(false);


        //增加触摸面积
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the tap area is set up only after the first layout.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                final View parent = ((View) getParent());
                if(parent!=null){
                    // Posted so the hit rectangle is read once the parent has placed this view.
                    parent.post(new Runnable() {
                        @Override
                        public void run() {
                            Rect bounds = new Rect();
                            getHitRect(bounds);
                            // Hit rect is in parent coordinates; e.g. (10,10,60,60) grows to
                            // (-90,-90,160,160), 100 px on every side.
                            bounds.top -= 100;
                            bounds.bottom += 100;
                            bounds.left -= 100;
                            bounds.right += 100;

                            TouchDelegate touchDelegate = new TouchDelegate(bounds, CheckBoxView.this);
                            // A view holds one TouchDelegate, so this replaces any delegate
                            // already set on the parent.
                            parent.setTouchDelegate(touchDelegate);
                        }
                    });
                }
            }
        });


        setOnClickListener(new CustClickListener() {
            @Override
            protected void onViewClick(View view) {
                // The state changes first so the listener receives the new value.
                setChecked(!checked);
                if(mOnCheckBoxChanged!=null)mOnCheckBoxChanged.onChanged(checked);
            }
        });

    }

    private BitmapDrawable bitmap;

    private int background_color_checked;
    private GradientDrawable drawableChecked;

    public boolean isChecked() {
        return checked;
    }

    private boolean checked;
    public void setChecked(boolean checked) {
        this.checked = checked;
        if(checked){
            setBackground(drawableChecked);
            setImageDrawable(bitmap);
        }else{
            setBackground(drawable);
            setImageDrawable(null);
        }
    }


    public interface IOnCheckBoxChanged{
        void onChanged(boolean checked);
    }
}
