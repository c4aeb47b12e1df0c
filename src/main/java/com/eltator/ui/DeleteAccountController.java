/*
 * Fragment screen that deletes the logged-in account once the user enters a real name and an ID
 * card number. onCreateView inflates the layout and binds views by resource name, and keeps the
 * success text passed in its arguments. A delete click sends both inputs, with the session's uid
 * and session id, to the view model built in provide(). The view model reports back through
 * showDeleteSuccessDialog or showErrorToast. On success the home menu dialog is closed and a
 * confirm-only dialog shows the saved text; confirming it triggers the plugin's logout callback.
 */
package com.eltator.ui;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 说明：注销账号
 */
public class DeleteAccountController extends AbsFragmentController<DeleteAccountViewModel> implements View.OnClickListener, DeleteAccountViewModel.DeleteAccountView {

    /**
     * Argument key under which the caller passes the text shown after a successful deletion.
     */
    public static final String DELETE_SUCCESS_TIPS_KEY="delete_success_tips";
    public String tips;
    public ImageView backButton;
    public EditText realNameInput;
    public EditText idCardInput;
    public Button deleteButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_delete_account_real_name"), container, false);

        backButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        realNameInput = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_real_name"));
        idCardInput = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_id_card"));
        deleteButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_delete_account"));

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // tips is set only when arguments exist; showDeleteSuccessDialog uses it as the dialog
        // body.
        if (getArguments()!=null){
            tips=getArguments().getString(DELETE_SUCCESS_TIPS_KEY);
        }

        return view;
    }

    @Override
    public DeleteAccountViewModel provide() {
        // The view model gets this controller as its view, so its results arrive through the
        // callback methods below.
        return new DeleteAccountViewModel(this);
    }

    /**
     * 删除账号成功
     */
    public void showDeleteSuccessDialog(BaseDataV2 data){
        // The home menu dialog is found by its tag and closed only if it is currently attached.
        DialogFragment homeMenuDialogFragment = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
        if(homeMenuDialogFragment != null){
            homeMenuDialogFragment.dismiss();
        }

        final TwCommomDialog dialog = new TwCommomDialog();
        // Not cancelable, so the single button is the only way out; it closes the dialog and then
        // calls onLogout on the plugin's result listener.
        dialog.setDiaCancelable(false).setContent(tips)
                .setShowOneBtn(true)
                .setLeftBtnText("确 定")
                .setLiftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        SDKPlugin.getInstance().getPluginResultListener().onLogout();
                    }
                }).show(getActivity().getFragmentManager(), "deleteSuccess");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        if (view == backButton){
            // Back returns to the previous fragment on the back stack.
            getFragmentManager().popBackStack();
        }else if (view == deleteButton){
            // Both fields must be non-empty, and the values are sent untrimmed, so a field holding
            // only spaces still passes this check.
            if (!TextUtils.isEmpty(idCardInput.getText().toString())&&!TextUtils.isEmpty(realNameInput.getText().toString())){
                viewModel.deleteAccount(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getSessionid(),idCardInput.getText().toString(),realNameInput.getText().toString());
            }else {
                ToastUtils.toastShow(getActivity(),"请输入身份证号码和真实姓名");
            }
        }
    }

    /**
     * 错误码
     */
    public void showErrorToast(int code, String message) {
        // The toast shows the prefix, then the code, two spaces, and the message.
        ToastUtils.toastShow(getActivity(),"错误码："+code+"  "+message);
    }
}
