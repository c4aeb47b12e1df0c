/*
 * Shows the signed-in user's recharge records for one month and lets them pick another month. When
 * the view is created it asks RechargeRecordViewModel for records from the start of the current
 * month until now. Choosing a month in DatePickerDialog stores the year and month strings, then
 * requests that month with its end capped at the present. Results come back through showRecords or
 * showError, which fill the list adapter, the total and the month label. The picker, the request
 * and the label all read the year and month fields, so these are set before each request.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.ui.DatePickerDialog;
import com.eltator.ui.RechargeRecordViewModel;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Calendar;

public class RechargeRecordFragment extends AbsFragmentController implements View.OnClickListener, RechargeRecordViewModel.RecordView {
    private ImageView backButton;
    private TextView dateText;
    private TextView totalPriceText;
    private TextView emptyTipText;
    private ListView recordList;
    private LinearLayout dateLayout;
    /**
     * Created in initRecordList during onCreateView; showRecords checks it for null before
     * replacing its data.
     */
    private CommonAdapter<PayRecordBean.Data.Record> recordAdapter;

    /**
     * Year and month as decimal strings with a 1-based month, for example "3" for March; they seed
     * the picker and the date label.
     */
    private String year;
    private String month;
    
    /**
     * Returns local midnight on day 1 of the given month. It takes a 1-based month and subtracts 1
     * for Calendar's 0-based MONTH, so month 12 becomes Calendar.MONTH 11. Milliseconds keep the
     * value from getInstance, and the callers drop them by dividing by 1000.
     */
    private long monthStartMillis(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void initRecordList() {
        // Each row shows the product name, the pay time and the price prefixed with a currency
        // sign; the layout and view ids come from TwUtils.addRInfo with a resource type and name.
        recordAdapter = new CommonAdapter<PayRecordBean.Data.Record>(getActivity(), TwUtils.addRInfo(getActivity(), "layout", "eltator_list_item_recharge_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordBean.Data.Record record, int position, View convertView) {
				holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_product_name"), record.getProductName());
				holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_time"), record.getPayTime());
				holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_price"), "￥" + record.getMoney());
            }
        };
        recordList.setAdapter(recordAdapter);
        // A null divider means the list draws no separator lines between rows.
        recordList.setDivider(null);
    }

    /**
     * Hands the current year and month strings to the dialog as arguments, so it opens on the
     * month now shown.
     */
    private void showDatePicker() {
        final DatePickerDialog datePicker = new DatePickerDialog();
        Bundle param = new Bundle();
        param.putString("year", year);
        param.putString("month", month);
        datePicker.setArguments(param);
        datePicker.setListener(new DatePickerDialog.OnDateChosenListener() {
            @Override
            public void onDateChosen(String yyyy, String mm) {
                // Stored before the request, so showRecords labels the result with the chosen
                // month.
                RechargeRecordFragment.this.year = yyyy;
                RechargeRecordFragment.this.month = mm;
                // Integer.parseInt throws NumberFormatException if the dialog passes back
                // non-numeric text.
                int chosenYear = Integer.parseInt(yyyy);
                int chosenMonth = Integer.parseInt(mm);

                Calendar cale = Calendar.getInstance();
                cale.set(Calendar.YEAR, chosenYear);
                cale.set(Calendar.MONTH, chosenMonth - 1);
                // The day is pinned to 1 before the month is added below, so a current day of 31
                // cannot roll a shorter month forward. Adding 1 to month 12 moves cale to January
                // of the next year.
                cale.set(Calendar.DAY_OF_MONTH, 1);

                // 开始时间
                String startTime = "" + monthStartMillis(chosenYear, chosenMonth) / 1000;
                // 结束时间
                cale.add(Calendar.MONTH, 1);
                // The start of the following month ends the range; for the current month that
                // moment is still ahead, so it is clamped to now.
                long endMils = monthStartMillis(cale.get(Calendar.YEAR), cale.get(Calendar.MONTH) + 1);
                if(endMils > System.currentTimeMillis()) {
                	endMils = System.currentTimeMillis();
				}
                // Both bounds are sent as whole seconds since the epoch.
                String endTime = "" + endMils / 1000;

                ((RechargeRecordViewModel) viewModel).requestPayRecord(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gAppId, startTime, endTime);
            }
        });
        datePicker.show(getActivity().getFragmentManager(), "TwDatePickerDialog");
    }

    protected RechargeRecordViewModel createViewModel() {
        return new RechargeRecordViewModel(this);
    }

    public void showError(int code, String msg) {
        ToastUtils.toastShow(getActivity(),"错误码："+code+"  "+msg);
    }

    public void showRecords(PayRecordBean payRecordBean) {
        // A response without data or without a record list leaves the list, the total and the
        // label unchanged.
        if (payRecordBean.getData() != null && payRecordBean.getData().getRecordList() != null) {
            if (recordAdapter != null) {
                recordAdapter.setData(payRecordBean.getData().getRecordList());
            }
            // The empty tip is shown only when the record list has no entries.
            if(payRecordBean.getData().getRecordList().size() > 0){
				emptyTipText.setVisibility(View.GONE);
			}else{
				emptyTipText.setVisibility(View.VISIBLE);
			}
            totalPriceText.setText("累计充值 ¥" +  payRecordBean.getData().getPayTotal());
            dateText.setText(year + "年" + month + "月");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == dateLayout) {
            showDatePicker();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back icon and the date area share this fragment as their click listener, and onClick
        // tells them apart by identity.
        View rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_recharge_record"), container, false);
        backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
        dateText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_date"));
        totalPriceText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_all_price"));
        emptyTipText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_nodata_tips"));
        recordList = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_list_view"));
        dateLayout = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_ll_date"));
        
        backButton.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        
        initRecordList();
        addViewInflateFinishReport(rootView, new String[]{"180"});
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load covers the current month; Calendar.MONTH is 0-based, hence the +1 when
        // the label month is stored.
        year = Calendar.getInstance().get(Calendar.YEAR) + "";
        month = Calendar.getInstance().get(Calendar.MONTH) + 1 + "";
        // 开始时间
        String startTime = String.valueOf( monthStartMillis(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1) / 1000);
        // 结束时间
        String endTime = String.valueOf(System.currentTimeMillis() / 1000);
        ((RechargeRecordViewModel) viewModel).requestPayRecord(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gAppId, startTime,endTime);
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }
}
