/*
 * Shows the user's VIP level, growth progress and a grid of VIP rights, with a popup that explains
 * each right and a web page for the VIP rules. VIP info comes in as a Serializable argument under
 * VIP_INFO_KEY and is bound each time the view is created. The rights list is requested from
 * VipMemberViewModel and delivered to updateRights. The root view and its widgets are built once
 * and then reused. The explanation popup is made on the first tap and reused after that, with its
 * width and offset adjusted for each right.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.internal.usercenter.eltator1.VipMemberViewModel;
import com.eltator.gamesdk.net.model.VipInfoBean;
import com.eltator.gamesdk.net.model.VipRightsBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LogUtil;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.VipRightsAdapter;
import com.eltator.ui.WebFragment;

import java.util.ArrayList;

public class VipMemberFragment extends AbsFragmentController implements View.OnClickListener, VipMemberViewModel.VipRightsView {

    /**
     * Argument key that bindVipInfo reads to get the VipInfoBean.
     */
    public static final String VIP_INFO_KEY = "VipInfoBean";

    private ImageView backButton;
    private TextView vipLevelText;
    private TextView progressText;
    private TextView ruleText;
    private ProgressBar progressBar;
    private GridView rightsGrid;

    private VipInfoBean vipInfo;
    private VipRightsAdapter rightsAdapter;

    /**
     * Created lazily by showExplainPopup and reused for every later tap.
     */
    private PopupWindow explainPopup;

    /**
     * Cached, so onCreateView inflates and wires the widgets only once per fragment instance.
     */
    private View rootView;

    /**
     * When the info or its data is missing, the texts and the bar stay as inflated.
     */
    private void bindVipInfo() {
        vipInfo = (VipInfoBean) getArguments().getSerializable(VIP_INFO_KEY);
        if (vipInfo != null && vipInfo.getData() != null) {
            vipLevelText.setText("当前等级" + vipInfo.getData().getVipName());
            // bar is a fraction that is scaled by 100 and truncated, so 0.456 becomes progress 45.
            progressBar.setProgress((int) (vipInfo.getData().getBar() * 100.0F));
            progressText.setText("还差"+vipInfo.getData().getVipUpNeed()+"成长值可升级到" + vipInfo.getData().getVipNextLevel());
        }
    }

    private void initRightsGrid() {
        // Starts with an empty list, which updateRights fills when the request returns.
        rightsAdapter = new VipRightsAdapter(getActivity(), new ArrayList<VipRightsBean.Data>());
        rightsGrid.setAdapter(rightsAdapter);
        rightsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.e("position = " + position);
                // A tap while the popup is open only closes it, so another tap is needed to open a
                // different right's text.
                if(explainPopup != null && explainPopup.isShowing()) {
                    explainPopup.dismiss();
                }else {
                    showExplainPopup(view, position, rightsAdapter.getData().get(position).getDesc());
                }
            }
        });
    }

    protected VipMemberViewModel createViewModel() {
        return new VipMemberViewModel(this);
    }

    public void showError(int code, String msg) {
        ToastUtils.toastShow(getActivity(),"错误码："+code+"  "+msg);
    }

    /**
     * The content view and popup settings are set up once; each call then sets the text, the width
     * and the position.
     */
    public void showExplainPopup(View v, int position, String explainText) {
        if (explainPopup == null) {
            View popupContentView = LayoutInflater.from(getActivity()).inflate(TwUtils.addRInfo(getActivity(),"layout","eltator_layout_vip_rights_explain"), null);
            // The starting width is the grid width divided by 1.6, so an 800 px grid gives 500 px.
            explainPopup = new PopupWindow((int)(rightsGrid.getWidth() / 1.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            explainPopup.setContentView(popupContentView);
            explainPopup.setTouchable(true);
            explainPopup.setFocusable(true);
            explainPopup.setOutsideTouchable(true);
            explainPopup.setClippingEnabled(true);
            // Because the popup is focusable and outside-touchable and has a background drawable,
            // a touch outside it dismisses it.
            explainPopup.setBackgroundDrawable(new ColorDrawable());
        }

        TextView explain = explainPopup.getContentView().findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_explain"));
        explain.setText(explainText);
        // Text over 50 characters widens the popup to width / 1.2, so an 800 px grid gives 666 px.
        // A right without a description shows an empty popup.
        if (explainText != null && explainText.length() > 50) {
            explainPopup.setWidth((int) (rightsGrid.getWidth() / 1.2));
        } else {
            explainPopup.setWidth((int) (rightsGrid.getWidth() / 1.6));
        }

        // Positions 0 to 3 drop just below the tapped cell. Later positions are lifted by 2.4 cell
        // heights, so a 100 px cell gives a y offset of -240 px.
        if (position > 3) {
            explainPopup.showAsDropDown(v, 0, (int) (-v.getHeight() * 2.4));
        } else {
            explainPopup.showAsDropDown(v, 0, 0);
        }
    }

    public void updateRights(VipRightsBean rightsBean) {
        // A response without data keeps the grid items already shown.
        if (rightsBean.getData() != null) {
            rightsAdapter.setData(rightsBean.getData());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            getFragmentManager().popBackStack();
        } else if (v == ruleText) {
            // Nothing happens when no VIP info was bound; an empty rule link shows a toast instead
            // of a page.
            if (vipInfo != null && vipInfo.getData() != null) {
                String vipDesc = vipInfo.getData().getVipDesc();
                if (!TextUtils.isEmpty(vipDesc)) {
                    // The web page replaces whatever fills this fragment's parent container, and
                    // addToBackStack lets back navigation return here. commitAllowingStateLoss
                    // lets the commit go through even after state has been saved.
                    ViewGroup containerView = (ViewGroup) getView().getParent();
                    WebFragment childPageWebViewFragment = new WebFragment();
                    Bundle arguments = new Bundle();
                    arguments.putString("url", vipDesc);
                    arguments.putString("title", "VIP规则");
                    childPageWebViewFragment.setArguments(arguments);
                    getFragmentManager().beginTransaction().replace(containerView.getId(), childPageWebViewFragment).addToBackStack("ChildPageWebViewFragment").commitAllowingStateLoss();
                } else {
                    ToastUtils.toastShow(getActivity(),"VIP权益链接没配置");
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is re-created, for example after returning from the rule page, the cached
        // view is returned, but bindVipInfo and the rights request run again.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(),"layout","eltator_fragment_vip_member"), container, false);
            backButton = rootView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_iv_back"));
            vipLevelText = rootView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_vip"));
            progressText = rootView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_progress"));
            ruleText = rootView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_tv_vip_rule"));
            progressBar = rootView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_pb_vip"));
            rightsGrid = rootView.findViewById(TwUtils.addRInfo(getActivity(),"id","eltator_grid_view_vip_rights"));

            backButton.setOnClickListener(this);
            ruleText.setOnClickListener(this);

            initRightsGrid();
        }
        bindVipInfo();
        ((VipMemberViewModel) viewModel).requestVipRights();
        return rootView;
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }
}
