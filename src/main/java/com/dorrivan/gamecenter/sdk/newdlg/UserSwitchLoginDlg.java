/*
 * Dialog offering two ways in. Quick start asks the server for a new account and reports it as a
 * first login, while the other button replaces this dialog with NewUserLoginDlg.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * 无本地账号时的登录方式选择：快速开始或账号登录
 */
public class UserSwitchLoginDlg extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, "dyb_user_sdk_switch_login");
        view.findViewById(ResourceUtil.getid("img_quick_start")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickStart();
            }
        });
        view.findViewById(ResourceUtil.getid("img_user_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next dialog is shown under tag userLoginDlg before this one is dismissed.
                FragmentManagerDlgUtils.showDialog(getFragmentManager(), new NewUserLoginDlg(), "userLoginDlg");
                dismiss();
            }
        });
        return view;
    }

    /**
     * The progress dialog stays up until the shared listener gets the server's answer.
     */
    private void quickStart() {
        DybProgressDialogUtil.showProgressDialogUtil(getActivity());
        UserAction.onQuickRegister(getActivity(), loginListener(true));
    }
}
