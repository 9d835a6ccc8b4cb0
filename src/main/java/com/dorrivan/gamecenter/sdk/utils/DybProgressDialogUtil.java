/*
 * Shows at most one modal, non-cancelable "please wait" spinner at a time, tracked in a static
 * field.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DybProgressDialogUtil {
    private static ProgressDialog progressDialog;

    public static void showProgressDialogUtil(Activity activity) {
        // Closes any earlier spinner first, so overwriting the field never leaves an old one on
        // screen.
        dismissDialog();
        progressDialog = ProgressDialog.show(activity, null, "请稍候……", true, false);
    }

    public static void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing.
        progressDialog = null;
    }
}
