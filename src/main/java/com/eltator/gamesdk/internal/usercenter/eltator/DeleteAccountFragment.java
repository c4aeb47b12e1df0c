/*
 * Builds the first account-deletion page from the init-before data held by TwConnectSDK and keeps
 * the success tip for later. Next opens DeleteAccountTipsDialog, and only its agree callback moves
 * on. openRealNamePage then swaps this page for DeleteAccountRealNameFragment in the same
 * container, with the tip in its arguments. Back pops the fragment back stack.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.proguard.DeleteAccountTipsDialog;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * First page of deleting the account: the server's notice (init-before logoutDetail). Going on asks
 * for agreement in DeleteAccountTipsDialog, then the real-name page takes over, carrying the text
 * of its success dialog.
 */
public class DeleteAccountFragment extends AbsFragmentController implements View.OnClickListener {

    private ImageView backButton;
    private TextView noticeText;
    private Button nextButton;
    /**
     * Stays null when the init-before data lacks logoutDetail, and that null is still put into the
     * next page's arguments.
     */
    private String successTips;

    @Override
    protected AbsViewModel provide() {
        // There is no view model: this page reads cached data only and makes no requests of its
        // own.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_delete_account"), container, false);
        backButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        noticeText = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_delete_notice"));
        nextButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_btn_delete_next"));
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        InitBeforeBean initBeforeBean = TwConnectSDK.getInstance().getInitBeforeBean();
        // Each level may be missing, and if any is, the notice keeps the layout's own text.
        if (initBeforeBean != null && initBeforeBean.getData() != null && initBeforeBean.getData().getLogoutDetail() != null) {
            InitBeforeBean.DataDTO.LogoutDetail logoutDetail = initBeforeBean.getData().getLogoutDetail();
            // An empty content string also leaves the layout text in place, but the success tip is
            // still taken.
            if (!TextUtils.isEmpty(logoutDetail.getContent())) {
                noticeText.setText(logoutDetail.getContent());
            }
            successTips = logoutDetail.getSuccessTips();
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == nextButton) {
            DeleteAccountTipsDialog tipsDialog = new DeleteAccountTipsDialog();
            // Only the agree callback is supplied, so no other outcome of the dialog leaves this
            // page.
            tipsDialog.setListener(new DeleteAccountTipsDialog.DeleteAccountListener() {
                @Override
                public void onAgree() {
                    openRealNamePage();
                }
            });
            tipsDialog.show(getActivity(), "DeleteAccountTipsDialog");
        }
    }

    private void openRealNamePage() {
        // The callback can arrive after this fragment's view is destroyed. With no view there is
        // no container to replace, so nothing happens.
        if (getView() == null) {
            return;
        }
        // The new page replaces whatever fills the container this page's view sits in, found by
        // that container's id.
        ViewGroup container = (ViewGroup) getView().getParent();
        DeleteAccountRealNameFragment fragment = new DeleteAccountRealNameFragment();
        Bundle args = new Bundle();
        args.putString(DeleteAccountRealNameFragment.DELETE_SUCCESS_TIPS_KEY, successTips);
        fragment.setArguments(args);
        // Added to the back stack so that back from the real-name page returns here.
        // commitAllowingStateLoss lets the transaction go through even after the activity's state
        // was saved, at the cost of it not being restored with that state.
        getFragmentManager()
                .beginTransaction()
                .replace(container.getId(), fragment)
                .addToBackStack("DeleteAccountRealNameFragment")
                .commitAllowingStateLoss();
    }
}
