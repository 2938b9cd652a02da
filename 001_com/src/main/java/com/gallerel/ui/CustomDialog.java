/*
 * Builds and shows a themed modal dialog with a title, a message or custom view, and one or two
 * buttons. Callers set options on the Builder, whose fields hold the defaults, and build() passes
 * the Builder to the constructor, which copies each value into a final field. Nothing is drawn
 * until onCreate runs when the dialog is first shown. It then inflates the common layout, hides an
 * empty title or content, colours the buttons from the gray flags and wires the button and cancel
 * callbacks. It also applies the single-button, font-size and back-key settings.
 * canceledOnTouchOutside governs both outside taps and the back key, and cancelListener is also
 * called when the dialog is cancelled.
 */
package com.gallerel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallerel.util.ResUtil;

/**
 * 自定义标准弹框
 */
public class CustomDialog extends Dialog {

    /**
     * A null or empty value keeps the button text from the layout; the same holds for confirmText.
     */
    public final String cancelText;
    public final String title;
    public final String confirmText;
    /**
     * When true, the cancel button is hidden and the confirm button takes the whole row.
     */
    public final boolean singleButton;
    /**
     * Called before the optional dismiss on confirm clicks; may be null.
     */
    public final onClickButton confirmListener;
    /**
     * Called on cancel button clicks, and also from onCancel with the cancel button as the view.
     */
    public final onClickButton cancelListener;
    public final String content;
    /**
     * Also decides the back key: when false, back key-up events are consumed and the dialog stays
     * open.
     */
    public final boolean canceledOnTouchOutside;
    /**
     * Text size in sp for both buttons; DEFAULT_VALUE keeps the sizes from the layout.
     */
    public final int buttonFontSize;
    /**
     * When false, a button click only runs its listener and the dialog stays open.
     */
    public final boolean clickDismiss;
    /**
     * When set, it is added to the content container and the text area is hidden.
     */
    public final View customView;
    public final boolean confirmButtonGray;
    public final boolean cancelButtonGray;
    /**
     * Drawable name looked up only for buttons whose gray flag is set.
     */
    public final String buttonGrayBg;
    public final OnDismissListener dismissListener;

    /**
     * Sentinel for buttonFontSize meaning no size override.
     */
    public static final int DEFAULT_VALUE = 0;

    /**
     * Values are copied at build time, so later Builder setter calls do not change an already
     * built dialog.
     */
    public CustomDialog(Builder builder) {
        // The dialog theme is looked up by the name "gallerel_common_dialog" of type style.
        super(builder.context, ResUtil.getIdentifier(builder.context, "gallerel_common_dialog", "style"));
        this.cancelText = builder.textCancel;
        this.title = builder.title;
        this.confirmText = builder.textConfirm;
        this.singleButton = builder.singleButton;
        this.confirmListener = builder.listenerConfirm;
        this.cancelListener = builder.listenerCancel;
        this.content = builder.content;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        this.buttonFontSize = builder.buttonFontSize;
        this.clickDismiss = builder.clickDismiss;
        this.customView = builder.customView;
        this.confirmButtonGray = builder.confirmButtonGray;
        this.cancelButtonGray = builder.cancelButtonGray;
        this.dismissListener = builder.dismissListener;
        this.buttonGrayBg = builder.buttonGrayBg;
    }

    /**
     * Builder for CustomDialog
     */
    public static class Builder {
        /**
         * textCancel and textConfirm start null, which keeps the button labels from the layout.
         */
        public String textCancel;
        public String textConfirm;
        /**
         * Empty defaults hide the title and content views.
         */
        public String title = "";
        public String content = "";
        public boolean singleButton = false;//单个按钮
        /**
         * Defaults to true, so outside taps and the back key both cancel unless setCanBack(false)
         * is called.
         */
        public boolean canceledOnTouchOutside = true;
        public boolean confirmButtonGray = false;
        public boolean cancelButtonGray = false;
        /**
         * Default drawable name for gray buttons, replaced by setButtonGrayBg.
         */
        public String buttonGrayBg = "gallerel_btn_drawable_2";
        public int buttonFontSize = DEFAULT_VALUE;//SP大小
        public onClickButton listenerConfirm;
        public onClickButton listenerCancel;
        public OnDismissListener dismissListener;
        public View customView;
        /**
         * Needed by the constructor for the theme lookup and as the dialog's context.
         */
        public final Context context;
        public boolean clickDismiss = true;


