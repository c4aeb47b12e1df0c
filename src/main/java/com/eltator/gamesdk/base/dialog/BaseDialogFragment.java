/*
 * Base dialog fragment that builds its content from a layout named by the subclass and sizes the
 * dialog window from the screen. It also shows or dismisses without crashing after the host's
 * state is saved. onCreateView styles the window, inflates the layout from getLayoutId() and hands
 * it to initView; onStart then sizes the window. show and dismiss call isStateSaved to choose
 * between normal and state-loss-tolerant transactions, and subclasses can register listeners that
 * report action names to LogReportUtils once the dialog is visible.
 */
package com.eltator.gamesdk.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and used to look up resources in onCreateView.
     */
    public Activity mContext;

    /**
     * From API 26 this reads FragmentManager.isStateSaved; below that it reads the manager's
     * private mStateSaved field by reflection. A null manager or a failed reflective read yields
     * true, so callers fall back to the state-loss-tolerant path.
     */
    private boolean isStateSaved(@Nullable FragmentManager fm) {
        if (fm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return fm.isStateSaved();
            } else {
                try {
                    Field mStateSaved = fm.getClass().getDeclaredField("mStateSaved");
                    mStateSaved.setAccessible(true);
                    return mStateSaved.getBoolean(fm);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Reports each action after the first visible layout through onIntervalReport; the reportNow
     * overload sends them through onReport with null parameters.
     */
    protected void addViewInflateFinishReport(@NonNull View view, @NonNull String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(view, action));
    }

    protected void addViewInflateFinishReport(@NonNull View view, boolean reportNow, @NonNull String... action) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListener(view, reportNow, action));
    }

    /**
     * Single-action variants that also pass a JSON parameter object to the report call.
     */
    protected void addViewInflateFinishReport(@NonNull View view, @NonNull String action, @NonNull JSONObject paramsJsObj) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListenerWithExt(view, action, paramsJsObj));
    }

    protected void addViewInflateFinishReport(@NonNull View view, boolean reportNow, @NonNull String action, @NonNull JSONObject paramsJsObj) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewGlobalLayoutListenerWithExt(view, reportNow, action, paramsJsObj));
    }

    /**
     * Reports once per listener, like ViewGlobalLayoutListener, but for a single action that
     * carries mParamsJsObj.
     */
    private class ViewGlobalLayoutListenerWithExt implements ViewTreeObserver.OnGlobalLayoutListener {

        View mView;
        String mAction;
        JSONObject mParamsJsObj;
        boolean mIsReport;  //避免重复执行
        boolean mReportNow = false;

        public ViewGlobalLayoutListenerWithExt(View view, String action, JSONObject paramsJsObj) {
            mView = view;
            mAction = action;
            mParamsJsObj = paramsJsObj;
        }

        public ViewGlobalLayoutListenerWithExt(View view, boolean reportNow, String action, JSONObject paramsJsObj) {
            mView = view;
            mReportNow = reportNow;
            mAction = action;
            mParamsJsObj = paramsJsObj;
        }


        @Override
        public void onGlobalLayout() {
            // When the fragment is hidden the listener returns and stays registered, waiting for a
            // later visible layout.
            if (!isVisible()) {
                return;
            }
            // API 16 and up unregister after the first report; older levels cannot remove the
            // listener, so mIsReport suppresses later reports.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (mReportNow) {
                    LogReportUtils.getDefault().onReport(mAction, mParamsJsObj);
                } else {
                    LogReportUtils.getDefault().onIntervalReport(mAction, mParamsJsObj);
                }
                if (mView != null) {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                if (!mIsReport) {
                    if (mReportNow) {
                        LogReportUtils.getDefault().onReport(mAction, mParamsJsObj);
                    } else {
                        LogReportUtils.getDefault().onIntervalReport(mAction, mParamsJsObj);
                    }
                }
            }
            mIsReport = true;
        }

    }

    /**
     * Reports a list of actions with no parameters, under the same visibility check and
     * report-once rule.
     */
    private class ViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        View mView;
        String[] mAction;
        boolean mIsReport;
        boolean mReportNow = false;

        ViewGlobalLayoutListener(View view, String... action) {
            mView = view;
            mAction = action;
        }

        ViewGlobalLayoutListener(View view, boolean reportNow, String... action) {
            mView = view;
            mAction = action;
            mReportNow = reportNow;
        }


        @Override
        public void onGlobalLayout() {
            if (!isVisible()) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for (String action : mAction) {
                    if (mReportNow) {
                        LogReportUtils.getDefault().onReport(action, null);
                    } else {
                        LogReportUtils.getDefault().onIntervalReport(action);
                    }
                }
                if (mView != null) {
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            } else {
                if (!mIsReport) {
                    for (String action : mAction) {
                        if (mReportNow) {
                            LogReportUtils.getDefault().onReport(action, null);
                        } else {
                            LogReportUtils.getDefault().onIntervalReport(action);
                        }
                    }
                }
            }
            mIsReport = true;
        }

    }

    public abstract String getLayoutId();

    public abstract void initView(View view);

    @Override
    public void dismiss() {
        // A commit after the state is saved throws IllegalStateException, so in that case
        // dismissAllowingStateLoss is used.
        if (isStateSaved(getFragmentManager())) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no dialog, the fragment stops acting as a dialog, so super.onActivityCreated skips
        // dialog setup; any exception from super is printed and swallowed.
        if (getDialog() == null) {
            setShowsDialog(false);
        }
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // WeakDialog is built from the host activity and this fragment's theme.
        return new WeakDialog(getActivity(), getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window is set up before inflation because requestWindowFeature must come before
        // content is added to the dialog.
        super.onCreateView(inflater, container, savedInstanceState);
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // From API 29 the window gets the eltator_sec_dialog_animations style. It also
                // gets a no-limits layout and short-edge cutout mode, so it can extend into the
                // display cutout.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.setWindowAnimations(TwUtils.addRInfo(mContext, "style", "eltator_sec_dialog_animations"));
                }
                // The transparent background leaves only the inflated layout visible, and the
                // full-screen flag keeps the status bar hidden while the dialog shows.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
            }
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The layout name comes from getLayoutId() and is resolved through TwUtils.addRInfo. With
        // a non-null container the inflater attaches the layout and returns the container, so
        // initView receives whatever view is returned here.
        View decorView = inflater.inflate(TwUtils.addRInfo(mContext, "layout", getLayoutId()), container);
        initView(decorView);

        return decorView;
    }


    @Override
    public void onStart() {
        super.onStart();

        // The window is sized from the shorter screen side: 90 percent wide and 70 percent tall.
        // Example: a 1920x1080 landscape screen uses 1080, giving 972 by 756 pixels, and a
        // 1080x1920 portrait screen gives the same 972 by 756.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().
                getMetrics(dm);

        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {
                Window window = getDialog().getWindow();
                window.setLayout((int) (dm.heightPixels * 0.9), (int) (dm.heightPixels * 0.7));
            } else {
                Window window = getDialog().getWindow();
                window.setLayout((int) (dm.widthPixels * 0.9), (int) (dm.widthPixels * 0.7));
            }
        }
    }


    /**
     * isRestart is ignored; this only calls dismiss().
     */
    public void dismiss(boolean isRestart) {
        dismiss();
    }


    /**
     * Does nothing if the activity is finishing; otherwise it uses the activity's fragment
     * manager.
     */
    public void show(Activity activity, String tag) {
        if (activity.isFinishing()) {
            return;
        }
        show(activity.getFragmentManager(), tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An already added and visible fragment with the same tag blocks showing again, which
        // avoids a duplicate dialog.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null || !fragment.isAdded() || !fragment.isVisible()) {
            // After state is saved, the fragment is added with commitAllowingStateLoss, because a
            // normal commit would throw IllegalStateException.
            if (isStateSaved(manager)) {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag).commitAllowingStateLoss();
            } else {
                super.show(manager, tag);
            }
        }
    }
}
