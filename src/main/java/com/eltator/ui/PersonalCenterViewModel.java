/*
 * Loads the personal-centre config for HomeMenuDialog through BusinessRepository, then either
 * applies it or shows the error code.
 */
package com.eltator.ui;

import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.net.model.PersonalCenterConfig;

public class PersonalCenterViewModel extends AbsViewModel<HomeMenuDialog> {

    public PersonalCenterViewModel(HomeMenuDialog homeMenuController) {
        super(homeMenuController);
    }

    @Override
    public boolean isActive() {
        // Active means visible, so a reply that arrives while the dialog is hidden is dropped and
        // the spinner stays on.
        return view.get() != null && view.get().isVisible();
    }

    public void loadPersonalCenterConfig(){
        // There is no activity check here, so the dialog must exist when this is called.
        view.get().setLoadingIndicator(true);
        BusinessRepository.provide().loadPersonalCenterConfig(new Contract.GetPersonalCenterConfigCallback() {
            @Override
            public void onPersonalCenterConfigSuccess(PersonalCenterConfig data) {
                if (PersonalCenterViewModel.this.isActive()) {
                    view.get().setLoadingIndicator(false);
                    // applyConfig receives the config object as returned, with no filtering here.
                    view.get().applyConfig(data);
                }
            }
            @Override
            public void onDataNotAvailable(int errorCode, String msg) {
                if (PersonalCenterViewModel.this.isActive()) {
                    view.get().setLoadingIndicator(false);
                    view.get().showErrorCode(errorCode, msg);
                }
            }
        });
    }
}
