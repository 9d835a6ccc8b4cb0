/*
 * Tip dialog whose enter-game button logs in with credentials passed in its arguments, then closes
 * through the shared login listener.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrivan.gamecenter.sdk.action.UserAction;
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

    /**
     * Requires arguments holding name, pwd and isFirstLogin; if none were set, getArguments
     * returns null and this throws. The progress dialog shown here is closed by the listener on
     * either outcome.
     */
    private void enterGame() {
        Bundle args = getArguments();
        DybProgressDialogUtil.showProgressDialogUtil(getActivity());
        UserAction.onLoginServer(getActivity(), args.getString("name"), args.getString("pwd"), loginListener(args.getBoolean("isFirstLogin")));
    }
}
