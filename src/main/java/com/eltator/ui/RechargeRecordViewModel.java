/*
 * Loads one range of payment records through the payment repository and drives the page's loading
 * indicator around the request. The indicator goes on before the call and off in whichever
 * callback arrives. Both callbacks check isActive first, so a destroyed or collected page receives
 * nothing.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.net.model.PayRecordBean;

/**
 * View model of the recharge-record page (both RechargeRecordFragments): asks the server for the
 * month's payments and hands the answer to the page.
 */
public class RechargeRecordViewModel extends AbsViewModel<RechargeRecordViewModel.RecordView> {

    public RechargeRecordViewModel(RecordView view) {
        super(view);
    }

    /**
     * Active means the page is still referenced and not destroyed; both callbacks depend on this
     * check.
     */
    @Override
    protected boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * startTime and endTime pass through as strings unchanged; this class does no date formatting
     * or range checking.
     */
    public void requestPayRecord(String uname, String uid, String appId, String startTime, String endTime) {
        view.get().setLoadingIndicator(true);
        PaymentRepository.provide().loadPayRecords(uname, uid, appId, startTime, endTime, new Contract.GetPayRecordCallback() {
            @Override
            public void onPayRecordLoaded(PayRecordBean bean) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showRecords(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The page the records are shown on.
     */
    public interface RecordView {
        boolean isDestroyed();

        void setLoadingIndicator(boolean loading);

        void showRecords(PayRecordBean payRecordBean);

        void showError(int code, String msg);
    }
}
