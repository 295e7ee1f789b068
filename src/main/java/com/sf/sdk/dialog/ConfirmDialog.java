/*
 * Shows a titled message with confirm and cancel buttons and passes the user's choice to a
 * DialogCallback. showWithOptions stores its options before super.show. onCreate, which runs only
 * on the first show, reads cancelable to set back-press cancelling and the cancel button's
 * visibility. dismissOnClick is read on every button click. The close button, the cancel button
 * and a back-press cancel all end in onCancel; the confirm button ends in onConfirm.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import com.sf.sdk.core.R;
import com.sf.sdk.login2.WindowUtils;
import com.sf.sdk.util.DensityUtils;

public class ConfirmDialog extends Dialog {
    private final CharSequence title;
    private final CharSequence message;
    private CharSequence cancelText;
    private CharSequence okText;
    private DialogCallback listener;
    private boolean cancelable;
    private boolean dismissOnClick;

    public ConfirmDialog(Context context, CharSequence message) {
        this(context, null, message);
    }

    public ConfirmDialog(Context context, CharSequence title, CharSequence message) {
        super(context, R.style.SFCommonDialog);
        this.title = title;
        this.message = message;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Without a window no layout is inflated and no button handlers are set.
        if (window == null) {
            return;
        }

        WindowUtils.setupWindow(window);
        setContentView(R.layout.sf_layout_dialog_confirm);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Back presses reach this only when cancelable was true at the first show. Button
        // dismissals go through dismiss, which does not fire this listener, so onCancel is not
        // reported twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        TextView titleLabel = window.findViewById(R.id.sf_confirm_title);
        // An empty or null title keeps the text the layout supplies.
        if (!TextUtils.isEmpty(title)) {
            titleLabel.setText(title);
        }

        final TextView contentView = window.findViewById(R.id.sf_confirm_content);
        contentView.setText(message);
        final ViewGroup contentParent = (ViewGroup) contentView.getParent();
        // Caps the content area at 90% of the screen height minus a fixed margin
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources resources = getContext().getResources();
                int height = contentView.getMeasuredHeight();
                // With heightPixels 2000 the limit is 1800; if the 120 dp margin converts to 360
                // px, available is 1440. Content measuring 1600 pins the parent to 1440. Content
                // measuring 1000 in a parent measured at 800 grows the parent to 1000. Otherwise
                // the same parameters are reapplied.
                float screenLimit = resources.getDisplayMetrics().heightPixels * 0.9F;
                float margin = DensityUtils.dpToPx(resources, 120.0F);
                int available = (int) (screenLimit - margin);

                ViewGroup.LayoutParams params = contentParent.getLayoutParams();
                if (height > available) {
                    params.height = available;
                } else if (contentParent.getMeasuredHeight() < height) {
                    params.height = height;
                }

                contentParent.setLayoutParams(params);
                // Removed after the first pass, so the sizing runs once and the layout requested
                // by setLayoutParams does not re-enter it.
                contentParent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        contentParent.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // The close button dismisses regardless of dismissOnClick.
        window.findViewById(R.id.sf_confirm_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        TextView cancelButton = window.findViewById(R.id.sf_confirm_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }

        TextView confirmButton = window.findViewById(R.id.sf_confirm_ok);
        if (!TextUtils.isEmpty(okText)) {
            confirmButton.setText(okText);
        }
        if (cancelable) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When dismissOnClick is false the dialog stays open and the callback alone
                // decides what happens next.
                if (dismissOnClick) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dismiss();
                }

                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    @Override
    public void show() {
        showWithOptions(true, true);
    }

    public void setOkText(CharSequence okText) {
        this.okText = okText;
    }

    public void setListener(DialogCallback listener) {
        this.listener = listener;
    }

    public void showWithOptions(boolean cancelable, boolean dismissOnClick) {
        // A call while the dialog is visible is ignored, so it cannot change the options of the
        // dialog already on screen.
        if (isShowing()) return;

        this.cancelable = cancelable;
        this.dismissOnClick = dismissOnClick;
        super.show();
    }

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }
}
