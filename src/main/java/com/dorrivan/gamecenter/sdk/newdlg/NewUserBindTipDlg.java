package com.dorrivan.gamecenter.sdk.newdlg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.action.UserActionListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.userment.DybUserInfo;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * 账号未绑定手机提示，进入游戏时登录
 */
public class NewUserBindTipDlg extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, "dyb_user_sdk_bind_tip");
        view.findViewById(ResourceUtil.getid("dyb_enter_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
        return view;
    }

    private void enterGame() {
        Bundle args = getArguments();
        final boolean isFirstLogin = args.getBoolean("isFirstLogin");
        DybProgressDialogUtil.showProgressDialogUtil(getActivity());
        UserAction.onLoginServer(getActivity(), args.getString("name"), args.getString("pwd"), new UserActionListener() {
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
        });
    }
}
