/*
 * General message dialog with a title, scrollable content and up to two buttons, set up through
 * chained setters before it is shown. The setters only store values; initView reads them when the
 * view is built and fills in default button labels and dismiss-on-click handlers where none were
 * supplied. onStart overrides the base window size, and onDestroyView clears the stored click
 * listeners.
 */
package com.eltator.gamesdk.base.dialog;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

public class TwCommomDialog extends BaseDialogFragment {
    private String leftBtnText;
    private String rightBtnText;
    private String title;
    private String content;
    /**
     * -1 keeps the layout's own text size; any other value is applied in dip.
     */
    private int mContentSize = -1;
    private TextView eltator_tv_dialog_content;
    private TextView eltator_tv_dialog_title;
    private boolean isShowOneBtn = false;
    private boolean isHiddenAllBtn = false;
    private TextView eltator_tv_dialog_lift;
    private TextView eltator_tv_dialog_right;
    private View.OnClickListener liftClickListener, rightClickListener, eltator_Click_titleListern;
    /**
     * With 0, a landscape dialog is sized from the screen height; LANDSCAPE_BIG (1) uses the
     * screen width instead.
     */
    private int mType = 0;

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_commom";
    }

    @Override
    public void initView(View view) {
        // Null or empty labels fall back to fixed default texts, so neither button is left blank.
        if (TextUtils.isEmpty(leftBtnText)) {
            leftBtnText = "确定";
        }
        if (TextUtils.isEmpty(rightBtnText)) {
            rightBtnText = "取消";
        }

        eltator_tv_dialog_title = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_title"));
        // A null or empty title keeps the text set in the layout.
        if (!TextUtils.isEmpty(title)) {
            eltator_tv_dialog_title.setText(title);
        }
        if (null != eltator_Click_titleListern) {
            eltator_tv_dialog_title.setOnClickListener(eltator_Click_titleListern);
        }
        eltator_tv_dialog_content = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_content"));
        if (mContentSize != -1) {
            eltator_tv_dialog_content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mContentSize);
        }
        // Content is set even when null, and it scrolls inside the TextView through
        // ScrollingMovementMethod.
        eltator_tv_dialog_content.setText(content);
        eltator_tv_dialog_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        eltator_tv_dialog_lift = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_lift"));
        eltator_tv_dialog_lift.setText(leftBtnText);
        // Without a supplied listener each button just dismisses the dialog. A supplied listener
        // replaces that behavior, so it must dismiss the dialog itself if needed.
        if (liftClickListener != null) {
            eltator_tv_dialog_lift.setOnClickListener(liftClickListener);
        } else {
            eltator_tv_dialog_lift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        eltator_tv_dialog_right = view.findViewById(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_dialog_right"));
        eltator_tv_dialog_right.setText(rightBtnText);
        if (rightClickListener != null) {
            eltator_tv_dialog_right.setOnClickListener(rightClickListener);
        } else {
            eltator_tv_dialog_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        // setHiddenAllBtn overrides setShowOneBtn, because it is applied last and hides both
        // buttons.
        if (isShowOneBtn) {
            eltator_tv_dialog_right.setVisibility(View.GONE);
        }
        if (isHiddenAllBtn) {
            eltator_tv_dialog_lift.setVisibility(View.GONE);
            eltator_tv_dialog_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are dropped when the view is destroyed. If the same instance builds its view
        // again, it falls back to the dismiss-only handlers unless the setters are called again.
        liftClickListener = null;
        rightClickListener = null;
        eltator_Click_titleListern = null;
    }

    @Override
    public void onStart() {
        // super.onStart sets the base size first; this method then replaces it with 75 percent
        // width and 70 percent height.
        super.onStart();

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Example on a 1920x1080 landscape screen: type 1 gives 1440 by 756 and other types
            // give 810 by 756. A 1080x1920 portrait screen gives 810 by 756 whatever the type.
            if (dm.widthPixels > dm.heightPixels) {
                if (mType == 1) {
                    getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.75), (int) (dm.heightPixels * 0.7));
                } else {
                    getDialog().getWindow().setLayout((int) (dm.heightPixels * 0.75), (int) (dm.heightPixels * 0.7));
                }
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.75), (int) (dm.widthPixels * 0.7));
            }
        }
    }


    public TwCommomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TwCommomDialog setLiftClickListener(View.OnClickListener liftClickListener) {
        this.liftClickListener = liftClickListener;
        return this;

    }

    public TwCommomDialog setRightClickListener(View.OnClickListener rightClickListener) {
        this.rightClickListener = rightClickListener;
        return this;
    }

    public TwCommomDialog setClickTitleListern(View.OnClickListener clickTitleListern) {
        eltator_Click_titleListern = clickTitleListern;
        return this;

    }

    public TwCommomDialog setLeftBtnText(String leftBtnText) {

        this.leftBtnText = leftBtnText;

        return this;
    }

    public TwCommomDialog setRightBtnText(String rightBtnText) {

        this.rightBtnText = rightBtnText;

        return this;
    }

    public TwCommomDialog setContent(String content) {

        this.content = content;

        return this;
    }

    public TwCommomDialog setShowOneBtn(boolean showOneBtn) {

        this.isShowOneBtn = showOneBtn;
        return this;

    }

    /**
     * Delegates to setCancelable but returns this dialog, so it fits the setter chain.
     */
    public TwCommomDialog setDiaCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    public TwCommomDialog setContentTextSize(int contentTextSize) {
        this.mContentSize = contentTextSize;
        return this;
    }

    public TwCommomDialog setHiddenAllBtn(boolean hiddenAllBtn) {
        isHiddenAllBtn = hiddenAllBtn;
        return this;
    }

    /**
     * Display type for setDisplayType that widens a landscape dialog to 75 percent of the screen
     * width.
     */
    public static final int LANDSCAPE_BIG = 1;

    public TwCommomDialog setDisplayType(int type) {
        this.mType = type;
        return this;
    }
}
