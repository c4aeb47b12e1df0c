/*
 * Lets the user pick a year and month on two wheels and reports the pair as strings to an
 * OnDateChosenListener on OK. The year wheel offers the last ten years up to the current one, and
 * the month wheel is cut off at the current month whenever the current year is selected, both at
 * setup and each time a year item is selected. onStart sizes the window from the screen metrics.
 */
package com.eltator.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.internal.usercenter.view.wheelview.widget.WheelView;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends BaseDialogFragment implements View.OnClickListener {

    public TextView cancelView;
    public TextView okView;
    public WheelView yearWheel;
    public WheelView monthWheel;

    /**
     * Optional; when null, OK only closes the dialog.
     */
    public OnDateChosenListener listener;

    @Override
    public void initView(View v) {
        cancelView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_cancel"));
        okView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_ok"));
        yearWheel = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_wheel_view_year"));
        monthWheel = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_wheel_view_month"));

        cancelView.setOnClickListener(this);
        okView.setOnClickListener(this);

        setupWheels();
    }

    @Override
    public void onClick(View v) {
        if (v == cancelView) {
            dismiss();
        } else if (v == okView) {
            // Both values are cast to String because the wheels are filled only with the String
            // lists built in setupWheels.
            dismiss();
            if (listener != null) {
                listener.onDateChosen((String) yearWheel.getCurrentItem(), (String) monthWheel.getCurrentItem());
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Landscape sizes from the shorter side, the height, at 0.9 by 0.8 of it; portrait
            // makes a square of 0.8 of the width, so 1080 wide gives 864 by 864.
            if (dm.widthPixels > dm.heightPixels) {
                getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.9), (int) (dm.heightPixels * 0.8));
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.8), (int) (dm.widthPixels * 0.8));

            }
        }
    }


    private void setupWheels() {
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives 1 to 12, matching the month labels.
        final int currentMonth = calendar.get(Calendar.MONTH) + 1;
        // 处理一下当前年的月份
        final List<String> years = new ArrayList<>();
        final List<String> months = new ArrayList<>();
        final List<String> currentMonths = new ArrayList<>();

        // With current year Y this yields Y-9 up to Y in ascending order, so the last position is
        // always the current year.
        for (int i = 1; i <= 10; i++) {
            years.add((currentYear - 10 + i) + "");
        }
        for (int i = 1; i < 13; i++) {
            months.add(i + "");
        }
        for (int i = 1; i <= currentMonth; i++) {
            currentMonths.add(i + "");
        }
        // Defaults come from the arguments under year and month, so callers must set an arguments
        // Bundle before showing.
        String defaultYear = getArguments().getString("year");
        String defaultMonth = getArguments().getString("month");
        yearWheel.setData(years);
        yearWheel.setDefaultValue(defaultYear);

        // The month list is chosen from the year position after the default is applied; only the
        // last position, the current year, gets the shortened list.
        if (yearWheel.getCurrentPosition() < years.size() - 1) {
            monthWheel.setData(months);
        } else {
            //如果是当前年，则只能选当前月以前的元素
            monthWheel.setData(currentMonths);
        }

        monthWheel.setDefaultValue(defaultMonth);

        yearWheel.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onScrollStarted(WheelView view) {

            }

            @Override
            public void onItemSelected(WheelView view, int position) {

                if (position == years.size() - 1) {
                    //当前年
                    int lastPosition = monthWheel.getCurrentPosition();
                    monthWheel.setData(currentMonths);
                    // Position i holds month i+1, so the clamp keeps the choice in range: with
                    // current month 5, a previous position 9 (October) becomes 4 (May).
                    if (lastPosition > currentMonths.size() - 1) {
                        monthWheel.setDefaultPosition(currentMonths.size() - 1);
                    } else {
                        monthWheel.setDefaultPosition(lastPosition);
                    }

                } else {
                    // A past year restores the full twelve months at the same position, which
                    // always fits.
                    int lastPosition = monthWheel.getCurrentPosition();
                    monthWheel.setData(months);
                    monthWheel.setDefaultPosition(lastPosition);
                }
            }

            @Override
            public void onScrollChanged(WheelView view, int position) {

            }

            @Override
            public void onScrollStateChanged(WheelView view, int position) {

            }
        });
    }

    public void setListener(OnDateChosenListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_date_picker";
    }

    public interface OnDateChosenListener {
        void onDateChosen(String year, String month);
    }
}
