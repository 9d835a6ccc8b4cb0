/*
 * Exit-confirm dialog. initConfInfo loads the title into a static field that all instances share,
 * and showExitGameDlg creates the dialog with the caller's listener and shows it under tag
 * userExitGameDlg. The exit button sends the exit reports, closes the dialog and then calls the
 * listener; the other button only closes it.
 */
package com.dorrivan.gamecenter.sdk.userdlg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.listener.DybSdkExitListener;
import com.dorrivan.gamecenter.sdk.matrix.DybSdkMatrix;
import com.dorrivan.gamecenter.sdk.newdlg.BaseDialogFragment;
import com.dorrivan.gamecenter.sdk.pay.AdAction;
import com.dorrivan.gamecenter.sdk.pay.ReYunSdkUtil;
import com.dorrivan.gamecenter.sdk.userment.DybCommonInfo;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * 退出游戏弹框
 */
public class UserExitGameDlg extends BaseDialogFragment {
    /**
     * Null until initConfInfo runs, which needs DybSdkMatrix's Activity, so call it before any
     * dialog builds its view.
     */
    private static String title;
    /**
     * Set directly by showExitGameDlg rather than through fragment arguments.
     */
    private DybSdkExitListener listener;

    // 加载退出弹框文字
    public static void initConfInfo() {
        title = DybSdkMatrix.getActivty().getString(ResourceUtil.getstring("dyb_confinfo_title"));
    }

    public static void showExitGameDlg(DybSdkExitListener listener) {
        UserExitGameDlg dlg = new UserExitGameDlg();
        dlg.listener = listener;
        FragmentManagerDlgUtils.showDialog(DybSdkMatrix.getActivty().getFragmentManager(), dlg, "userExitGameDlg");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, "dyb_user_sdk_exit");
        ((TextView) view.findViewById(ResourceUtil.getid("tv_title"))).setText(title);
        view.findViewById(ResourceUtil.getid("dyb_exit_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdAction.onFeedbackExit(getActivity());
                ReYunSdkUtil.exitSdk(DybCommonInfo.getCommonInfo().getReyunSdkAppKey());
                // Dismissed before the listener runs, so the game's exit handling starts with the
                // dialog already closing.
                dismiss();
                listener.exit();
            }
        });
        view.findViewById(ResourceUtil.getid("layout_start_game")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the game running; the listener is not called.
                dismiss();
            }
        });
        return view;
    }
}
