/*
 * Shows a bottom-anchored dialog where the user types ad feedback text and submits it to a
 * FeedbackListener. onCreateView inflates the layout, wires the close and submit views to onClick
 * and attaches a text watcher that enables submit and shows the character count. onStart then
 * sizes the window. setCallback must be called before the user taps submit, because onClick uses
 * the callback without a null check.
 */
package com.eltator.adv;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/**
 * 广告反馈输入弹框
 */
public class AdvFeedbackDialog extends DialogFragment implements View.OnClickListener{

    /**
     * These view references are assigned in onCreateView and stay null until the view is created.
     */
    public ImageView closeButton;
    public TextView submitView;
    public EditText contentEdit;
    public TextView countView;
    public FeedbackListener callback;


    public void setCallback(FeedbackListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (v == submitView) {
            // Submit sends source type 0 with the raw text and leaves the dialog open; only the
            // close button dismisses it, and onCancel is never called from here.
            callback.onSubmit(0, contentEdit.getText().toString());
        } else if (v == closeButton) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "layout_dialog_floor_adv_feedback_other"), container, false);
        closeButton = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_close"));
        submitView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_submit"));
        contentEdit = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_et_text"));
        countView = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_text_number"));

        submitView.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // This must come after setOnClickListener, which makes the view clickable again, so that
        // submit starts disabled until text is entered.
        submitView.setClickable(false);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables submit and shows the dimmed color, while any text, even only
                // spaces, enables it. The counter shows the raw length, so typing "ab " shows 3.
                if(TextUtils.isEmpty(s.toString())){
                    submitView.setClickable(false);
                    submitView.setTextColor(Color.parseColor("#B5B5B5"));
                }else{
                    submitView.setClickable(true);
                    submitView.setTextColor(Color.parseColor("#010101"));
                }
                countView.setText(""+s.toString().length());
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                if (dm.widthPixels > dm.heightPixels) {
                    // Either orientation gives a full-width window whose height wraps the content,
                    // pinned to the bottom of the screen.
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );
                } else {
                    getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT );

                }
                getDialog().getWindow().setGravity(Gravity.BOTTOM);
            }

        }
    }

}
