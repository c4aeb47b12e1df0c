/*
 * Connects the register page to AccessRepository. refresh asks for a random account and passes it
 * to the view. registerAccount sends the entered account and password, then routes success, a
 * register failure and a data failure to three different view methods. Each callback reads the
 * view through the weak reference at the moment it arrives.
 */
package com.eltator.ui;

import com.eltator.gamesdk.data.source.access.AccessRepository;
import com.eltator.gamesdk.data.source.access.Contract;
import com.eltator.gamesdk.net.model.FastRegisterBean;
import com.eltator.gamesdk.net.model.RegisterBean;

import java.lang.ref.WeakReference;

/**
 * Presenter of the register page: fetches a suggested account and registers the one entered.
 * Holds the view weakly, so a late answer for a closed page is dropped.
 */
public class AccountPresenter {
    /**
     * Weak, so the presenter does not keep a closed page alive; get() may return null at any time.
     */
    public WeakReference<RegisterView> viewRef;

    public AccountPresenter(RegisterView view) {
        viewRef = new WeakReference<>(view);
    }

    /** Fills the page with a free account name and a password. */
    public void refresh() {
        AccessRepository.provide().loadRandomAccount(new Contract.GetAccessCallback() {
            @Override
            public void onAccessLoaded(FastRegisterBean bean) {
                if (viewRef.get() != null) {
                    viewRef.get().fillAccount(bean);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (viewRef.get() != null) {
                    viewRef.get().onToastError(code, msg);
                }
            }
        });
    }

    public void registerAccount(String account, String password) {
        AccessRepository.provide().register(account, password, new Contract.RegisterCallback() {
            @Override
            public void onRegisterSuccess(RegisterBean bean) {
                if (viewRef.get() != null) {
                    viewRef.get().onRegisterSuccess(bean);
                }
            }

            @Override
            public void onRegisterFail(int code, String msg) {
                if (viewRef.get() != null) {
                    viewRef.get().onRegisterError(code, msg);
                }
            }

            @Override
            public void onDataNotAvailable(int code, String msg) {
                if (viewRef.get() != null) {
                    viewRef.get().onToastError(code, msg);
                }
            }
        });
    }
}
