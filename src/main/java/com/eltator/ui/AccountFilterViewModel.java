/*
 * Asks AccessRepository to filter a JSON list of accounts and hands the result to the page the
 * view model was built with. Every outcome reaches the page through refreshLoginInfos, either the
 * returned user list or null, but only while isActive holds.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.AccountFilterBean;
import com.eltator.gamesdk.net.model.LoginInfo;

import java.util.List;

public class AccountFilterViewModel extends AbsViewModel<AccountFilterViewModel.FilterPage> {


    public AccountFilterViewModel(FilterPage controller) {
        super(controller);
    }

    /**
     * False when the page reference was never set, has been cleared, or points at a page that
     * reports itself destroyed; both callbacks check it so they never touch a dead page.
     */
    @Override
    public boolean isActive() {
        if (view == null || view.get() == null || view.get().isDestroyed()) {
            return false;
        }
        return true;
    }

    public void filterAccounts(String accountsJson) {
        AccessRepository.provide().filterAccountList(accountsJson, new Contract.OnAccountFilterCallback() {
            @Override
            public void onFilterSuccess(AccountFilterBean accountFilterBean) {
                if (isActive()) {
                    // Only error code 0 with both data and its user list present counts as a
                    // result; any other success response is treated like onDataNotAvailable, so
                    // the page must accept null.
                    if (accountFilterBean.getErrorCode() == 0 && accountFilterBean.getData() != null && accountFilterBean.getData().getUserList() != null) {
                        view.get().refreshLoginInfos(accountFilterBean.getData().getUserList());
                    } else {
                        view.get().refreshLoginInfos(null);
                    }

                }

            }

            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (isActive()) {
                    view.get().refreshLoginInfos(null);
                }


            }
        });
    }

    /** The login dialog that shows the filtered accounts: ui LoginDialog and its gamesdk twin. */
    public interface FilterPage {
        boolean isDestroyed();

        void refreshLoginInfos(List<LoginInfo> loginInfos);
    }
}
