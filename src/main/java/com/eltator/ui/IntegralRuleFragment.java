/*
 * A static rules page whose only behaviour is the back arrow, which pops this fragment off the
 * fragment back stack.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.utils.TwUtils;

public class IntegralRuleFragment extends AbsFragmentController implements View.OnClickListener {
    public ImageView backView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_integral_rule"), container, false);
        backView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));

        backView.setOnClickListener(this);
        return view;
    }

    @Override
    public AbsViewModel provide() {
        // This page uses no view model.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Pops the back stack to return to the page that pushed this one.
            getFragmentManager().popBackStack();
        }
    }
}
