/*
 * Shows a static page of integral rules inflated from a named layout. Its only control is a back
 * button that pops the fragment back stack; it needs no view model.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.utils.TwUtils;

public class IntegralRuleFragment extends AbsFragmentController implements View.OnClickListener {

    private ImageView backButton;

    @Override
    protected AbsViewModel provide() {
        // Returning null means the page has no model; nothing in this class reads one.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_integral_rule"), container, false);
        backButton = root.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        backButton.setOnClickListener(this);
        return root;
    }
}
