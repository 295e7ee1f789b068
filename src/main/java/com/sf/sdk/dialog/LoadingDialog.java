/*
 * Shows the loading layout in a plain dialog. The two-argument constructor picks the masked style
 * when outsideCancelable is true and the common style otherwise; the one-argument form passes
 * true.
 */
package com.sf.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sf.sdk.core.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        this(context, true);
    }

    public LoadingDialog(Context context, boolean outsideCancelable) {
        super(context, outsideCancelable ? R.style.SFDialogWithMask : R.style.SFCommonDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sf_layout_dialog_loading);
    }
}
