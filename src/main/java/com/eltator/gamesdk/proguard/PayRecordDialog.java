/*
 * Lists the current user's payment records for one month, along with the month's total. initView
 * builds the list adapter and queries the current month. Picking a month in DatePickerDialog posts
 * an EventDoubleInt on the default EventBus, and this dialog's own onEvent turns it into a new
 * query, so the picker reaches the query through the bus rather than by a direct call. The dialog
 * registers on the bus in onAttach and unregisters in onDestroy. Each query shows a loading dialog
 * that either repository callback dismisses.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.data.source.payment.Contract;
import com.eltator.gamesdk.data.source.payment.PaymentRepository;
import com.eltator.gamesdk.eventbus.event.EventDoubleInt;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.model.PayRecordBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.DatePickerDialog;
import com.eltator.ui.LoadingDialogUtils;
import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class PayRecordDialog extends BaseDialogFragment {
    private TextView dateText;
    private RelativeLayout recordLayout;
    private TextView titleText;
    private TextView moneyText;
    private ListView recordList;
    private ImageView selectIcon;
    private ImageView closeIcon;

    /**
     * Created in initView before the first query. Each successful query replaces its rows with the
     * record list returned for that month.
     */
    protected CommonAdapter adapter;

    private void queryRecords(String datetime) {
        LoadingDialogUtils.show(mContext, "正在查询...", false);
        // The month asked for ("year-month"; empty: this month), from its first day up to the
        // next month's first day or now, in seconds.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        if (!TextUtils.isEmpty(datetime)) {
            // The first "-" part is the year and the second is the 1-based month, e.g. "Y-7" means
            // July. Text without a "-", or with non-numeric parts, throws while parsing. Because
            // Calendar is lenient by default, a month outside 1 to 12 rolls into a neighbouring
            // year.
            year = Integer.parseInt(datetime.split("-")[0]);
            month = Integer.parseInt(datetime.split("-")[1]);
        }
        // The month is 1-based here but 0-based in Calendar, hence month - 1. The hour, minute and
        // second are zeroed but milliseconds are left as they were; the later division by 1000
        // truncates them away.
        calendar.set(year, month - 1, 1, 0, 0, 0);
        String startTime = calendar.getTimeInMillis() / 1000 + "";
        calendar.add(Calendar.MONTH, 1);
        // For the current month the end is now, because now is earlier than next month's start.
        // For any earlier month the end is the first second of the following month, e.g. a query
        // for last month ends at the start of this month.
        String endTime = Math.min(calendar.getTimeInMillis(), System.currentTimeMillis()) / 1000 + "";
        // Captured so the callback labels the header with the month that was asked for, even
        // though the answer arrives later.
        final String monthText = year + "年" + month + "月";
        PaymentRepository.provide().loadPayRecords(TwBaseInfo.gSessionObj.getUname(), TwBaseInfo.gSessionObj.getUid(), TwBaseInfo.gAppId, startTime, endTime, new Contract.GetPayRecordCallback() {
            @Override
            public void onPayRecordLoaded(PayRecordBean bean) {
                LoadingDialogUtils.dismiss();
                dateText.setText(monthText);
                // When the response has no data, the list and total keep what the previous query
                // showed, although the header has already switched to the new month.
                if (bean.getData() != null) {
                    adapter.setData(bean.getData().getRecordList());
                    moneyText.setText("累计充值 ¥" + bean.getData().getPayTotal());
                }
            }

            @Override
            public void onDataNotAvailable(int errorCode, String errorMsg) {
                LoadingDialogUtils.dismiss();
                // On failure the header, list and total all stay as they were.
                ToastUtils.toastShow(mContext, errorMsg);
            }
        });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay_record";
    }

    @Override
    public void initView(View view) {
        dateText = view.findViewById(TwUtils.addRInfo("id", "eltator_pay_record_date"));
        recordLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_rl_payrecord"));
        titleText = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));

        // Non-eltator channels get the blue title bar; the old background resource is cleared
        // first.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && titleText != null && !ChannelControlManager.isEltator()) {
            titleText.setBackgroundResource(0);
            titleText.setBackgroundColor(0xFF3389EC);
        }
        moneyText = view.findViewById(TwUtils.addRInfo("id", "eltator_pay_record_money"));
        moneyText.setTextColor(getResources().getColor(TwUtils.addRInfo("color", "eltator_main_text_hint")));
        recordList = view.findViewById(TwUtils.addRInfo("id", "eltator_lv_pay_record"));
        selectIcon = view.findViewById(TwUtils.addRInfo("id", "eltator_img_select"));
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog selectDialog = new DatePickerDialog();
                Bundle bundle = new Bundle();
                // The picker opens on the current year and month. The month is converted from
                // Calendar's 0-based value to 1-based, the same form queryRecords expects.
                bundle.putString("year", Calendar.getInstance().get(Calendar.YEAR) + "");
                bundle.putString("month", Calendar.getInstance().get(Calendar.MONTH) + 1 + "");
                selectDialog.setArguments(bundle);
                selectDialog.setListener(new DatePickerDialog.OnDateChosenListener() {
                    @Override
                    public void onDateChosen(String year, String month) {
                        // The chosen values are parsed to ints and posted on the bus; onEvent in
                        // this class picks them up and runs the query.
                        EventDoubleInt event = new EventDoubleInt();
                        event.setYear(Integer.parseInt(year));
                        event.setMonth(Integer.parseInt(month));
                        EventBus.getDefault().post(event);
                    }
                });
                selectDialog.show(getFragmentManager(), "TwSelectPayRecordDialog");
            }
        });
        closeIcon = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Each row shows the product name, the pay time and the amount after a full-width yen
        // sign, while the total line uses the narrow ¥ sign.
        adapter = new CommonAdapter<PayRecordBean.Data.Record>(mContext, TwUtils.addRInfo("layout", "eltator_list_item_recharge_record")) {
            @Override
            public void convert(ViewHolder holder, PayRecordBean.Data.Record record, int position, View convertView) {
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_product_name"), record.getProductName());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_time"), record.getPayTime());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_price"), "￥" + record.getMoney());
            }
        };
        recordList.setAdapter(adapter);
        queryRecords("");

        addViewInflateFinishReport(view, new String[]{"180"});
    }

    @Override
    public void onAttach(Activity activity) {
        // Registration comes before super.onAttach and lasts until onDestroy, so month choices
        // reach onEvent for the fragment's whole life, including while the picker is on top.
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The year and month are joined with "-" and no zero padding, so a getMonth() of 3 is sent as
     * "...-3", not "...-03".
     */
    public void onEvent(EventDoubleInt event) {
        queryRecords(event.getYear() + "-" + event.getMonth());
    }
}
