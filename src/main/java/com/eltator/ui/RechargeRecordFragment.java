/*
 * Shows the user's payment records for one calendar month, with a running total and a tip when the
 * month is empty. When the view is created, it requests the current month from its first day up to
 * now. Picking another month in DatePickerDialog requests that month, with the end never later
 * than now. Requests go through the RechargeRecordViewModel built by provide(), and the results
 * come back through showRecords or showError. The year and month strings seed the picker and fill
 * the header when results arrive.
 */
package com.eltator.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Calendar;

public class RechargeRecordFragment extends AbsFragmentController<RechargeRecordViewModel> implements View.OnClickListener, RechargeRecordViewModel.RecordView {

    public ImageView backButton;
    public TextView dateText, totalPriceText, emptyTipsText;
    public ListView recordList;
    public LinearLayout dateLayout;
    public CommonAdapter<PayRecordBean.Data.Record> recordAdapter;

    /**
     * Both are kept as text, and month is 1-based, so March is "3".
     */
    public String year, month;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_recharge_record"), container, false);
        backButton = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        dateText = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_date"));
        totalPriceText = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_all_price"));
        emptyTipsText = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_nodata_tips"));
        recordList = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_list_view"));
        dateLayout = mView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_date"));

        backButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        initRecordList();

        // Passes "180" to the base class's inflate-finished report for this view.
        addViewInflateFinishReport(mView, new String[]{"180"});
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calendar.MONTH counts from 0, hence the +1 to match the 1-based month used everywhere
        // here.
        year = Calendar.getInstance().get(Calendar.YEAR) + "";
        month = (Calendar.getInstance().get(Calendar.MONTH) + 1) + "";

        // The server takes seconds, so milliseconds are divided by 1000. For the current month,
        // the start is its first day at 00:00 local time.
        String firstDate = String.valueOf(monthStartMillis(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1) / 1000);
        String lastDate = String.valueOf(System.currentTimeMillis() / 1000);

        viewModel.requestPayRecord(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gAppId, firstDate, lastDate);
    }

    private void initRecordList() {
        recordAdapter = new CommonAdapter<PayRecordBean.Data.Record>(getActivity(), TwUtils.addRInfo(getActivity(), "layout", "eltator_list_item_recharge_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordBean.Data.Record recordBean, int position, View convertView) {
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_product_name"), recordBean.getProductName());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_time"), recordBean.getPayTime());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_price"), "\uffe5" + recordBean.getMoney());
            }
        };
        recordList.setAdapter(recordAdapter);
        // A null divider removes the separator lines between rows.
        recordList.setDivider(null);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == dateLayout) {
            showDatePicker();
        }
    }

    private void showDatePicker() {
        // The picker is seeded through its arguments with the month currently shown.
        DatePickerDialog datePickerDialog = new DatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("year", year);
        bundle.putString("month", month);
        datePickerDialog.setArguments(bundle);
        datePickerDialog.setListener(new DatePickerDialog.OnDateChosenListener() {
            @Override
            public void onDateChosen(String chosenYear, String chosenMonth) {
                year = chosenYear;
                month = chosenMonth;

                // parseInt throws if the picker returns non-numeric text.
                int y = Integer.parseInt(chosenYear);
                int m = Integer.parseInt(chosenMonth);

                Calendar nextMonth = Calendar.getInstance();
                nextMonth.set(Calendar.YEAR, y);
                nextMonth.set(Calendar.MONTH, m - 1);
                // The day is set to 1 before the add, so a current day such as 31 cannot overflow
                // a short month and skip ahead.
                nextMonth.set(Calendar.DAY_OF_MONTH, 1);
                // Calendar carries into the year: choosing month 12 of year y gives January of
                // year y+1.
                nextMonth.add(Calendar.MONTH, 1);

                // 查询区间：所选月份第一天至下月第一天，结束时间不超过当前时间
                String firstDate = monthStartMillis(y, m) / 1000 + "";

                // nextMonth.MONTH is 0-based, so +1 converts it to the 1-based month that
                // monthStartMillis expects.
                long lastMills = monthStartMillis(nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH) + 1);
                // Clamps the end to now, so for the current month the range ends at this moment,
                // not at next month's start.
                lastMills = lastMills > System.currentTimeMillis() ? System.currentTimeMillis() : lastMills;

                String lastDate = lastMills / 1000 + "";

                viewModel.requestPayRecord(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gAppId, firstDate, lastDate);
            }
        });
        datePickerDialog.show(getActivity().getFragmentManager(), "TwDatePickerDialog");
    }

    @Override
    public RechargeRecordViewModel provide() {
        return new RechargeRecordViewModel(this);
    }

    /**
     * If the data or the list is null, nothing changes, including the header.
     */
    public void showRecords(PayRecordBean recordBean) {
        if (recordBean.getData() != null && recordBean.getData().getRecordList() != null) {
            if (recordAdapter != null)
                recordAdapter.setData(recordBean.getData().getRecordList());
            if (recordBean.getData().getRecordList().size() > 0)
                emptyTipsText.setVisibility(View.GONE);
            else
                emptyTipsText.setVisibility(View.VISIBLE);
            totalPriceText.setText("累计充值 \u00a5" + recordBean.getData().getPayTotal());
            // The header shows the chosen month only after results arrive, so after an error it
            // still shows the previous month.
            dateText.setText(year + "年" + month + "月");
        }
    }

    public void showError(int errorCode, String errorMsg) {
        ToastUtils.toastShow(getActivity(), "错误码：" + errorCode + "  " + errorMsg);
    }

    /**
     * Takes a 1-based month. Milliseconds are not reset, so the result carries the current
     * millisecond part, which the division by 1000 drops.
     */
    private long monthStartMillis(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }
}
