/*
 * Shows an update prompt built from a VersionInfo that the user can't dismiss with back or an
 * outside tap. The force-update flag picks the message template and decides whether cancel is
 * visible. Confirm opens the info's URL in a browser, or shows a toast when the URL is empty.
 * After the first layout, a one-shot listener resizes the content's parent so that long text is
 * capped to the screen.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sf.sdk.config3.AppConfig;
import com.sf.sdk.core.R;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.login2.WindowUtils;
import com.sf.sdk.util.DensityUtils;
import com.sf.sdk.util.UiUtils;

public class UpdateDialog extends Dialog {
    /**
     * Must be non-null; initViews and openUpdateUrl both read it.
     */
    private final AppConfig.VersionInfo info;

    public UpdateDialog(@NonNull Context context, AppConfig.VersionInfo info) {
        super(context, R.style.SFCommonDialog);
        this.info = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sf_layout_dialog_update);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

        initViews(getWindow());
    }

    private void initViews(Window window) {
        if (window == null) {
            return;
        }
        final Context context = getContext();

        WindowUtils.setupWindow(window);

        final TextView content = findViewById(R.id.sf_update_content);
        // Both templates receive the version name; only the wording differs by force flag.
        content.setText(info.isForceUpdate() ?
                String.format(context.getString(R.string.sf_update_content_force), info.getVersionName()) :
                String.format(context.getString(R.string.sf_update_content), info.getVersionName()));
        final ViewGroup parent = (ViewGroup) content.getParent();
        // Measured heights are only valid after layout, so the sizing waits for the first global
        // layout pass.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources res = getContext().getResources();
                int realHeight = content.getMeasuredHeight();
                // Cap is 90% of the screen height minus 152dp; e.g. with heightPixels 2000 and
                // 152dp equal to 456px, 1800 - 456 gives 1344.
                int height = (int) (res.getDisplayMetrics().heightPixels * 0.9f - DensityUtils.dpToPx(res, 152f));
                ViewGroup.LayoutParams lp = parent.getLayoutParams();
                // Content taller than the cap, e.g. 1500 against 1344, sets the parent to 1344;
                // content of 1000 in an 800-high parent grows it to 1000; otherwise the height is
                // left as is.
                if (realHeight > height) {
                    lp.height = height;
                } else if (parent.getMeasuredHeight() < realHeight) {
                    lp.height = realHeight;
                }
                parent.setLayoutParams(lp);
                // The listener removes itself, so the sizing runs once and the relayout from
                // setLayoutParams does not trigger it again.
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        final TextView cancelTv = findViewById(R.id.sf_update_cancel);
        final TextView confirmTv = findViewById(R.id.sf_update_confirm);
        // For forced updates cancel is hidden, and confirm does not dismiss, so the dialog stays
        // open.
        if (!info.isForceUpdate()) {
            cancelTv.setVisibility(View.VISIBLE);
        } else {
            cancelTv.setVisibility(View.GONE);
        }

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUpdateUrl();
            }
        });

        View closeTv = findViewById(R.id.sf_title_close);
        closeTv.setVisibility(View.GONE);
    }

    public static void show2(Context activity, AppConfig.VersionInfo info) {
        new UpdateDialog(activity, info).show();
    }

    private void openUpdateUrl() {
        final Context context = getContext();
        // Null or empty URLs both show the error toast instead of opening a browser.
        if (TextUtils.isEmpty(info.getUrl())) {
            String errMsg = context.getString(R.string.sf_update_url_error);
            UiUtils.showToast(context, errMsg);
            return;
        }
        SdkUtils.openUrlInBrowser(context, info.getUrl());
    }
}
