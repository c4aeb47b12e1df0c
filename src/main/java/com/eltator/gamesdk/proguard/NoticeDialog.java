/*
 * Shows game notices in two tabs backed by child fragments stacked in one container: a new-notice
 * view and a history list, switched by hiding one and showing the other. Creating the dialog adds
 * or recovers both fragments and requests the notice list. The parsed NoticeBean is posted on
 * EventBus rather than handed to a fragment. While the dialog exists, each RedPointShowEvent
 * triggers another request. Tab switches send interval reports 470 and 490, and for channels other
 * than "1", "68" and the isEltator case they also recolour the tabs.
 */
package com.eltator.gamesdk.proguard;

import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.eventbus.event.RedPointShowEvent;
import com.eltator.gamesdk.internal.usercenter.eltator.NoticeFragment;
import com.eltator.gamesdk.internal.usercenter.eltator.NoticeListFragment;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * 描述： 游戏公告对话框
 */

public class NoticeDialog extends BaseDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private String     pendingTag;
    private NoticeFragment newMessageFragment;
    private NoticeListFragment noticeListFragment;
    private RadioButton        historyTab;
    private RadioButton        newNoticeTab;
    private RadioGroup        tabGroup;
    private ImageView                closeButton;
    private TextView                 titleText;

    /**
     * Requests notices of type 1 for the session's user name. Failures are silently ignored, and
     * success only posts the result to EventBus subscribers.
     */
    private void loadNotices() {
        TwHttpUtils.getInstance()
                .postDATAS_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .build()
                .execute(new Callback(NoticeBean.class) {
                    protected void onSuccess(NoticeBean noticeBean) {
                        EventBus.getDefault().post(noticeBean);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        onSuccess((NoticeBean)data);
                    }

                    @Override
                    protected void onError(int errCode, String msg) {
                    }
                });

    }

    /**
     * Must run before onCheckedChanged can fire, since the tab handler hides and shows both
     * fragment fields.
     */
    private void setupFragments(Bundle savedInstanceState) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        
        // After recreation the child manager already holds both fragments, so they are looked up
        // by the tags used when adding; adding them again would stack duplicates.
        if (savedInstanceState != null) {// 重建时复用已添加的子Fragment
            noticeListFragment = (NoticeListFragment) getChildFragmentManager().findFragmentByTag("noticeListFragment");
            newMessageFragment = (NoticeFragment) getChildFragmentManager().findFragmentByTag("newMessageFragment");
        } else {
            newMessageFragment = new NoticeFragment();
            noticeListFragment = new NoticeListFragment();
            // Both fragments share one container, and the tab handler decides which is visible,
            // not the order they are added in.
            ft.add(TwUtils.addRInfo("id","eltator_fl_notice"), newMessageFragment, "newMessageFragment");
            ft.add(TwUtils.addRInfo("id","eltator_fl_notice"), noticeListFragment, "noticeListFragment");
        }
        ft.commit();

        // Runs on every onCreate, including recreation, so each new dialog instance fetches once.
        loadNotices();
    }


    @Override
    public String getLayoutId() {
        return "eltator_dialog_notice";
    }

    @Override
    public void initView(View view) {

        tabGroup = view.findViewById(TwUtils.addRInfo("id","eltator_rg_notice"));
        newNoticeTab = view.findViewById(TwUtils.addRInfo("id","eltator_rb_new_notice"));
        historyTab = view.findViewById(TwUtils.addRInfo("id","eltator_rb_select_history"));
        // The listener is set before setChecked so that the initial check fires onCheckedChanged.
        // That call shows the new-notice fragment, hides the history list and sends report 470.
        tabGroup.setOnCheckedChangeListener(this);
        newNoticeTab.setChecked(true);
        closeButton = view.findViewById(TwUtils.addRInfo("id","eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);

        titleText = view.findViewById(TwUtils.addRInfo("id","eltator_tv_top_title"));
        
        if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68")  || ChannelControlManager.isEltator())) {
            titleText.setBackground(null);
            titleText.setBackgroundColor(0xFF3389EC);
        }
        
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Tabs are matched by view id; an id matching neither tab leaves the transaction
        // uncommitted.
        if(checkedId == newNoticeTab.getId()) {
            LogReportUtils.getDefault().onIntervalReport("470");
    
            // Colours are swapped so the selected tab is filled blue with white text and the other
            // tab gets the reverse.
            if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
                newNoticeTab.setBackgroundColor(0xFF3389EC);
                newNoticeTab.setTextColor(Color.WHITE);
                historyTab.setBackgroundColor(Color.WHITE);
                historyTab.setTextColor(0xFF3389EC);
            }
            
            transaction.hide(noticeListFragment);
            transaction.show(newMessageFragment);
            // commitAllowingStateLoss lets a switch go through even after the state is saved, at
            // the cost of that switch possibly not being restored.
            transaction.commitAllowingStateLoss();
        } else if(checkedId == historyTab.getId()) {
            LogReportUtils.getDefault().onIntervalReport("490");
    
            if (!(TwBaseInfo.gChannelId.equals("1") || TwBaseInfo.gChannelId.equals("68") || ChannelControlManager.isEltator())) {
                historyTab.setBackgroundColor(0xFF3389EC);
                historyTab.setTextColor(Color.WHITE);
                newNoticeTab.setBackgroundColor(Color.WHITE);
                newNoticeTab.setTextColor(0xFF3389EC);
            }
            
            transaction.hide(newMessageFragment);
            transaction.show(noticeListFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        if(closeButton == v) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Paired with unregister in onDestroy. Fragments are set up here, before any view, so the
        // tab handler can use them; super.onCreate first restores the child fragments they look up.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setupFragments(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any RedPointShowEvent refetches the notices; the event's content is not read.
     */
    public void onEventMainThread(RedPointShowEvent redPointShowEvent) {
        loadNotices();
    }
}
