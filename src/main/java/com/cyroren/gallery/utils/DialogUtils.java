/*
 * Shows and dismisses three kinds of floating UI, each tracked in its own static field: a
 * full-width dialog at the bottom or top of the screen (dialog), a drop-down popup under an anchor
 * view (popupWindow), and a transparent dialog that is centered or laid over a view
 * (transparentDialog). The short show methods only fill in defaults and pass their arguments to
 * showBottomDialogAnimated, showPopupAt, showCenterDialogWithDim or showTopDialog. Each show call
 * overwrites its field, and the matching dismiss method acts on whichever instance the field holds
 * at that moment. The waiting-spinner methods reuse the transparent dialog and close it themselves
 * after 7.5 seconds.
 */
package com.cyroren.gallery.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.cyroren.gallery.R;
import com.cyroren.gallery.activity.BaseActivity;

import com.github.ybq.android.spinkit.SpinKitView;

public class DialogUtils {
    /**
     * Latest dialog from showBottomDialogAnimated; a new call replaces the reference without
     * dismissing the earlier dialog, and dismissing leaves the field set.
     */
    public static Dialog dialog;
    /**
     * Caller's listener from the most recent showPopupAt call, which popupDismissHandler forwards
     * to; null means nothing is forwarded.
     */
    private static PopupWindow.OnDismissListener popupDismissListener = null;
    /**
     * Non-null while a popup counts as open; showPopupAt builds no new popup until dismissPopup or
     * popupDismissHandler clears this.
     */
    public static PopupWindow popupWindow;
    /**
     * Shared by showCenterDialog, showCenterDialogWithDim, showTopDialog and both waiting methods,
     * so showing one kind replaces the reference held for another.
     */
    public static Dialog transparentDialog;