        /**
         * Constructor
         *
         * @param context Context
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * @return CustomDialog
         */
        public CustomDialog build() {
            // Each call makes a new dialog from the current values, so one Builder can produce
            // several dialogs.
            return new CustomDialog(this);
        }

        /**
         * @param title Title
         * @return Builder
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * @param content Content
         * @return Builder
         */
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /**
         * @param canBack Leave this page after back key pressed
         * @return Builder
         */
        public Builder setCanBack(boolean canBack) {
            // Sets canceledOnTouchOutside, which governs both outside taps and the back key; false
            // blocks both.
            this.canceledOnTouchOutside = canBack;
            return this;
        }

        /**
         * @param gray True:gray;False:normal
         * @return Builder
         */
        public Builder setConfirmButtonGray(boolean gray) {
            this.confirmButtonGray = gray;
            return this;
        }

        /**
         * @param gray True:gray;False:normal
         * @return Builder
         */
        public Builder setCancleButtonGray(boolean gray) {
            this.cancelButtonGray = gray;
            return this;
        }

        /**
         * 设置按钮字号
         *
         * @param fontSize 0为默认值
         * @return Builder
         */
        public Builder setButtonFontSize(int fontSize) {
            // For example, 16 sets both buttons to 16sp, and 0 keeps the layout size.
            this.buttonFontSize = fontSize;
            return this;
        }

        /**
         * @param isSigle False（双按钮）
         * @return Builder
         */
        public Builder setSigleBtn(boolean isSigle) {
            this.singleButton = isSigle;
            return this;
        }

        /**
         * Set Custom View
         *
         * @param view View
         * @return Builder
         */
        public Builder setView(View view) {
            // The view must not already have a parent, or addView in onCreate throws
            // IllegalStateException.
            this.customView = view;
            return this;
        }

        /**
         * @param textConfirm Positive button text
         * @return Builder
         */
        public Builder setTextConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        /**
         * Set negative button text
         *
         * @param textCancel Negative button text
         * @return Builder
         */
        public Builder setTextCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        /**
         * @param listenerConfirm Listener for positive button
         * @return Builder
         */

        public Builder setListenerConfirm(onClickButton listenerConfirm) {
            this.listenerConfirm = listenerConfirm;
            return this;
        }

        /**
         * @param dismissListener onDismiss
         * @return Builder
         */
        public Builder setDismissListener(OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Set setListenerCancle
         *
         * @param listenerCancel Listener for negative button
         * @return Builder
         */
        public Builder setListenerCancle(onClickButton listenerCancel) {
            this.listenerCancel = listenerCancel;
            return this;
        }

        /**
         * Set clickDismiss
         *
         * @param bool sets whether the button automatically disappears by clicking
         * @return Builder
         */
        public Builder setClickDismiss(boolean bool) {
            this.clickDismiss = bool;
            return this;
        }

        /**
         * Set buttonGrayBg
         *
         * @param str Name of the drawable used for gray buttons
         * @return Builder
         */
        public Builder setButtonGrayBg(String str) {
            // Resolved through ResUtil.getDrawable in onCreate, and only when a gray flag is set.
            this.buttonGrayBg = str;
            return this;
        }

        /**
         * Get Content
         *
         * @return String
         */
        public String getContent() {
            return content;
        }

        /**
         * Get Title
         *
         * @return String
         */
        public String getTitle() {
            return title;
        }

        /**
         * Get confirm text
         *
         * @return String
         */
        public String getTextConfirm() {
            return textConfirm;
        }

        /**
         * Get ListenerConfirm
         *
         * @return onClickButton
         */
        public onClickButton getListenerConfirm() {
            return listenerConfirm;
        }

        /**
         * Get cancel text
         *
         * @return String
         */
        public String getTextCancel() {
            return textCancel;
        }

        /**
         * Get ListenerCancle
         *
         * @return onClickButton
         */
        public onClickButton getListenerCancle() {
            return listenerCancel;
        }

        /**
         * Get isSigle
         *
         * @return boolean
         */
        public boolean isSigleBtn() {
            return singleButton;
        }

        /**
         * Get isCanBack
         *
         * @return boolean
         */
        public boolean isCanBack() {
            // Returns the same flag that controls outside taps and the back key.
            return canceledOnTouchOutside;
        }

        /**
         * Get getButtonFontSize
         *
         * @return int
         */
        public int getButtonFontSize() {
            return buttonFontSize;
        }

        /**
         * Get clickDismiss
         *
         * @return boolean
         */
        public boolean isClickDismiss() {
            return clickDismiss;
        }
    }

