/*
 * Shared base for the SDK's dialogs. It provides a helper that builds an untitled, see-through
 * dialog view from a layout name, and a login listener that each login path reuses to report
 * success or show the error.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * SDK弹框基类：无标题、透明背景，按名称加载布局；登录结果的处理
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Must run from onCreateView while the dialog exists. The no-title feature is requested before
     * the layout is inflated and becomes the window content.
     */
    protected View inflateDialog(LayoutInflater inflater, ViewGroup container, String layout) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return inflater.inflate(ResourceUtil.getlayout(layout), container);
    }

    // 登录成功：上报登录并关闭弹框；失败：提示服务端信息
    protected UserActionListener loginListener(final boolean isFirstLogin) {
        return new UserActionListener() {
            @Override
            public void onSuccess(Object obj) {
                DybProgressDialogUtil.dismissDialog();
                DybSdkMatrix.onUserLoginSuccess((DybUserInfo) obj, isFirstLogin);
                dismiss();
            }

            @Override
            public void onFailed(Object obj) {
                DybProgressDialogUtil.dismissDialog();
                Toast.makeText(DybSdkMatrix.getActivty(), (String) obj, Toast.LENGTH_SHORT).show();
            }
        };
    }
}
