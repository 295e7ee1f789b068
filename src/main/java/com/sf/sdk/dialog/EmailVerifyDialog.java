/*
 * Collects an email address and a verification code to request deletion of the signed-in account.
 * The send button requests a code through UserApi.sendEmailCode and then locks for a 60-second
 * countdown. The action button submits both values through UserApi.cancelAccount. Network
 * callbacks are moved to the main thread before touching views, and a LoadingDialog covers each
 * request. On success, a ConfirmDialog shows the deletion times, and its dismissal closes this
 * dialog and notifies SdkPlatform.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.sf.sdk.analytics2.AnalyticsManager;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.core.R;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.login2.InputValidator;
import com.sf.sdk.login2.WindowUtils;
import com.sf.sdk.model.TimePair;
import com.sf.sdk.remote.UserApi;
import com.sf.sdk.service.AppExecutors;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.CallThrottle;
import com.sf.sdk.util.ErrorCodeMessages;
import com.sf.sdk.util.TimeUtils;
import com.sf.sdk.util.UiUtils;

import java.util.TimeZone;

public class EmailVerifyDialog extends Dialog implements View.OnClickListener, CancelAccountAgreementDialog.Listener {
    private final Context context;
    private EditText emailInput;
    private EditText codeInput;
    private TextView sendButton;
    private CheckBox agreeCheckBox;
    private TextView protocolView;
    /**
     * At most one loading dialog is referenced at a time; showLoading replaces it and
     * dismissLoading clears it.
     */
    private LoadingDialog loadingDialog;
    /**
     * Created on first use and reused after that, with this dialog as its listener, so its
     * onProtocolClick calls land here.
     */
    private CancelAccountAgreementDialog agreementDialog;

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Taps for which CallThrottle reports the view id as throttled are dropped before any
        // validation or request.
        if (CallThrottle.isThrottled(viewId)) {
            return;
        }

        if (viewId == R.id.sf_title_close) {
            dismiss();

        } else if (viewId == R.id.sf_email_verify_send) {
            // Both validator calls must return false to go on. Because && short-circuits, the
            // format check runs only after the emptiness check returns false. The agreement box is
            // checked last, so input errors are reported before the agreement reminder.
            if (!InputValidator.checkNotEmpty(context, emailInput, getText(R.string.sf_email_hint)) &&
                    !InputValidator.validateEmail(context, emailInput, getText(R.string.sf_email_check_format))) {
                if (!agreeCheckBox.isChecked()) {
                    UiUtils.showToast(context, getText(R.string.sf_cancel_account_protocol_check));
                    return;
                }
                sendVerificationCode();
            }

        } else if (viewId == R.id.sf_email_verify_action) {
            if (!InputValidator.checkNotEmpty(context, emailInput, getText(R.string.sf_email_hint)) &&
                    !InputValidator.checkNotEmpty(context, codeInput, getText(R.string.sf_verify_code_empty))) {
                if (!agreeCheckBox.isChecked()) {
                    UiUtils.showToast(context, getText(R.string.sf_cancel_account_protocol_check));
                } else {
                    String email = emailInput.getText().toString().trim();
                    String code = codeInput.getText().toString().trim();
                    submitCancel(email, code);
                }
            }
        }
    }

    public EmailVerifyDialog(@NonNull Context context) {
        super(context, R.style.SFCommonDialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }

        WindowUtils.setupWindow(window);
        setContentView(R.layout.sf_layout_cancel_account_verify);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Cancelling the timer on dismiss stops further ticks from writing to sendButton and
        // leaves the button enabled for a later show of this instance.
        setOnDismissListener(dialog -> resetSendButton());
        // Resize mode lets the window shrink when the keyboard opens, so the inputs stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initViews();
    }

    /**
     * Runs 60,000 ms with a tick every 1,000 ms. The same instance is reused for every send, and
     * each start begins again from the full 60 seconds.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long remaining) {
            String format = (String) getText(R.string.sf_verify_countdown);
            // Integer division truncates, so 59,400 ms left shows 59.
            sendButton.setText(String.format(format, remaining / 1000));
        }

        @Override
        public void onFinish() {
            resetSendButton();
        }
    };

    private void logoutAndDismiss() {
        // This dialog closes before SdkPlatform is told the account was deleted.
        dismiss();
        SdkPlatform.getInstance().onAccountDeleted();
    }

    private void sendVerificationCode() {
        showLoading();
        String email = emailInput.getText().toString();
        UserApi.sendEmailCode(email, "0", new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object object) {
                Logger.i("SFSDK", "Email verification code sent successfully");
                // Callbacks may arrive off the main thread, so all view and toast work is posted
                // there; the countdown starts only after a successful send.
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        startCountdown();
                        UiUtils.showToast(context, (String) getText(R.string.sf_email_sent_tips));
                        AnalyticsManager.getInstance().notifyEmailVerify(email, "delete_account");
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.i("SFSDK", "Email verification code sent failed. code:" + code + "; message:" + message);
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        // ErrorCodeMessages builds the shown text from the server code and
                        // message. The send button was never disabled, so the user can retry at
                        // once.
                        String msg = ErrorCodeMessages.getErrorMessage(code, message);
                        UiUtils.showToast(context, msg);
                    }
                });
            }
        });
    }

    /**
     * Shared by the timer's onFinish and the dismiss listener. It re-enables the button and
     * cancels the timer, so calling it mid-countdown also stops the ticks.
     */
    private void resetSendButton() {
        sendButton.setEnabled(true);
        sendButton.setText(getText(R.string.sf_action_send));
        countDownTimer.cancel();
    }

    private void initViews() {
        emailInput = findViewById(R.id.sf_email_verify_email);
        codeInput = findViewById(R.id.sf_email_verify_code);
        sendButton = findViewById(R.id.sf_email_verify_send);
        sendButton.setOnClickListener(this);
        agreeCheckBox = findViewById(R.id.sf_email_verify_checkbox);
        protocolView = findViewById(R.id.sf_email_verify_protocol);
        findViewById(R.id.sf_title_close).setOnClickListener(this);
        findViewById(R.id.sf_email_verify_action).setOnClickListener(this);
        setupProtocolText();
    }

    private void showAgreementDialog() {
        if (agreementDialog == null) {
            agreementDialog = new CancelAccountAgreementDialog(context);
            agreementDialog.setListener(this);
        }
        // Each show of the agreement dialog restarts it at its first step.
        agreementDialog.show();
    }

    @Override
    public void onResult(boolean isDone) {

    }

    public void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so the next showLoading always builds
            // a fresh one.
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showLoading() {
        try {
            // Any previous loading dialog is closed first so repeated requests do not stack;
            // exceptions here are printed and ignored.
            if (loadingDialog != null) {
                dismissLoading();
            }
            loadingDialog = new LoadingDialog(context, true);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getText(int resId) {
        return context.getString(resId);
    }

    @Override
    public void onProtocolClick() {
        String title = getText(R.string.sf_cancel_account_protocol_title);
        String content = getText(R.string.sf_cancel_account_protocol_content);
        // Shown without a cancel button and not cancelable by back press, and either button closes
        // it. No callback is set, so clicks have no other effect.
        new ConfirmDialog(context, title, content).showWithOptions(false, true);
    }

    private void submitCancel(String email, String code) {
        SFUser user = SdkPlatform.getInstance().getUser();
        // Without a signed-in user, no request is made and no loading dialog appears.
        if (user == null) {
            UiUtils.showToast(context, getText(R.string.sf_user_not_login));
            return;
        }
        showLoading();

        UserApi.cancelAccount(user, email, code, new ResultCallback<TimePair>() {
            @Override
            public void onSuccess(final TimePair timePair) {
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Loading is dismissed before the result dialog appears; analytics
                        // receives the same TimePair the dialog displays.
                        dismissLoading();
                        showVerifiedResult(timePair);
                        AnalyticsManager.getInstance().notifyDeleted(timePair);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                AppExecutors.executeOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        String msg = ErrorCodeMessages.getErrorMessage(code, message);
                        UiUtils.showToast(context, msg);
                    }
                });
            }
        });
    }

    private void showVerifiedResult(TimePair timePair) {
        try {
            @ColorInt final int color = UiUtils.getColor(context, R.color.sf_primary_color);

            // Both times are formatted in the device's default time zone. getElapsedTime supplies
            // the submit time and getUpdateTime the execution time.
            String submitTime = TimeUtils.formatTime(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", timePair.getElapsedTime());
            String executeTime = TimeUtils.formatTime(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", timePair.getUpdateTime());
            String title = getText(R.string.sf_cancel_account_success_title);

            String format = getText(R.string.sf_cancel_account_success_content);
            String text = String.format(format, submitTime, executeTime);

            // The formatted text is parsed as legacy HTML. Each time is then colored by finding it
            // with indexOf in the formatted text and spanning its length.
            Spanned spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
            SpannableString spannableString = new SpannableString(spanned);
            if (submitTime != null && !submitTime.isEmpty()) {
                int start = text.indexOf(submitTime);
                spannableString.setSpan(new ForegroundColorSpan(color), start, start + submitTime.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (executeTime != null && !executeTime.isEmpty()) {
                int start = text.indexOf(executeTime);
                spannableString.setSpan(new ForegroundColorSpan(color), start, start + executeTime.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ConfirmDialog confirmDialog = new ConfirmDialog(context, title, spannableString);
            // Every way of closing the result dialog ends in logoutAndDismiss.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    logoutAndDismiss();
                }
            });
            // Not cancelable and without a cancel button, so only confirm or the close button
            // dismisses it.
            confirmDialog.showWithOptions(false, true);

        } catch (Exception e) {
            // If building the message fails, the flow still finishes through logoutAndDismiss,
            // because the request has already reported success.
            e.printStackTrace();
            logoutAndDismiss();
        }
    }

    private void startCountdown() {
        // Disabled for the whole countdown; resetSendButton re-enables it.
        sendButton.setEnabled(false);
        countDownTimer.start();
    }

    private void setupProtocolText() {
        String prefix = getText(R.string.sf_account_protocol_prefix);
        String text = getText(R.string.sf_cancel_account_protocol);
        prefix = String.format(prefix, text);
        // Same span rule as in the agreement dialog: the link runs from the protocol name's first
        // occurrence to the end of the formatted prefix, and tapping it opens the agreement flow.
        int start = prefix.indexOf(text);
        SpannableString spannableString = new SpannableString(prefix);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                showAgreementDialog();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.linkColor = UiUtils.getColor(context, R.color.sf_primary_color);
                super.updateDrawState(ds);
            }
        }, start, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        protocolView.setText(spannableString);
        protocolView.setHighlightColor(Color.TRANSPARENT);
        protocolView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void launch(Context context) {
        // Each call builds a new instance, so no state such as a running countdown carries over
        // between launches.
        new EmailVerifyDialog(context).show();
    }
}
