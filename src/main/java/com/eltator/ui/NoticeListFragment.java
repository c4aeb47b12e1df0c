/*
 * Shows a list of notices that arrive as NoticeBean events on the default EventBus. Tapping a
 * notice opens its URL in TwCommonWebActivity and posts a notice_read request. When that request
 * succeeds, a RedPointShowEvent("0") is posted and the list is refreshed. The root view is
 * inflated once and kept in a field, so later onCreateView calls reuse it. EventBus registration
 * in onCreateView is paired with unregistration in onDestroyView. A one-shot global layout
 * listener sends the "500" report the first time the fragment is visible.
 */
package com.eltator.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.eventbus.event.RedPointShowEvent;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * 公告fragment
 */

public class NoticeListFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {


    public View rootView;
    public ListView listView;
    public CommonAdapter<NoticeBean.DataBean> adapter;
    public String cachedTitle, cachedUrl;
    public WebView webView;

    // 宿主
    public Context context;
    public final int viewStateOn = 1, viewStateOff = 0;

    /**
     * Both attach overloads store the host, so context is set whichever one the platform version
     * calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must stay paired with the unregister in onDestroyView, because EventBus rejects
        // registering a subscriber that is already registered.
        EventBus.getDefault().register(this);
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_notice_list"), null);
        }
        // A reused rootView can still be attached to the container of an earlier view, and a view
        // with a parent cannot be added again.
        ViewGroup vgParent = (ViewGroup) rootView.getParent();
        if (vgParent != null) {
            vgParent.removeView(rootView);
        }

        // 初始化ListView
        initListView();
        // Added on every onCreateView, so a recreated view reports again once it becomes visible.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers NoticeBean posts here on the main thread, and the adapter's data is
     * replaced with the bean's list.
     */
    public void onEventMainThread(NoticeBean noticeBean) {
        if (noticeBean != null) {
            adapter.setData(noticeBean.getData());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onGlobalLayout() {
        // Layout passes can run before the fragment is shown. The report is sent and the listener
        // removed only on the first pass where isVisible() is true.
        if (isVisible()) {
            LogReportUtils.getDefault().onIntervalReport("500");
            if (rootView != null)
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }

    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = rootView.findViewById(TwUtils.addRInfo("id", "listView"));
        if (listView != null) {
            // The cache colour hint matches the white background so scrolling does not draw a
            // different colour behind rows.
            listView.setBackgroundColor(Color.WHITE);
            listView.setCacheColorHint(Color.WHITE);
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }
        adapter = new CommonAdapter<NoticeBean.DataBean>(context, TwUtils.addRInfo("layout", "eltator_item_notice")) {
            @Override
            public void convert(ViewHolder holder, NoticeBean.DataBean item, int position, View convertView) {
                // 时间和标题
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_time"), item.getTdate());
                holder.setText(TwUtils.addRInfo("id", "eltator_tv_title"), item.getTitle());

                // A read value of 0 colours both texts orange and 1 colours them grey. Any other
                // value sets no colour, so a recycled row keeps its last colours.
                if (item.getRead() == 0) {
                    Log.i("eltator", "第" + position + "条消息未读");
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_time"), 0xffff9a17);
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_title"), 0xffff9a17);
                } else if (item.getRead() == 1) {
                    Log.i("eltator", "第" + position + "条消息已读");
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_time"), 0xff616161);
                    holder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_title"), 0xff616161);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                final NoticeBean.DataBean item = (NoticeBean.DataBean) parent.getAdapter().getItem(position);
                Intent intent = new Intent(context, TwCommonWebActivity.class);
                // The web page opens at once and does not wait for the read report below.
                context.startActivity(intent.putExtra("url", item.getURL()));

                // 上报已读
                TwHttpUtils.getInstance()
                        .postDATAS_URL()
                        .addDo("notice_read")
                        .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                        .addParams("notice_id", item.getNotice_id())
                        .build()
                        .execute(new Callback<BaseData>(BaseData.class) {
                            @Override
                            public void onNext(BaseData baseData) {
                                Log.i("eltator", "已读消息上报成功 : " + item.getNotice_id());
                                // Posts "0" to RedPointShowEvent subscribers. notifyDataSetChanged
                                // then redraws the rows from the current data, and this callback
                                // does not change the item's read value.
                                EventBus.getDefault().post(new RedPointShowEvent("0"));
                                if (adapter != null)
                                    adapter.notifyDataSetChanged();
                            }

                            // A failed report posts no event and leaves the list as it is.
                            @Override
                            public void onError(int errCode, String errMsg) {

                            }
                        });
            }
        });
    }
}
