/*
 * Helpers for SDK dialog fragments: showDialog puts a dialog on screen under a tag, and dismissAll
 * closes the SDK's dialogs.
 */
package com.dorrivan.gamecenter.sdk.utils;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.dorrivan.gamecenter.sdk.newdlg.BaseDialogFragment;

public class FragmentManagerDlgUtils {

    // 显示弹框，替换同 tag 的旧弹框
    public static void showDialog(FragmentManager fm, DialogFragment dialog, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        Fragment old = fm.findFragmentByTag(tag);
        // The old fragment is removed in the same transaction that shows the new one, so two
        // dialogs never share a tag.
        if (old != null) ft.remove(old);
        dialog.show(ft, tag);
    }

    // 关闭已显示的SDK弹框（正在添加的不受影响）
    public static void dismissAll(FragmentManager fm) {
        for (Fragment fragment : fm.getFragments()) {
            // Fragments of any other type stay open.
            if (fragment instanceof BaseDialogFragment) ((BaseDialogFragment) fragment).dismiss();
        }
    }
}
