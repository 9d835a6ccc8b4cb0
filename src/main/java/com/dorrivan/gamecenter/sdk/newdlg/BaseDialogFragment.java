package com.dorrivan.gamecenter.sdk.newdlg;

import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * SDK弹框基类：无标题、透明背景，按名称加载布局
 */
public class BaseDialogFragment extends DialogFragment {

    protected View inflateDialog(LayoutInflater inflater, ViewGroup container, String layout) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return inflater.inflate(ResourceUtil.getlayout(layout), container);
    }
}
