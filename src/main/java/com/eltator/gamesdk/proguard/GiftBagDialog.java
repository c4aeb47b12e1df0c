/*
 * Hosts two child fragments, a gift list and a code list, in one container and switches between
 * them with a two-tab radio group. Both fragments are added once in onCreate and afterwards only
 * hidden or shown, so each keeps its state while the other tab is active. On re-creation the
 * fragments are looked up by tag and not added again. The listener is attached before the first
 * tab is checked, so that check can reach onCheckedChanged and choose the visible fragment.
 */
package com.eltator.gamesdk.proguard;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class GiftBagDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private RadioGroup tabGroup;
    private RadioButton giftRadioButton;
    private RadioButton caseRadioButton;
    private ImageView closeImageView;
    private FrameLayout contentLayout;

    private GiftBagFragment giftBagFragment;
    private GiftCodeFragment numberCaseFragment;
    private TextView titleTextView;

    /**
     * Has to run in onCreate, before initView, because onCheckedChanged uses both fragment fields.
     */
    private void setupFragments(Bundle savedInstanceState) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (savedInstanceState != null) {
            // 获得被添加到 fragmentManager 中还存在的 fragment，从新赋值到界面引用的 f 中
            this.giftBagFragment = (GiftBagFragment) getChildFragmentManager().findFragmentByTag("twGiftBagFragment");
            this.numberCaseFragment = (GiftCodeFragment) getChildFragmentManager().findFragmentByTag("twNumberCaseFrgment");
        } else {
            // 初始化fragment，并且 add到 fragmentManager 管理,同时添加了 tag,方便再系统还原界面的时候，可以通过 tag 查找到fragment，避免重复添加。
            this.giftBagFragment = new GiftBagFragment();
            this.numberCaseFragment = new GiftCodeFragment();

            transaction.add(TwUtils.addRInfo("id", "eltator_fl_gift_content"), giftBagFragment, "twGiftBagFragment");
            transaction.add(TwUtils.addRInfo("id", "eltator_fl_gift_content"), numberCaseFragment, "twNumberCaseFrgment");
        }
        // On the restore path the transaction is empty, so this commit changes nothing.
        transaction.commit();

    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_gift_bag";
    }

    @Override
    public void initView(View view) {
        this.tabGroup = view.findViewById(TwUtils.addRInfo("id", "eltator_rg_select_gift"));
        tabGroup.setOnCheckedChangeListener(this);


        this.giftRadioButton = view.findViewById(TwUtils.addRInfo("id", "eltator_rb_select_gift"));
        this.caseRadioButton = view.findViewById(TwUtils.addRInfo("id", "eltator_rb_select_case_number"));
        giftRadioButton.setChecked(true);

        closeImageView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeImageView.setOnClickListener(this);

        contentLayout = view.findViewById(TwUtils.addRInfo("id", "eltator_fl_gift_content"));

        titleTextView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Channels other than "1", "68" and isEltator get a flat blue title; the rest keep the
        // layout's background.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleTextView.setBackground(null);
            titleTextView.setBackgroundColor(0xff3389ec);
        }
        // Registers report "410" with the base class, tied to the inflated view finishing.
        addViewInflateFinishReport(view, new String[]{"410"});
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each change opens a new transaction. commitAllowingStateLoss lets a tab switch commit
        // even after state is saved, though that switch is then not part of the restored state.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (checkedId == giftRadioButton.getId()) {
            // With the alternate styling, the selected tab gets a blue fill with white text and
            // the other tab the reverse, so the colours swap on every change.
            if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
                giftRadioButton.setBackgroundColor(0xff3389ec);
                giftRadioButton.setTextColor(0xffffffff);
                caseRadioButton.setBackgroundColor(0xffffffff);
                caseRadioButton.setTextColor(0xff3389ec);
            }
            transaction.hide(numberCaseFragment);
            transaction.show(giftBagFragment);
            transaction.commitAllowingStateLoss();

        } else if (checkedId == caseRadioButton.getId()) {
            // Only the code tab sends a report, "440", and it does so each time that tab is
            // selected.
            LogReportUtils.getDefault().onIntervalReport("440");
            if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
                caseRadioButton.setBackgroundColor(0xff3389ec);
                caseRadioButton.setTextColor(0xffffffff);
                giftRadioButton.setBackgroundColor(0xffffffff);
                giftRadioButton.setTextColor(0xff3389ec);
            }
            transaction.show(numberCaseFragment);
            transaction.hide(giftBagFragment);

            transaction.commitAllowingStateLoss();

        }
    }

    @Override
    public void onClick(View v) {
        if (v == closeImageView) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupFragments(savedInstanceState);
    }
}
