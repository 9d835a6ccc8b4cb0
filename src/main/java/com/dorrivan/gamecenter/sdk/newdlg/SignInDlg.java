/*
 * Shows a countdown dialog for signing in automatically with a saved account. When the countdown
 * ends it either logs in or opens a binding-tip dialog, and a button lets the user switch accounts
 * instead. onCreate reads the name and password from the arguments and builds the timer.
 * onCreateView binds the views and starts the timer, so btnSwitch is set before any tick writes to
 * it. onDismiss cancels the timer, so it runs only while the dialog is showing.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.FragmentManagerDlgUtils;
import com.dorrivan.gamecenter.sdk.utils.MyCountDownTimer;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;
import com.dorrivan.gamecenter.sdk.utils.SdkUtil;
import com.dorrivan.gamecenter.sdk.utils.USerUtil;

/**
 * 自动登录倒计时弹框
 */

public class SignInDlg extends BaseDialogFragment {
    private String name;
    private String pwd;
    private TextView tvUser;
    private Button btnSwitch;
    private MyCountDownTimer timer;
    private static final long COUNT_DOWN_TIME = 4000;

    /**
     * Switch-account path: opens the login dialog under the tag "userLoginDlg", then calls
     * dismissAll on the same fragment manager.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManagerDlgUtils.showDialog(getFragmentManager(), new NewUserLoginDlg(), "userLoginDlg");
            FragmentManagerDlgUtils.dismissAll(getFragmentManager());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry "name" and "pwd"; if getArguments() returns null, this method
        // throws.
        Bundle bundle=getArguments();
        name=bundle.getString("name");
        pwd=bundle.getString("pwd");
        long countDown;
        // The countdown length comes from the integer resource dyb_count_down_time; if it is
        // missing, it falls back to COUNT_DOWN_TIME, 4000 ms.
        try {
            countDown=getResources().getInteger(ResourceUtil.getInt("dyb_count_down_time"));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            countDown=COUNT_DOWN_TIME;
        }
        timer=new MyCountDownTimer(countDown,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 3500 ms left shows "(3)"; a tick with under 1000
                // ms left gives 0 and calls onFinish from here.
                long second=millisUntilFinished/1000;
                btnSwitch.setText("切换账号("+second+")");
                if (second==0){
                    onFinish();
                }
            }

            @Override
            public void onFinish() {
                // Phone-number accounts log in at once, as do other accounts that USerUtil reports
                // as bound. Unbound accounts get a non-cancelable bind-tip dialog with name, pwd
                // and isFirstLogin=false.
                if(SdkUtil.isPhoneNumber(name)) {
                    normalLogin();
                }else {
                    if(USerUtil.getUserBind(getActivity(),name)){
                        normalLogin();
                    }else {
                        NewUserBindTipDlg userBindTipDlg=new NewUserBindTipDlg();
                        userBindTipDlg.setCancelable(false);
                        Bundle bundle=new Bundle();
                        bundle.putString("name",name);
                        bundle.putString("pwd",pwd);
                        bundle.putBoolean("isFirstLogin",false);
                        userBindTipDlg.setArguments(bundle);
                        FragmentManagerDlgUtils.showDialog(getFragmentManager(),userBindTipDlg,"userBindTipDlg");
                    }
                }
                // Dismissing runs onDismiss, which cancels the timer, so finishing does not leave
                // it ticking.
                SignInDlg.this.dismiss();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflateDialog(inflater,container,"dyg_user_sign_in");
        tvUser=view.findViewById(ResourceUtil.getid("tv_user"));
        tvUser.setText("账号:"+name);
        btnSwitch=view.findViewById(ResourceUtil.getid("btn_switch"));
        btnSwitch.setOnClickListener(onClickListener);
        timer.start();
        return view;
    }

    /**
     * Shows the progress dialog before sending the request; the result goes to
     * loginListener(false) from BaseDialogFragment.
     */
    private void normalLogin(){
        DybProgressDialogUtil.showProgressDialogUtil(getActivity());
        UserAction.onLoginServer(getActivity(), name, pwd, loginListener(false));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        timer.cancel();
    }
}
