/*
 * Walks the user through three confirmation screens in one dialog: conditions, then agreement,
 * then final notice. The current screen is held in step. The confirm button advances step and
 * calls updateViews, which rewrites the labels, shows or hides the cancel button and the protocol
 * row, and unchecks the checkbox. Every show restarts at step 1. The listener hears the result
 * only through dismissDialog: true when confirm is pressed on step 3, false from the close or
 * cancel button. Back presses and outside touches do not close it.
 */
package com.sf.sdk.dialog;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sf.sdk.core.R;
import com.sf.sdk.login2.WindowUtils;
import com.sf.sdk.util.UiUtils;

public class CancelAccountAgreementDialog extends Dialog {
    // 1: conditions, 2: agreement, 3: final notice
    private int step = 1;
    /**
     * Set only once initViews has wired the views. show checks it because onCreate, and with it
     * the first updateViews, runs only on the first show.
     */
    private boolean initialized = false;

    private CheckBox checkBox;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView protocolView;
    /**
     * Receives the final result and taps on the agreement link; when null, both are skipped.
     */
    private CancelAccountAgreementDialog.Listener listener;

    public CancelAccountAgreementDialog(@NonNull Context context) {
        super(context, R.style.SFCommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sf_layout_cancel_account_agreement);
        initViews(getWindow());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // Reset before super.show. On the first show, onCreate then renders step 1; on later shows
        // updateViews does, dropping wherever the previous run stopped.
        step = 1;
        if (initialized) {
            updateViews();
        }
        super.show();
    }

    public void setListener(CancelAccountAgreementDialog.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onResult(boolean isDone);

        void onProtocolClick();
    }

    private void initViews(Window window) {
        if (window == null) return;

        WindowUtils.setupWindow(window);
        findViewById(R.id.sf_title_close).setOnClickListener(v -> dismissDialog(false));
        titleView = findViewById(R.id.sf_cancel_account_title);
        contentView = findViewById(R.id.sf_cancel_account_content);
        checkBox = findViewById(R.id.sf_cancel_account_checkbox);
        protocolView = findViewById(R.id.sf_cancel_account_protocol);
        cancelButton = findViewById(R.id.sf_cancel_account_cancel);
        confirmButton = findViewById(R.id.sf_cancel_account_confirm);

        // On steps 1 and 2, ticking the box enables confirm. On step 3 the box is ignored, so
        // confirm stays enabled even when updateViews unchecks it.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (step == 3) return;
            confirmButton.setEnabled(isChecked);
        });
        cancelButton.setOnClickListener(v -> dismissDialog(false));
        // Steps 1 and 2 only advance; only step 3 ends the flow with a positive result.
        confirmButton.setOnClickListener(v -> {
            if (step == 1) {
                step = 2;
                updateViews();
            } else if (step == 2) {
                step = 3;
                updateViews();
            } else {
                dismissDialog(true);
            }
        });

        initialized = true;
        updateViews();
    }

    /**
     * Closes first and then reports, so a listener reacting to the result finds the dialog already
     * dismissed.
     */
    public void dismissDialog(boolean isDone) {
        super.dismiss();
        Listener listener = this.listener;
        if (listener != null) {
            listener.onResult(isDone);
        }
    }

    private void updateViews() {
        Context context = getContext();
        // Unchecking fires the checkbox listener on steps 1 and 2 only when the box was checked.
        // The explicit setEnabled(false) in those cases covers a box that was already unchecked
        // and fires nothing.
        checkBox.setChecked(false);

        switch (step) {
            case 1:
                confirmButton.setEnabled(false);
                titleView.setText(context.getString(R.string.sf_cancel_account_conditions_title));
                contentView.setText(context.getString(R.string.sf_cancel_account_conditions_content));
                protocolView.setText(context.getString(R.string.sf_cancel_account_conditions_meet));
                confirmButton.setText(context.getString(R.string.sf_action_next));

                cancelButton.setVisibility(View.GONE);
                ((ViewGroup) protocolView.getParent()).setVisibility(View.VISIBLE);
                break;

            case 2:
                confirmButton.setEnabled(false);
                titleView.setText(context.getString(R.string.sf_cancel_account_agreement_title));
                contentView.setText(context.getString(R.string.sf_cancel_account_agreement_content));
                protocolView.setText(context.getString(R.string.sf_cancel_account_conditions_meet));

                String agreementFormat = context.getString(R.string.sf_cancel_account_agreement_agree);
                String text = context.getString(R.string.sf_cancel_account_protocol);
                confirmButton.setText(context.getString(R.string.sf_action_next));
                // The protocol name is inserted into the format and then located, so the link runs
                // from its first occurrence to the end of the string. For a 20-character result
                // with the name at index 12, characters 12 to 19 become clickable, including any
                // trailing punctuation.
                agreementFormat = String.format(agreementFormat, text);
                int start = agreementFormat.indexOf(text);
                SpannableString spannableString = new SpannableString(agreementFormat);
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) listener.onProtocolClick();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Set before super.updateDrawState, which paints the text in linkColor and
                        // underlines it.
                        ds.linkColor = UiUtils.getColor(context, R.color.sf_primary_color);
                        super.updateDrawState(ds);
                    }
                }, start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                protocolView.setText(spannableString);
                // LinkMovementMethod routes taps to the ClickableSpan; the transparent highlight
                // stops a tap from leaving a colored block behind.
                protocolView.setHighlightColor(Color.TRANSPARENT);
                protocolView.setMovementMethod(LinkMovementMethod.getInstance());

                cancelButton.setVisibility(View.GONE);
                ((ViewGroup) protocolView.getParent()).setVisibility(View.VISIBLE);
                break;

            case 3:
                // Enabled outright because the protocol row is hidden here and the checkbox
                // listener ignores step 3.
                confirmButton.setEnabled(true);
                titleView.setText(context.getString(R.string.sf_cancel_account_notice_title));
                contentView.setText(context.getString(R.string.sf_cancel_account_notice_content));
                cancelButton.setText(context.getString(R.string.sf_cancel_account_notice_giveup));
                confirmButton.setText(context.getString(R.string.sf_cancel_account_notice_agree));

                cancelButton.setVisibility(View.VISIBLE);
                ((ViewGroup) protocolView.getParent()).setVisibility(View.GONE);
                break;
        }
    }
}
