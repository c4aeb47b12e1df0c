/*
 * Loads the announcement list for AnnouncementFragment through BusinessRepository and hands the
 * result back only while the fragment is still alive.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.internal.usercenter.eltator.AnnouncementFragment;
import com.eltator.gamesdk.net.model.AnnouncementListBean;

public class AnnouncementViewModel extends AbsViewModel<AnnouncementFragment> {

    public AnnouncementViewModel(AnnouncementFragment fragment) {
        super(fragment);
    }

    @Override
    public boolean isActive() {
        return view.get() != null && !view.get().isDestroyed();
    }

    /**
     * Calls view.get() without a check, so it must only be called while the fragment exists.
     */
    public void loadAnnouncements() {
        view.get().setLoadingIndicator(true);
        // Always requests with offset 1 and page size 50; no other page is asked for here.
        int offset = 1;
        int pageSize = 50;
        BusinessRepository.provide().loadAnnouncement(offset, pageSize, new Contract.GetAnnouncementListCallback() {
            @Override
            public void onAnnouncementListLoad(AnnouncementListBean result) {
                // The fragment may be destroyed before the reply arrives, and then the result is
                // dropped.
                if (AnnouncementViewModel.this.isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showAnnouncements(result);
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (AnnouncementViewModel.this.isActive()) {
                    // On failure only the spinner is hidden; no error is shown.
                    view.get().setLoadingIndicator(false);
                }
            }
        });
    }
}
