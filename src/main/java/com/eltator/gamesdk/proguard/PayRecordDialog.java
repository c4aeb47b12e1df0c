package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.eventbus.event.EventDoubleInt;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.LoadingDialog;
import de.greenrobot.event.EventBus;

/**
 * Lists pay records for one month. The first query runs when the view is built, and every
 * EventDoubleInt received afterwards queries again.
 */
public class PayRecordDialog extends BaseDialogFragment {
    private TextView dateText;
    private RelativeLayout recordLayout;
    private TextView titleText;
    private TextView moneyText;
    private ListView recordList;
    private ImageView selectIcon;
    private ImageView closeIcon;

    protected CommonAdapter adapter;

    private void queryRecords(String datetime) {
        LoadingDialog.show(mContext, "正在查询...", false);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay_record";
    }

    @Override
    public void initView(View view) {
        dateText = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_pay_record_date"));
        recordLayout = (RelativeLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_rl_payrecord"));
        titleText = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));

        // Non-eltator channels get the blue title bar; the old background resource is cleared
        // first.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && titleText != null && !ChannelControlManager.isEltator()) {
            titleText.setBackgroundResource(0);
            titleText.setBackgroundColor(0xFF3389EC);
        }
        moneyText = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_pay_record_money"));
        moneyText.setTextColor(getResources().getColor(TwUtils.addRInfo("color", "eltator_main_text_hint")));
        recordList = (ListView) view.findViewById(TwUtils.addRInfo("id", "eltator_lv_pay_record"));
        selectIcon = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_img_select"));
        selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectPayRecordDialog().show(getFragmentManager(), "TwSelectPayRecordDialog");
            }
        });
        closeIcon = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recordList.setAdapter(adapter);
        // An empty datetime is used only for this first query; later queries pass "year-month".
        queryRecords("");

        addViewInflateFinishReport(view, new String[]{"180"});
    }

    @Override
    public void onAttach(Activity activity) {
        // Registered on attach and unregistered in onDestroy, so month events reach onEvent only
        // while this dialog exists.
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The year and month are joined with "-" and no zero padding, so a getMoon() of 3 is sent as
     * "...-3", not "...-03".
     */
    public void onEvent(EventDoubleInt event) {
        queryRecords(event.getYear() + "-" + event.getMoon());
    }
}
