/*
 * Builds the channel quick-registration form. Both constructors bind the account and password
 * fields, the register and refresh buttons, and three checkboxes, then immediately show an
 * "account fetching" loading dialog. The refresh icon shows that dialog again. The hide/show
 * checkbox switches the password between plain and masked text. Register only checks that both
 * fields are non-empty and reads their trimmed values.
 */
package com.eltator.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * @description: 渠道快速注册
 */
public class RegisterQuickChannelView extends FrameLayout {

    public EditText passwordInput, accountInput;
    public CheckBox remeberPasswordCheckBox, autoLoginCheckBox, hidePasswordCheckBox;
    public  ImageView refreshButton;
    public Button registerButton;
    public final View rootView;
    public final Activity activity;

    /**
     * The layout is inflated with a null parent, so rootView is a detached tree: views are found
     * and wired inside it, but it is never added to this FrameLayout.
     */
    public RegisterQuickChannelView(Activity activity, AttributeSet attrs) {
        super(activity, attrs);
        rootView = FrameLayout.inflate(activity,
                TwUtils.addRInfo("layout", "eltator_register_quick_qudao"), null);
        // activity must be assigned before requestAccountNo, which needs it to show the dialog.
        this.activity = activity;
        initViews();
        requestAccountNo();
    }

    public RegisterQuickChannelView(Activity activity) {
        super(activity);
        this.activity = activity;
        // Here the layout is attached to this view, and the returned rootView is this view.
        rootView = FrameLayout.inflate(activity,
                TwUtils.addRInfo("layout", "eltator_register_quick_qudao"), this);
        initViews();
        requestAccountNo();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    private void initViews() {
        accountInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_account"));
        passwordInput = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_password"));
        registerButton = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_login_reg"));
        registerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });
        
        refreshButton = rootView.findViewById(TwUtils.addRInfo("id", "iv_login_refurbish"));
        
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAccountNo();
            }
        });

        remeberPasswordCheckBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_remember_psd"));
        autoLoginCheckBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_register_auto_login"));
        hidePasswordCheckBox = rootView.findViewById(TwUtils.addRInfo("id", "eltator_cb_account_login_hide_show"));
        // When checked, the password is shown as plain text; when unchecked, the masking
        // transformation is restored.
        hidePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method can move the cursor, so it is put back at the
                // end of the text.
                passwordInput.setSelection(passwordInput.length());
            }
        });
    }

    /**
     * 获取账号
     */
    private void requestAccountNo() {
        // Only shows the loading dialog; nothing in this class fills the account field.
        LoadingDialogUtils.showLoading(activity, "账号获取中", true);
    }

    public void submitRegister() {
        // The emptiness checks use the raw text, so a field of only spaces passes. For example, "
        // " is not empty here, but it trims to "" on the lines below.
        if (TextUtils.isEmpty(accountInput.getText())) {
            ToastUtils.toastShow(activity, "未获取账号");
        } else if (TextUtils.isEmpty(passwordInput.getText())) {
            ToastUtils.toastShow(activity, "未获取密码");
        } else {
            String account = accountInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
        }
    }
}
