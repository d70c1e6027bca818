package com.bigkoo.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.svprogresshud.view.SVCircleProgressBar;

// Stands in for SVProgressHUD 1.0.6 (com.bigkoo.svprogresshud): a HUD laid over the activity's
// content, a dark box with a circular progress bar above a text. The progress form shows both and,
// with the Black mask, dims the screen and takes its touches; the success and error forms show
// their text alone and hide themselves after a second. Dismissing hides the HUD.
public class SVProgressHUD {
    /**
     * Only Black is declared here; the library's enum also has None, Clear, Gradient and their
     * Cancel forms, such as BlackCancel.
     */
    public enum SVProgressHUDMaskType { Black }

    private final ViewGroup content;
    private final FrameLayout mask;
    private final SVCircleProgressBar progressBar;
    private final TextView text;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            dismissImmediately();
        }
    };

    public SVProgressHUD(Context context) {
        content = ((Activity) context).findViewById(android.R.id.content);
        float dp = context.getResources().getDisplayMetrics().density;
        progressBar = new SVCircleProgressBar(context);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * dp);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xCC000000);
        box.addView(progressBar, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
        box.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mask = new FrameLayout(context);
        mask.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public SVCircleProgressBar getProgressBar() {
        return progressBar;
    }

    public void setText(String string) {
        text.setText(string);
    }

    public void showWithProgress(String string, SVProgressHUDMaskType maskType) {
        show(string, true, maskType == SVProgressHUDMaskType.Black);
    }

    public void showSuccessWithStatus(String string) {
        show(string, false, false);
        mask.postDelayed(hide, 1000);
    }

    public void showErrorWithStatus(String string) {
        show(string, false, false);
        mask.postDelayed(hide, 1000);
    }

    /**
     * The library fades the HUD out here; this stand-in hides it at once, as dismissImmediately.
     */
    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        mask.removeCallbacks(hide);
        content.removeView(mask);
    }

    /**
     * With the Black mask the screen behind is dimmed and takes no touches.
     */
    private void show(String string, boolean progress, boolean black) {
        mask.removeCallbacks(hide);
        text.setText(string);
        progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        mask.setBackgroundColor(black ? 0x66000000 : Color.TRANSPARENT);
        mask.setClickable(black);
        if (mask.getParent() == null) {
            content.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
