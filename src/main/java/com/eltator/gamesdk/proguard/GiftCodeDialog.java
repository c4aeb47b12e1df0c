/*
 * Shows a gift code passed in the arguments and copies it to the clipboard on request. The code is
 * stored in the argument bundle under "code", so it comes back when the framework re-creates the
 * dialog through the empty constructor. The copy button puts the code on the primary clip, shows a
 * toast and closes the dialog; the close icon also closes it.
 */
package com.eltator.gamesdk.proguard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.gamesdk.base.dialog.BaseDialogFragment;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

public class GiftCodeDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView closeImageView;
    private TextView giftCodeTextView;
    private String giftCode;
    private Button copyButton;
    private TextView titleTextView;

    /**
     * The framework re-creates the dialog through this constructor; the code comes back with the
     * arguments.
     */
    public GiftCodeDialog() {
    }

    public GiftCodeDialog(String code) {
        Bundle args = new Bundle();
        args.putString("code", code);
        setArguments(args);
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_getgift_code";
    }

    @Override
    public void initView(View view) {
        // Requires arguments, which only the one-argument constructor sets.
        giftCode = getArguments().getString("code");
        closeImageView = view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        closeImageView.setOnClickListener(this);

        giftCodeTextView = view.findViewById(TwUtils.addRInfo("id", "eltator_tv_giftcode"));
        giftCodeTextView.setText(giftCode);

        copyButton = view.findViewById(TwUtils.addRInfo("id", "eltator_getgiftcode_copy"));

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("eltator_getgiftcode_copy","code="+giftCode);

                ClipboardManager myClipboard;
                myClipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                // The label only describes the clip; what gets pasted is the code as plain text.
                ClipData myClip = ClipData.newPlainText("kkk",giftCode);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(getActivity(),"复制成功！",Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });

        titleTextView = view.findViewById(TwUtils.addRInfo("id","eltator_tv_top_title"));
        // Same channel rule as the other dialogs: channels besides "1", "68" and isEltator get the
        // blue title and button.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            titleTextView.setBackground(null);
            titleTextView.setBackgroundColor(0xff3389ec);
            copyButton.setBackgroundColor(0xff3389ec);

        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener, because the copy button has its
        // own, so any click that arrives here dismisses.
        dismiss();
    }
}
