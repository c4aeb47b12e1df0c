/*
 * Shows the details of one gift in a dialog: icon, name, stock, end date, content and usage. The
 * gift travels as a Serializable in the fragment arguments under the key "gift" and is read back
 * in initView, which looks up each view by name in the root it receives and fills it. Only the
 * close icon has a click handler, and it dismisses the dialog.
 */
package com.eltator.gamesdk.proguard;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.ui.RoundImageView;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.GiftDatas;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 礼包详情弹出框
 */
@SuppressLint("ValidFragment")
public class GiftContentDialog extends BaseDialogFragment implements
        View.OnClickListener {

    @Override
    public String getLayoutId() {
        // The layout is named by a string, not an int resource id.
        return "eltator_dialog_gift_content";
    }



    private RoundImageView iconView;
    private TextView nameText;
    private TextView numberText;
    private TextView deadlineText;
    private TextView lookCodeButton;
    private TextView contentText;
    private TextView usageText;
    private ImageView closeButton;
    private TextView titleText;
    /**
     * Filled from the arguments in initView and null before that.
     */
    private GiftDatas gift;

    /**
     * The public no-argument constructor lets the framework re-create the dialog; the gift that
     * initView reads comes back with the arguments that the GiftDatas constructor sets.
     */
    public GiftContentDialog( ) {
        super();
    }

    /**
     * GiftDatas must be Serializable, since it is stored with putSerializable.
     */
    public GiftContentDialog(GiftDatas gift) {
        super();
        Bundle args = new Bundle();
        args.putSerializable("gift", gift);
        setArguments(args);
    }

    @Override
    public void initView(View mRootView) {
        // The key "gift" must match the one written by the GiftDatas constructor.
        gift = (GiftDatas) getArguments().getSerializable("gift");
        iconView = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_gift_gameicon_detail"));
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(gift.getImg(), iconView,true);
        nameText = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_name_detail"));
        // Concatenating with "" turns each value into a String, so a null field shows as the text
        // "null".
        nameText.setText(""+gift.getName());
        numberText = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_surplus_detail"));
        numberText.setText(""+gift.getNum());
        deadlineText = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_deadline_detail"));
        deadlineText.setText(""+gift.getE_date());
        lookCodeButton = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_lookforgamecode"));
        contentText = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_content_detail"));
        contentText.setText(""+gift.getContent());
        usageText= mRootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_getgift_detail"));
        usageText.setText(""+gift.getUsage());
        closeButton = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeButton.setOnClickListener(this);
        titleText = mRootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // For channel ids other than "1" and "68", when ChannelControlManager.isEltator() is false,
        // the title's background drawable is replaced by a flat colour.
        if(!TwBaseInfo.gChannelId.equals("1")&& !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()){
            titleText.setBackground(null);
            titleText.setBackgroundColor(0xff3389ec);
        }

    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener, so other views never reach this
        // check.
        if (v == closeButton) {
            this.dismiss();
        }
    }

}
