/*
 * Requests the VIP rights from BusinessRepository and reports back through the VipRightsView
 * interface, showing a loading state while the request runs. Results are delivered only while
 * isActive holds.
 */
package com.eltator.gamesdk.internal.usercenter.eltator1;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.VipRightsBean;

/**
 * Loads the VIP rights grid for the VIP page.
 */
public class VipMemberViewModel extends AbsViewModel<VipMemberViewModel.VipRightsView> {

    /**
     * The VIP page, as this view model calls it.
     */
    public interface VipRightsView {
        boolean isDestroyed();

        void setLoadingIndicator(boolean loading);

        void updateRights(VipRightsBean rightsBean);

        void showError(int code, String msg);
    }

    public VipMemberViewModel(VipRightsView view) {
        super(view);
    }

    @Override
    public boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    public void requestVipRights() {
        // The view is called here without an isActive check, so the page must still be alive when
        // it starts the request. The loading state set here is cleared by either callback.
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().loadVipRights(new Contract.GetVipRightsCallback() {
            @Override
            public void onVipRightsSuccess(VipRightsBean vipRightsBean) {
                // A result that arrives after the page is gone is dropped entirely, loading state
                // included.
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().updateRights(vipRightsBean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String message) {
                if (isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showError(code, message);
                }
            }
        });
    }
}
