/*
 * Intercepts the back key before the input method sees it and turns a completed press into a call
 * to the host activity's onBackPressed. The host is supplied through setSearchActivity, and until
 * then every key goes to the normal FrameLayout dispatch. A press is recognised through the
 * window's key dispatcher state: the first down event starts tracking, and only a matching up that
 * was not canceled counts.
 */
package com.solneren.mobile.customview;

import android.content.ContentValues;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class SearchLayout extends FrameLayout {
    private AppCompatActivity activity;

    public SearchLayout(@NonNull Context context) {
        super(context);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result;
        Log.d(ContentValues.TAG, "dispatchKeyEventPreIme(" + event + ")");

        if((activity != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            KeyEvent.DispatcherState state = getKeyDispatcherState();
            if (state != null) {
                // Consuming the first down here keeps the input method from handling back;
                // repeated downs, with a repeat count above zero, fall through to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state.startTracking(event, this);
                    return true;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
                        && state.isTracking(event)) {
                    activity.onBackPressed();
                    return true;
                }
            }
            result = super.dispatchKeyEventPreIme(event);
        } else {
            result = super.dispatchKeyEventPreIme(event);
        }

        return result;
    }

    /**
     * Holds the activity whose onBackPressed receives the back press; passing null turns the
     * interception off.
     */
    public void setSearchActivity(AppCompatActivity searchActivity) {
        activity = searchActivity;
    }
}
