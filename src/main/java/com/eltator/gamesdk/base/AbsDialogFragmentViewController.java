/*
 * Base for dialog fragments that own a view model and a shared loading dialog. In onCreate the
 * subclass's provide() supplies the view model. Subclasses turn a cancelable loading dialog on and
 * off through setLoadingIndicator and show toasts through showToast. onDestroy closes the loading
 * dialog, sets the destroyed flag and notifies the view model, all before the framework's own
 * teardown runs.
 */
package com.eltator.gamesdk.base;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.eltator.gamesdk.statistics.util.ToastUtils;

public abstract class AbsDialogFragmentViewController<T extends AbsViewModel> extends BaseDialogFragment {
    protected T viewModel;

    private Dialog loadingDialog;
    private boolean isDestroyed;

    protected abstract T provide();

    /**
     * Cancels only while the dialog is showing and the host activity is not finishing; otherwise
     * the reference is kept, so a later call can still close it.
     */
    private void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private void showDialogForLoading(String msg, boolean cancelAble) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            // A dialog that is already showing is kept, so a second call leaves the first message
            // on screen instead of replacing it.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = TwLoadingDialog.showDialogForLoading(getActivity(), msg, cancelAble);
            }
        }
    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = provide();
    }

    @Override
    public void onDestroy() {
        cancelLoadingDialog();
        isDestroyed = true;
        // The view model is notified only if provide() returned a non-null instance.
        if (viewModel != null) {
            viewModel.onDestroyed();
        }
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 设置UI等待态
     *
     * @param loading true到达等待
     */
    public void setLoadingIndicator(boolean loading) {
        if (loading) {
            showDialogForLoading("",true);
        } else {
            cancelLoadingDialog();
        }
    }

    public void showToast(String msg) {
        ToastUtils.toastShow(getActivity(), msg);
    }
    /**
     * 设置UI等待态
     *
     * @param loading true到达等待
     */
    public void setLoadingIndicator(boolean loading, String tips) {
        if (loading) {
            showDialogForLoading(tips, true);
        } else {
            cancelLoadingDialog();
        }
    }


}
