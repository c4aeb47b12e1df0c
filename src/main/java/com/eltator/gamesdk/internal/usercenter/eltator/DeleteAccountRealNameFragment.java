/*
 * Lets the signed-in user delete their account after entering a real name and an ID card number.
 * onCreateView inflates the layout by resource name, wires the back and delete buttons, and reads
 * the success text from the arguments. A delete tap checks that both fields are filled, then hands
 * the session's uid and session id, plus the two inputs, to DeleteAccountViewModel. That model
 * reports back through the DeleteAccountView callbacks. On failure it shows a toast with the error
 * code; on success it shows a blocking dialog that ends in logout.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.eltator.game.sdk.plugin.SDKPlugin;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.base.dialog.TwCommomDialog;
import com.eltator.gamesdk.net.model.BaseDataV2;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.DeleteAccountViewModel;

public class DeleteAccountRealNameFragment extends AbsFragmentController implements View.OnClickListener, DeleteAccountViewModel.DeleteAccountView {

    private EditText realNameEdit;

    private EditText idCardEdit;

    private Button deleteButton;

    private ImageView backButton;

    /**
     * Message shown in the success dialog, read from the arguments under DELETE_SUCCESS_TIPS_KEY
     * in onCreateView. It stays null when the fragment was created without arguments.
     */
    private String successTips;

    public static final String DELETE_SUCCESS_TIPS_KEY = "delete_success_tips";

    protected DeleteAccountViewModel createViewModel() {
        return new DeleteAccountViewModel(this);
    }

    @Override
    protected AbsViewModel provide() {
        // Builds a new model with this fragment as its view, so the model's results come back to
        // showErrorToast and showDeleteSuccessDialog.
        return createViewModel();
    }

    public void showErrorToast(int code, String msg) {
        ToastUtils.toastShow(getActivity(), "错误码：" + code + "  " + msg);
    }

    public void showDeleteSuccessDialog(BaseDataV2 data) {
        // The home menu dialog is found by its tag and dismissed first, if it is showing. When no
        // fragment has that tag, this step is skipped.
        DialogFragment homeMenu = (DialogFragment) getActivity().getFragmentManager().findFragmentByTag("HomeMenuDialogFragment");
        if (null != homeMenu)
            homeMenu.dismiss();
        final TwCommomDialog dialog = new TwCommomDialog();
        // The dialog cannot be cancelled and has a single button, so the only way out is that
        // button. It closes the dialog and then calls the plugin listener's onLogout.
        dialog.setDiaCancelable(false).setContent(successTips).setShowOneBtn(true).setLeftBtnText("确 定").setLiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SDKPlugin.getInstance().getPluginResultListener().onLogout();
            }
        }).show(getActivity().getFragmentManager(), "deleteSuccess");
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == deleteButton) {
            // Only emptiness is checked here; the ID number and name go to the model as typed. If
            // either field is empty, a toast is shown and no request is made.
            if (TextUtils.isEmpty(idCardEdit.getText().toString()) || TextUtils.isEmpty(realNameEdit.getText().toString())) {
                ToastUtils.toastShow(getActivity(), "请输入身份证号码和真实姓名");
                return;
            }
            ((DeleteAccountViewModel) viewModel).deleteAccount(TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gSessionObj.getSessionid(), idCardEdit.getText().toString(), realNameEdit.getText().toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_delete_account_real_name"), container, false);
        // Views are looked up by resource name through TwUtils.addRInfo rather than by generated
        // ids; a renamed layout id would leave these fields null.
        backButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        realNameEdit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_real_name"));
        idCardEdit = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_id_card"));
        deleteButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_delete_account"));
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        if (null != getArguments())
            successTips = getArguments().getString(DELETE_SUCCESS_TIPS_KEY);
        return root;
    }
}
