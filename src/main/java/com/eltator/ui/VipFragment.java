/*
 * Shows the player's VIP level and rights. The view model comes from provide(). onCreateView
 * inflates the layout only once and caches it, but on every call it re-binds VIP info from the
 * fragment arguments and asks the view model for the rights list. The view model answers through
 * updateRights or showError. updateRights fills the grid adapter, and tapping a grid item toggles
 * a shared explanation popup. The rule text opens a WebFragment in the same container, which is
 * added to the back stack.
 */
package com.eltator.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.internal.usercenter.eltator1.VipMemberViewModel;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.ArrayList;

/**
 * @description: vip信息界面
 */
public class VipFragment extends AbsFragmentController<VipMemberViewModel> implements View.OnClickListener, VipMemberViewModel.VipRightsView {

    public ImageView backButton;
    public TextView ruleText;
    public TextView vipLabel;
    public TextView progressText;
    public ProgressBar progressBar;
    public GridView rightsGrid;
    public View rootView;
    public PopupWindow explainPopup;
    public VipInfoBean vipInfo;
    public VipRightsAdapter rightsAdapter;

    /**
     * Argument key; the caller must put a Serializable VipInfoBean under it before the fragment
     * creates its view.
     */
    public static final String VIP_INFO_KEY = "VipInfoBean";

    @Override
    public VipMemberViewModel provide() {
        return new VipMemberViewModel(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == ruleText) {
            if (vipInfo != null && vipInfo.getData() != null) {
                String vipDesc = vipInfo.getData().getVipDesc();
                if (!TextUtils.isEmpty(vipDesc)) {
                    // The replacement target is the container that holds this fragment's view.
                    // Adding the transaction to the back stack lets Back return to this screen.
                    ViewGroup mRootView = (ViewGroup) getView().getParent();
                    WebFragment webFragment = new WebFragment();
                    Bundle args = new Bundle();
                    args.putString("url", vipDesc);
                    args.putString("title", "VIP规则");
                    webFragment.setArguments(args);
                    // commitAllowingStateLoss lets the transaction commit even after the activity
                    // has saved its state.
                    getFragmentManager().beginTransaction().replace(mRootView.getId(), webFragment).addToBackStack("ChildPageWebViewFragment").commitAllowingStateLoss();
                } else {
                    ToastUtils.toastShow(getActivity(), "VIP权益链接没配置");
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // A cached rootView is reused when the view is recreated, so the views are bound and the
        // listeners set only once. The lines after this block run on every call.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_vip_member"), container, false);
            backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_iv_back"));
            vipLabel = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip"));
            progressText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_progress"));
            ruleText = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_vip_rule"));
            progressBar = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_pb_vip"));
            rightsGrid = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_grid_view_vip_rights"));
            backButton.setOnClickListener(this);
            ruleText.setOnClickListener(this);
            setupRightsGrid();
        }
        bindVipInfo();
        viewModel.requestVipRights();
        return rootView;
    }

    /**
     * 绑定vip信息
     */
    private void bindVipInfo() {
        Bundle args = getArguments();
        // Assumes getArguments() is non-null; a missing VIP entry just skips the binding below.
        vipInfo = (VipInfoBean) args.getSerializable(VIP_INFO_KEY);
        if (vipInfo != null && vipInfo.getData() != null) {
            vipLabel.setText("当前等级" + vipInfo.getData().getVipName());
            // 进度
            progressBar.setProgress((int) (vipInfo.getData().getBar() * 100));
            // 还差xx成长值可升级到xx
            progressText.setText("还差" + vipInfo.getData().getVipUpNeed() + "成长值可升级到" + vipInfo.getData().getVipNextLevel());
        }
    }

    /**
     * 显示说明悬浮框
     */
    public void showExplainPopup(View anchor, int position, String desc) {
        // The popup is built once and reused. Its first width is the grid width divided by 1.6;
        // for example, a grid 800 pixels wide gives 500.
        if (explainPopup == null) {
            View contentView = LayoutInflater.from(getActivity()).inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_layout_vip_rights_explain"), null);
            explainPopup = new PopupWindow((int) (rightsGrid.getWidth() / 1.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            explainPopup.setContentView(contentView);
            explainPopup.setTouchable(true);
            explainPopup.setFocusable(true);
            explainPopup.setOutsideTouchable(true);
            explainPopup.setClippingEnabled(true);

            explainPopup.setBackgroundDrawable(new ColorDrawable());
        }
        // 设置文字内容
        TextView explainText = explainPopup.getContentView().findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_explain"));
        explainText.setText(desc);
        explainText.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Descriptions longer than 50 characters widen the popup to the grid width divided by 1.2;
        // for an 800-pixel grid, that is 666 instead of 500.
        if (desc.length() > 50) {
            // 当长度大于50
            explainPopup.setWidth((int) (rightsGrid.getWidth() / 1.2));
        } else {
            explainPopup.setWidth((int) (rightsGrid.getWidth() / 1.6));
        }
        // For positions above 3, the popup is shifted up by 2.4 anchor heights; an anchor 100
        // pixels tall gives a y-offset of -240. Lower positions drop down directly under the
        // tapped cell.
        if (position > 3) {
            explainPopup.showAsDropDown(anchor, 0, (int) (-anchor.getHeight() * 2.4));
        } else {
            explainPopup.showAsDropDown(anchor, 0, 0);

        }
    }

    private void setupRightsGrid(){
        rightsAdapter = new VipRightsAdapter(getActivity(), new ArrayList<VipRightsBean.Data>());
        rightsGrid.setAdapter(rightsAdapter);
        rightsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e("position = " + position);
                // A tap while the popup is showing only dismisses it; a further tap is needed to
                // open another item's text.
                if (explainPopup != null && explainPopup.isShowing()) {
                    explainPopup.dismiss();
                } else {
                    // The text comes from the adapter's list at the tapped position, so it matches
                    // whatever updateRights last set.
                    showExplainPopup(view, position, rightsAdapter.getData().get(position).getDesc());
                }
            }
        });
    }

    /**
     * A reply whose data is null leaves the current list unchanged.
     */
    public void updateRights(VipRightsBean info){
        if (info.getData() != null) {
            rightsAdapter.setData(info.getData());
        }
    }

    public void showError(int errCode, String msg){
        // The toast shows the numeric error code followed by the message.
        ToastUtils.toastShow(getActivity(), "错误码：" + errCode + "  " + msg);
    }

}