    /**
     * onCreate
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UIUtil.fullScreenImmersive(getWindow().getDecorView());

        setContentView(ResUtil.getLayout(getContext(), "gallerel_dialog_common_layout"));

        //set window params
        Window window = getWindow();
        if (null != window) {
            //set params
            WindowManager.LayoutParams params = window.getAttributes();
            // TYPE_APPLICATION keeps the dialog a normal application window.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            // Cutout mode exists only from API 28. SHORT_EDGES lets the window extend into a
            // display cutout on the short edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(params);
        }

        TextView titleTv = (TextView) findViewById(ResUtil.getId(getContext(), "gallerel_dialog_title"));
        TextView contentTv = (TextView) findViewById(ResUtil.getId(getContext(), "gallerel_dialog_content"));
        Button confirmBtn = (Button) findViewById(ResUtil.getId(getContext(), "gallerel_dialog_confirm"));
        Button cancelBtn = (Button) findViewById(ResUtil.getId(getContext(), "gallerel_dialog_cancel"));
        LinearLayout myview = (LinearLayout) findViewById(ResUtil.getId(getContext(), "gallerel_cont"));
        LinearLayout contText = (LinearLayout) findViewById(ResUtil.getId(getContext(), "gallerel_cont_text"));

        // A null or empty title hides the view instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        } else {
            titleTv.setVisibility(View.GONE);
        }

        // Both buttons start with #F6F6F6 text. Only a gray confirm button switches to #EE2B47, so
        // a gray cancel button keeps the light text on the gray drawable.
        cancelBtn.setTextColor(Color.parseColor("#F6F6F6"));
        if (cancelButtonGray) {
            cancelBtn.setBackgroundResource(ResUtil.getDrawable(buttonGrayBg));
        } else {
            cancelBtn.setBackgroundResource(ResUtil.getDrawable("gallerel_btn_drawable"));
        }

        confirmBtn.setTextColor(Color.parseColor("#F6F6F6"));
        if (confirmButtonGray) {
            confirmBtn.setTextColor(Color.parseColor("#EE2B47"));
            confirmBtn.setBackgroundResource(ResUtil.getDrawable(buttonGrayBg));
        } else {
            confirmBtn.setBackgroundResource(ResUtil.getDrawable("gallerel_btn_drawable"));
        }

        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
            contentTv.setVisibility(View.VISIBLE);
        } else {
            contentTv.setVisibility(View.GONE);
        }

        // The custom view goes into the gallerel_cont container and the text area is hidden, while
        // the title still follows its own rule.
        if (customView != null) {
            myview.addView(customView);
            contText.setVisibility(View.GONE);
        }

        // The listener runs before dismiss, so it still sees the dialog showing.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                if (clickDismiss) {
                    dismiss();
                }
            }
        });

        // A cancel button click dismisses rather than cancels, so onCancel below does not call
        // cancelListener a second time.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                if (clickDismiss) {
                    dismiss();
                }
            }
        });

        if (!TextUtils.isEmpty(confirmText)) {
            confirmBtn.setText(confirmText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelBtn.setText(cancelText);
        }

        // setTextSize with a plain number uses sp units.
        if (DEFAULT_VALUE != buttonFontSize) {
            cancelBtn.setTextSize(buttonFontSize);
            confirmBtn.setTextSize(buttonFontSize);
        }

        // New params with MATCH_PARENT width, zero weight and no margins replace the layout's own,
        // so the lone confirm button spans the row.
        if (singleButton) {
            cancelBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams btMp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btMp1.setMargins(0, 0, 0, 0);
            confirmBtn.setLayoutParams(btMp1);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        setCanceledOnTouchOutside(canceledOnTouchOutside);

        // On back key-up, the listener returns true when cancelling is off, which consumes the
        // event. When cancelling is on it returns false, and the default back handling cancels the
        // dialog. Key-down events always pass through.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return !canceledOnTouchOutside;
                } else {
                    return false;
                }
            }
        });

        // Runs for back-key cancels, outside-tap cancels and cancel() calls. It passes the cancel
        // button so the listener always gets a View, even in single-button mode where that button
        // is hidden.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onClick(cancelBtn);
                }
            }
        });

        // Installed only when given.
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
    }

    /**
     * Callback for both buttons; on a cancel, the view passed is the cancel button.
     */
    public interface onClickButton {
        void onClick(View v);
    }
}
