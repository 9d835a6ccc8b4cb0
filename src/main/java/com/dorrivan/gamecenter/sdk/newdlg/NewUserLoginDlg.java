/*
 * Dialog with name and password fields. Its login button checks the input and sends the
 * credentials through UserAction, and the result is always reported as a non-first login.
 */
package com.dorrivan.gamecenter.sdk.newdlg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dorrivan.gamecenter.sdk.action.UserAction;
import com.dorrivan.gamecenter.sdk.utils.DybProgressDialogUtil;
import com.dorrivan.gamecenter.sdk.utils.ResourceUtil;

/**
 * 账号密码登录弹框
 */
public class NewUserLoginDlg extends BaseDialogFragment {
    /**
     * Bound in onCreateView. login runs only from the button click, so both fields are set by
     * then.
     */
    private EditText etName;
    private EditText etPwd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateDialog(inflater, container, "dyb_user_sdk_new_user_login");
        etName = view.findViewById(ResourceUtil.getid("et_input_name"));
        etPwd = view.findViewById(ResourceUtil.getid("et_input_password"));
        view.findViewById(ResourceUtil.getid("dyb_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    private void login() {
        // Both values are trimmed first, so whitespace-only input counts as empty and leading or
        // trailing spaces in a password are not sent.
        String name = etName.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getActivity(), "账号或密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        DybProgressDialogUtil.showProgressDialogUtil(getActivity());
        UserAction.onLoginServer(getActivity(), name, pwd, loginListener(false));
    }
}
