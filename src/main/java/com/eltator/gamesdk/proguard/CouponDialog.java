/*
 * Lists vouchers passed in the fragment arguments and reports the user's pick through
 * CouponSelectListener. initView binds the list view and then calls loadVouchers. loadVouchers
 * reads the serialized list stored under VOUCHER_BUNDLE_KEY and builds an adapter whose rows show
 * amount, threshold, title and expiry. A row tap calls onDeselect for a voucher that is already
 * checked, otherwise onSelect with its code and money, and then closes the dialog. The dialog
 * never changes isChecked itself; that flag comes from the caller's list.
 */
package com.eltator.gamesdk.proguard;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.net.model.TWOrder;
import com.eltator.ui.TitleBarHelper;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class CouponDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Callers must put a Serializable List of VoucherBean under this key.
     */
    public static final String VOUCHER_BUNDLE_KEY = "BUNDLE_TWORDER_VOUCHER";
    private ListView listView;
    private CommonAdapter<TWOrder.VoucherBean> voucherAdapter;
    private List<TWOrder.VoucherBean> vouchers;
    private ImageView backView;
    private CouponSelectListener listener;

    private void loadVouchers() {
        if (getArguments() != null) {
            // Without arguments, vouchers stays null and is still handed to the adapter.
            vouchers = (List<TWOrder.VoucherBean>) getArguments().getSerializable(VOUCHER_BUNDLE_KEY);
        }
        voucherAdapter = new CommonAdapter<TWOrder.VoucherBean>(mContext, TwUtils.addRInfo(getActivity(), "layout", "eltator_item_coupon")) {
            @Override
            public void convert(ViewHolder holder, final TWOrder.VoucherBean voucher, final int position, View view) {
                // The float amounts are cast to int, which truncates, so 9.9 shows as "9" in both
                // the price and the threshold text.
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_coupon_price"), (int) voucher.getMoney() + "");
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_coupon_max_price"), "满" + (int) voucher.getMinOrderMoney() + "可用");
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_title"), voucher.getTitle());
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "tv_date"), "有效期:" + voucher.getExpiredTime());
                // The checkbox image only mirrors the caller-set isChecked flag.
                if (voucher.isChecked()) {
                    holder.setImageResource(TwUtils.addRInfo(getActivity(), "id", "eltator_item_cb"), TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_checkbox_select_round"));
                } else {
                    holder.setImageResource(TwUtils.addRInfo(getActivity(), "id", "eltator_item_cb"), TwUtils.addRInfo(getActivity(), "mipmap", "eltator_ic_checkbox_normal_round"));
                }
                holder.setOnClickListener(TwUtils.addRInfo(getActivity(), "id", "eltator_item_ll"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener a row tap does nothing and the dialog stays open.
                        if (listener != null) {
                            if (voucher.isChecked()) {
                                listener.onDeselect();
                            } else {
                                listener.onSelect(voucher.getCode(), voucher.getMoney());
                            }
                            dismissAllowingStateLoss();
                        }
                    }
                });
            }
        };
        listView.setAdapter(voucherAdapter);
        voucherAdapter.setData(vouchers);

    }

    public void setListener(CouponSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_coupon";
    }

    @Override
    public void initView(View v) {
        new TitleBarHelper(v).setTitleBarVisible(true).setTitleImageVisible(false).setTitleTextVisible(true).setTitle("选择代金券").setBackVisible(true).setCloseVisible(false);
        // The back key and outside taps do not close this dialog; it closes through the title-bar
        // back image or a row pick.
        setCancelable(false);
        backView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_include_tittle_bar_img_back"));
        backView.setOnClickListener(this);
        listView = v.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_lv_coupon"));
        loadVouchers();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismissAllowingStateLoss();
        }
    }

    public interface CouponSelectListener {
        /**
         * amount is the voucher's money value, passed as the float from VoucherBean.
         */
        void onSelect(String code, float amount);

        void onDeselect();
    }
}
