/*
 * Shows a consent dialog that the user can't dismiss with back or an outside tap; its description
 * text holds two clickable phrases, and each opens its own URL in a browser. The static show
 * builds the dialog and stores the listener and both URLs in fields before showing it, so the
 * click handlers set up by onCreate and initViews read those values when clicked. Agree dismisses
 * the dialog and then calls onAgree. Cancel finishes the host if it is an Activity and then ends
 * the process.
 */
package com.sf.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sf.sdk.core.R;
import com.sf.sdk.login2.SdkUtils;
import com.sf.sdk.login2.WindowUtils;
import com.sf.sdk.util.UiUtils;

public class ProtocolDialog extends Dialog {
    /**
     * Used for resource lookups and for opening URLs; the cancel handler also checks whether it is
     * an Activity.
     */
    private Context context;
    private ProtocolListener listener;
    private String userAgreementUrl;
    private String privacyPolicyUrl;

    public ProtocolDialog(@NonNull Context context) {
        super(context, R.style.SFCommonDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sf_layout_dialog_protocol);
        // With both flags off, the user can only leave by pressing agree or cancel.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);

        initViews(getWindow());
    }

    @SuppressLint("NewApi")
    private void initViews(Window window) {
        // getWindow can return null, and then no view gets a listener.
        if (window == null) {
            return;
        }

        WindowUtils.setupWindow(window);

        TextView descTv = findViewById(R.id.sf_protocol_desc);
        final int primaryColor = UiUtils.getColor(context, R.color.sf_primary_color);
        final String userText = context.getString(R.string.sf_protocol_user);
        final String privacyText = context.getString(R.string.sf_protocol_privacy);
        // The two phrases fill the template's placeholders in order; their spans are then found by
        // searching the formatted text.
        String descText = String.format(context.getString(R.string.sf_protocol_desc), userText, privacyText);

        // User Agreement
        int userStartIdx = descText.indexOf(userText);
        // indexOf gives the first match, so if the user phrase "Terms" sits at index 10, the span
        // covers indices 10 to 15.
        final SpannableString span = new SpannableString(descText);
        // The URL field is read at click time, so the value stored by show after construction is
        // the one used.
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SdkUtils.openUrlInBrowser(context, userAgreementUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // The link color must be set before super, which paints text in linkColor and
                // underlines it.
                ds.linkColor = primaryColor;
                super.updateDrawState(ds);
            }
        }, userStartIdx, userStartIdx + userText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Privacy Policy
        int privacyStartIdx = descText.indexOf(privacyText);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                SdkUtils.openUrlInBrowser(context, privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.linkColor = primaryColor;
                super.updateDrawState(ds);
            }
        }, privacyStartIdx, privacyStartIdx + privacyText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        descTv.setText(span);
        descTv.setHighlightColor(Color.TRANSPARENT);  // Remove text highlight color when clicked
        // Without LinkMovementMethod the spans draw but don't receive taps.
        descTv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView agreeTv = findViewById(R.id.sf_protocol_agree);
        agreeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        TextView cancelTv = findViewById(R.id.sf_protocol_cancel);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                // This runs whether or not the context was an Activity, so declining always
                // terminates the process.
                System.exit(0);
            }
        });

        View closeTv = findViewById(R.id.sf_title_close);
        // The shared layout's close button is hidden, leaving agree and cancel as the only exits.
        closeTv.setVisibility(View.GONE);
    }

    private void confirm() {
        // The dialog is dismissed first, so the listener runs after it is gone.
        dismiss();
        if (listener != null) {
            listener.onAgree();
        }
    }

    public static void show(Activity context, String userAgreementUrl, String privacyPolicyUrl, ProtocolListener listener) {
        ProtocolDialog dialog = new ProtocolDialog(context);
        dialog.listener = listener;
        dialog.userAgreementUrl = userAgreementUrl;
        dialog.privacyPolicyUrl = privacyPolicyUrl;
        // With a null listener the dialog is built and configured but never shown.
        if (listener == null) {
            return;
        }
        dialog.show();
    }

    public interface ProtocolListener {
        void onAgree();
    }
}
