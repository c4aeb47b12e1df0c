/*
 * Sets up a shared title bar inside a given root view, covering the text and the back, close and
 * image buttons. Every setter looks the view up again by resource name through TwUtils.addRInfo
 * and returns this, so calls can be chained; nothing is cached.
 */
package com.eltator.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

public class TitleBarHelper {

    /**
     * Layout id names resolved at runtime; each must match the layout's resource name exactly,
     * spelling included.
     */
    public static final String CLOSE_BUTTON_ID = "eltator_include_tittle_bar_img_close";
    public static final String TITLE_IMAGE_ID = "eltator_include_tittle_img";
    public static final String TITLE_BAR_ID = "eltator_inclue_rl";
    public static final String TITLE_TEXT_ID = "eltator_include_tittle_tv";
    public static final String BACK_BUTTON_ID = "eltator_include_tittle_bar_img_back";


    /**
     * Root under which all lookups run; its context also resolves the resource names.
     */
    public View rootView;

    public TitleBarHelper(View rootView) {
        this.rootView = rootView;
    }

    /**
     * setTitle and setTitleTextVisible share the same TextView id.
     */
    public TitleBarHelper setTitle(String title) {
        ((TextView) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", TITLE_TEXT_ID))).setText(title);
        return this;
    }

    /**
     * The visibility setters cast and call directly, so a missing view throws
     * NullPointerException; GONE also frees the view's space in the layout.
     */
    public TitleBarHelper setTitleBarVisible(boolean visible) {
        ((RelativeLayout) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", TITLE_BAR_ID)))
                .setVisibility(visible?View.VISIBLE:View.GONE);
        return this;
    }

    public TitleBarHelper setCloseVisible(boolean visible) {
        ((ImageView) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", CLOSE_BUTTON_ID)))
                .setVisibility(visible?View.VISIBLE:View.GONE);
        return this;
    }

    public TitleBarHelper setTitleImageVisible(boolean visible) {
        ((ImageView) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", TITLE_IMAGE_ID)))
                .setVisibility(visible?View.VISIBLE:View.GONE);
        return this;
    }

    public TitleBarHelper setTitleTextVisible(boolean visible) {
        ((TextView) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", TITLE_TEXT_ID)))
                .setVisibility(visible?View.VISIBLE:View.GONE);
        return this;
    }

    /**
     * resId is an ordinary drawable id, not a name resolved through TwUtils.
     */
    public TitleBarHelper setTitleImageResource(int resId) {
        ((ImageView) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", TITLE_IMAGE_ID)))
                .setImageResource(resId);
        return this;
    }
    /**
     * Unlike the visibility setters, the two listener setters skip silently when the view is
     * absent.
     */
    public TitleBarHelper setCloseClickListener(View.OnClickListener listener) {
        ImageView close = rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", CLOSE_BUTTON_ID));
        if(close !=null){
            close.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBarHelper setBackVisible(boolean visible) {
        ((ImageView) rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", BACK_BUTTON_ID)))
                .setVisibility(visible?View.VISIBLE:View.GONE);
        return this;
    }

    public TitleBarHelper setTitleImageClickListener(View.OnClickListener listener) {
        ImageView titleImage = rootView.findViewById(TwUtils.addRInfo(rootView.getContext(), "id", TITLE_IMAGE_ID));
        if(titleImage !=null){
            titleImage.setOnClickListener(listener);
        }
        return this;
    }
}
