// Stand-in for KProgressHUD (com.kaopiz), which no reachable registry serves: a small dialog with
// a spinning progress and a label, built and driven on the thread that creates it.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final TextView mLabel;
    private final Handler mHandler = new Handler();
    private int mGraceTime;
    private final Runnable mShow = new Runnable() {
        @Override
        public void run() {
            mDialog.show();
        }
    };

    private KProgressHUD(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        mLabel = new TextView(context);
        layout.addView(mLabel);
        mDialog.setContentView(layout);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /** SPIN_INDETERMINATE, the spinner, is the only style. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    /** The platform's spinner turns at its own speed here. */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    /** How much what is behind the HUD is dimmed, from 0 to 1. */
    public KProgressHUD setDimAmount(float dimAmount) {
        mDialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    /** The HUD shows only after this many milliseconds, so a short task shows none. */
    public KProgressHUD setGraceTime(int graceTimeMs) {
        mGraceTime = graceTimeMs;
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mDialog.setCancelable(isCancellable);
        mDialog.setOnCancelListener(null);
        return this;
    }

    /** Back then cancels the HUD and calls the listener. */
    public KProgressHUD setCancellable(DialogInterface.OnCancelListener listener) {
        mDialog.setCancelable(listener != null);
        mDialog.setOnCancelListener(listener);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        mLabel.setText(label);
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public KProgressHUD show() {
        mHandler.removeCallbacks(mShow);
        mHandler.postDelayed(mShow, mGraceTime);
        return this;
    }

    public void dismiss() {
        mHandler.removeCallbacks(mShow);
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