    /**
     * Installed on every popup: clearing popupWindow lets the next showPopupAt build a fresh popup
     * even when the popup closed by an outside touch or the back key rather than through
     * dismissPopup.
     */
    static PopupWindow.OnDismissListener popupDismissHandler = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            popupWindow = null;
            if (popupDismissListener != null) {
                popupDismissListener.onDismiss();
            }
        }
    };

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Treats height as a value laid out for a 1280-pixel-tall screen and scales it to the real
     * screen height, truncating toward zero; for example, 400 on a 1920-pixel screen gives 1920 ×
     * 400 / 1280 = 600.
     */
    public static int getScaledHeight(Context context, int height) {
        return (int) (getScreenHeight(context) * (height * 1.0 / 1280.0));
    }

    public static void showBottomDialog(View view, Activity activity, int height) {
        showBottomDialogAnimated(view, activity, null, height, false, false, 0.0f, 0.0f);
    }

    public static void showBottomDialogWithAlpha(View view, Activity activity, int height, float dimAmount) {
        showBottomDialogAnimated(view, activity, null, height, false, false, 0.0f, dimAmount);
    }

    public static void showBottomDialogWithListener(View view, Activity activity, DialogInterface.OnDismissListener listener, int height, boolean animated, boolean atTop) {
        showBottomDialogAnimated(view, activity, listener, height, animated, atTop, 0.0f, 0.0f);
    }

    /**
     * Builds a new dialog on each call; heights below zero are passed unscaled because they are
     * layout constants such as -1 (MATCH_PARENT) or -2 (WRAP_CONTENT), while alpha and dimAmount
     * of 0.01 or less keep the values from the theme.
     */
    public static void showBottomDialogAnimated(View view, Activity activity, DialogInterface.OnDismissListener listener, int height, boolean animated, boolean atTop, float alpha, float dimAmount) {
        dialog = new Dialog(activity, R.style.transparentFrameWindowStyle);
        if (height < 0) {
            dialog.setContentView(view, new RelativeLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), height));
        } else {
            int scaledHeight = getScaledHeight(activity, height);
            dialog.setContentView(view, new RelativeLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), scaledHeight));
        }
        Window window = dialog.getWindow();
        if (animated) {
            window.setWindowAnimations(R.style.main_menu_animstyle);
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.x = 0;
        if (atTop) {
            layoutParams.gravity = Gravity.TOP;
        } else {
            // Without atTop, a y offset as large as the display height pushes the window toward
            // the bottom edge.
            layoutParams.y = activity.getWindowManager().getDefaultDisplay().getHeight();
        }
        if (alpha > 0.01f) {
            layoutParams.alpha = alpha;
        }
        if (dimAmount > 0.01f) {
            layoutParams.dimAmount = dimAmount;
        }
        // Applies the edited attributes to the window before it is shown.
        dialog.onWindowAttributesChanged(layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Set after show, so it only hears later dismissals; a null listener leaves the dialog
        // without one.
        dialog.setOnDismissListener(listener);
        // Once the dialog is shown, the window width is set again to the full display width so the
        // dialog spans the screen whatever width the theme gives the window.
        Display display = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams2 = dialog.getWindow().getAttributes();
        layoutParams2.width = display.getWidth();
        dialog.getWindow().setAttributes(layoutParams2);
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void hideDialog() {
        dismissDialog();
    }

    public static void showPopup(View view, View anchor, Activity activity) {
        showPopupWithListener(view, anchor, activity, null);
    }

    public static void showPopupWithListener(View view, View anchor, Activity activity, PopupWindow.OnDismissListener listener) {
        showPopupAt(view, anchor, 0, 0, activity, listener);
    }

    /**
     * The listener is stored even when a popup is already open, replacing the one that fires when
     * that open popup closes; in that case nothing else happens.
     */
    public static void showPopupAt(View view, View anchor, int xOffset, int yOffset, Activity activity, PopupWindow.OnDismissListener listener) {
        popupDismissListener = listener;
        if (popupWindow == null) {
            // Created at 100 by 100, then both sizes are set to -2 (WRAP_CONTENT) so the popup
            // measures to its content view.
            popupWindow = new PopupWindow(view, 100, 100, false);
            popupWindow.setWidth(-2);
            popupWindow.setHeight(-2);
            // A background drawable, here fully transparent, is what lets PopupWindow close on
            // touches outside it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.showAsDropDown(anchor, xOffset, yOffset);
            // These settings come after showAsDropDown, so the update() call below is what applies
            // them to the popup already on screen.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.setOnDismissListener(popupDismissHandler);
            popupWindow.setAnimationStyle(0);
            popupWindow.update();
        }
    }

    /**
     * dismiss() also runs popupDismissHandler, which calls the caller's listener; the field is
     * cleared here as well.
     */
    public static void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Uses the height as given, without scaling; the dialog does not close on outside touches, and
     * assigning flags replaces every window flag with FLAG_DIM_BEHIND at a dim of 0.8.
     */
    public static void showCenterDialog(View view, Activity activity, DialogInterface.OnDismissListener dismissListener, int height, int y, boolean animated) {
        transparentDialog = new Dialog(activity, R.style.TransparentDlg);
        transparentDialog.setContentView(view, new RelativeLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), height));
        Window window = transparentDialog.getWindow();
        if (animated) {
            window.setWindowAnimations(R.style.popup_fullscreen_dlg_animstyle);
        }
        WindowManager.LayoutParams layout = window.getAttributes();
        transparentDialog.setCanceledOnTouchOutside(false);
        layout.y = y;
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.alpha = 1.0f;
        layout.dimAmount = 0.8f;
        window.setAttributes(layout);
        transparentDialog.show();
        transparentDialog.setOnDismissListener(dismissListener);
    }

    /**
     * Any open transparent dialog is closed first; the window height is the display height minus
     * displacement, and the window is moved down by the same amount, so a 1920-pixel display with
     * displacement 200 gives a dialog 1720 pixels tall at y 200.
     */
    public static void showCenterDialogWithDim(View view, Activity activity, DialogInterface.OnDismissListener listener, int height, int displacement, boolean animated, float dimAmount) {
        if (transparentDialog != null && transparentDialog.isShowing()) {
            transparentDialog.dismiss();
        }
        transparentDialog = new Dialog(activity, R.style.TransparentDlg);
        transparentDialog.setContentView(view, new RelativeLayout.LayoutParams(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight() - displacement));
        Window window = transparentDialog.getWindow();
        if (animated) {
            window.setWindowAnimations(R.style.popup_fullscreen_dlg_animstyle);
        }
        WindowManager.LayoutParams layout = window.getAttributes();
        // Unlike showCenterDialog, outside touches close this dialog, and the window flags are
        // reset to 0.
        transparentDialog.setCanceledOnTouchOutside(true);
        layout.y = displacement;
        layout.flags = 0;
        layout.alpha = 1.0f;
        layout.dimAmount = dimAmount;
        window.setAttributes(layout);
        dismissTransparentDialog();
        if (!transparentDialog.isShowing()) {
            transparentDialog.show();
        }
        transparentDialog.setOnDismissListener(listener);
    }

    /**
     * Closes any open transparent dialog, then sizes the new one to the anchor's width and the
     * anchor's height plus 200 pixels, placed at x 0 and y 0 with a window alpha of 0.
     */
    private static void showTopDialog(View view, View anchor, int i) {
        if (transparentDialog != null && transparentDialog.isShowing()) {
            transparentDialog.dismiss();
        }
        transparentDialog = new Dialog(anchor.getContext(), R.style.TransparentDlg);
        transparentDialog.setContentView(view, new RelativeLayout.LayoutParams(anchor.getWidth(), anchor.getHeight() + 200));
        Window window = transparentDialog.getWindow();
        WindowManager.LayoutParams layout = window.getAttributes();
        transparentDialog.setCanceledOnTouchOutside(true);
        layout.y = 0;
        layout.x = 0;
        layout.flags = 0;
        layout.alpha = 0.0f;
        window.setAttributes(layout);
        dismissTransparentDialog();
        if (!transparentDialog.isShowing()) {
            transparentDialog.show();
        }
    }

    /**
     * Only dismisses; the field keeps pointing at the closed dialog.
     */
    public static void dismissTransparentDialog() {
        if (transparentDialog != null) {
            transparentDialog.dismiss();
        }
    }

    public static void hideTransparentDialog() {
        dismissTransparentDialog();
    }

    /**
     * Shows a spinner through showCenterDialogWithDim with displacement 0, so the window takes the
     * full display height, with no dim and no animation, then closes that dialog 7500 ms later
     * from the view's message queue.
     */
    public static void showWaitingDialog(BaseActivity baseActivity) {
        View view = LayoutInflater.from(baseActivity).inflate(R.layout.popup_dialog_waitting, null, false);
        ((SpinKitView) view.findViewById(R.id.spin_kit)).setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Circle());
        showCenterDialogWithDim(view, baseActivity, null, -1, 0, false, 0.0f);
        // Only this waiting dialog is hidden later, not a newer one shown in the meantime.
        final Dialog waitingDialog = transparentDialog;
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
            }
        }, 7500L);
    }


    /**
     * Same spinner and 7.5-second close as showWaitingDialog, but sized over the given view
     * through showTopDialog.
     */
    public static void showWaitingDialogFor(View view) {
        View waitingView = LayoutInflater.from(view.getContext()).inflate(R.layout.popup_dialog_waitting, null, false);
        ((SpinKitView) waitingView.findViewById(R.id.spin_kit)).setIndeterminateDrawable(new com.github.ybq.android.spinkit.style.Circle());
        showTopDialog(waitingView, view, 0);
        final Dialog waitingDialog = transparentDialog;
        waitingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                waitingDialog.dismiss();
            }
        }, 7500L);
    }
}
