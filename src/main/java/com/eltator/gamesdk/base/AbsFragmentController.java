/*
 * Base for plain fragments that own a view model, show a shared loading dialog and report
 * layout-finished events. The lifecycle mirrors the dialog-fragment controller: provide() supplies
 * the view model in onCreate, and onDestroy cancels the loading dialog, sets the destroyed flag
 * and calls onDestroyed on the view model. addViewInflateFinishReport registers a global layout
 * listener that sends each given action name to LogReportUtils after a layout pass in which the
 * fragment is visible.
 */
package com.eltator.gamesdk.base;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;

import com.eltator.gamesdk.base.dialog.TwLoadingDialog;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.statistics.util.ToastUtils;

public abstract class AbsFragmentController<T extends AbsViewModel> extends Fragment {
    protected T viewModel;

    private Dialog loadingDialog;
    private boolean isDestroyed;
    public static final String ARGUMENTS_JUMP = "jump";

    protected abstract T provide();

    /**
     * Cancels only while the dialog is showing and the activity is not finishing; the reference is
     * cleared only in that case.
     */
    private void cancelLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private void showDialogForLoading(String msg, boolean cancelAble) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            // A dialog that is already showing is reused, and the new message is ignored.
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = TwLoadingDialog.showDialogForLoading(getActivity(), msg, cancelAble);
            }
        }
    }

    /**
     * Each action is reported through onIntervalReport after the first layout pass in which the
     * fragment is visible.
     */
    protected void addViewInflateFinishReport(@NonNull View view,@NonNull String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(view, action));
    }
    /**
     * With reportNow true the actions go through onReport with null parameters instead of
     * onIntervalReport.
     */
    protected void addViewInflateFinishReport(@NonNull View view,boolean reportNow,@NonNull String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(view,reportNow, action));
    }
    /**
     * One listener is created per registration; it holds the action list and the reporting mode,
     * and it unregisters itself after reporting.
     */
    private class ViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        View mView;
        String[] mAction;
        boolean mIsReport;  //避免重复执行
        boolean mReportNow = false;

        ViewGlobalLayoutListener(View view, String... action) {
            mView = view;
            mAction = action;
        }
        ViewGlobalLayoutListener(View view,boolean reportNow, String... action) {
            mView = view;
            mAction = action;
            mReportNow = reportNow;
        }


        @Override
        public void onGlobalLayout() {
            // While the fragment is hidden the listener returns and stays registered, so the
            // report waits for a later layout pass.
            if (!isVisible()) {
                return;
            }
            // From API 16 the listener can remove itself after reporting, so it fires once. Older
            // levels lack removeOnGlobalLayoutListener, so there the mIsReport flag stops repeat
            // reports instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for (String action : mAction) {
                    if(mReportNow){
                        LogReportUtils.getDefault().onReport(action, null);
                    }else {
                        LogReportUtils.getDefault().onIntervalReport(action);
                    }
                }
                if (mView != null) {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                if (!mIsReport) {
                    for (String action : mAction) {
                        if(mReportNow){
                            LogReportUtils.getDefault().onReport(action, null);
                        }else {
                            LogReportUtils.getDefault().onIntervalReport(action);
                        }
                    }
                }
            }
            // Set on every visible pass, so on old API levels only the first visible pass reports.
            mIsReport = true;
        }

    }

    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = provide();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        cancelLoadingDialog();
        isDestroyed = true;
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
