/*
 * Keeps a notice list in step with NoticeBean events from EventBus. onCreateView registers for
 * events, builds the list and adapter over a reused root view, and waits for a layout pass to send
 * one interval report; onDestroyView unregisters. Each event replaces the adapter's rows. A row
 * tap starts TwCommonWebActivity with the notice URL and then reports the notice as read for the
 * session user; a successful report posts RedPointShowEvent and redraws the rows.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
 * Shows the notice list. Rows come from NoticeBean events, a tap opens the notice URL in
 * TwCommonWebActivity, and the read state is then reported to the server.
 */
public class NoticeListFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener {

	private View rootView;
	/**
	 * Set in both onAttach overloads. The adapter and the item click read it, so it must be set
	 * before onCreateView runs.
	 */
	private Context context;
	private ListView listView;
	private WebView webView;
	private CommonAdapter<NoticeBean.DataBean> noticeAdapter;
	/**
	 * These are the values of the read flag from NoticeBean.DataBean.getRead, and convert compares
	 * against both.
	 */
	private final int read = 1;
	private final int unread = 0;

	private String url;
	private String title;

	/**
	 * Needs rootView inflated and context set, so it runs from onCreateView after the view exists.
	 */
	private void initListView() {
		listView = rootView.findViewById(TwUtils.addRInfo("id", "listView"));
		if (listView != null) {
			listView.setBackgroundColor(0xffffffff);
			// The cache colour hint matches the white background, so the list draws no dark fill
			// over rows while scrolling.
			listView.setCacheColorHint(0xffffffff);
			listView.setVerticalFadingEdgeEnabled(false);
			listView.setHorizontalFadingEdgeEnabled(false);
		}
		// A new adapter is made on every onCreateView, and onEventMainThread always fills the
		// current one.
		noticeAdapter = new CommonAdapter<NoticeBean.DataBean>(context, TwUtils.addRInfo("layout", "eltator_item_notice")) {
			@Override
			public void convert(ViewHolder viewHolder, NoticeBean.DataBean data, final int position, View mView) {
				viewHolder.setText(TwUtils.addRInfo("id", "eltator_tv_time"), data.getTdate());
				viewHolder.setText(TwUtils.addRInfo("id", "eltator_tv_title"), data.getTitle());
				// Read flag 0 draws the row orange and 1 draws it grey. Any other value sets no
				// colour.
				if (data.getRead() == unread) {
					Log.i("GameSdk", "第" + position + "条消息未读");
					viewHolder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_time"), 0xFFFF9A17);
					viewHolder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_title"), 0xFFFF9A17);
				} else if (data.getRead() == read) {
					Log.i("GameSdk", "第" + position + "条消息已读");
					viewHolder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_time"), 0xFF616161);
					viewHolder.setTextColor(TwUtils.addRInfo("id", "eltator_tv_title"), 0xFF616161);
				}
			}
		};
		listView.setAdapter(noticeAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the adapter at the tapped position, so it matches the data
				// last set by an event.
				final NoticeBean.DataBean notice = (NoticeBean.DataBean) parent.getAdapter().getItem(position);
				Intent intent = new Intent(context, TwCommonWebActivity.class);
				// The notice URL is passed under the key url.
				intent.putExtra("url", notice.getURL());
				context.startActivity(intent);

				// Runs after the page is opened. A successful read report posts
				// RedPointShowEvent("0") and redraws the list. Errors are ignored, so the page
				// still opens when the report fails.
				TwHttpUtils.getInstance().postDATAS_URL().addDo("notice_read")
						.addParams("uname", TwBaseInfo.gSessionObj.getUname())
						.addParams("notice_id", notice.getNotice_id()).build()
						.execute(new Callback<BaseData>(BaseData.class) {
							@Override
							protected void onNext(BaseData data) {
								Log.i("GameSdk", "已读消息上报成功 : " + notice.getNotice_id());
								EventBus.getDefault().post(new RedPointShowEvent("0"));
								if (noticeAdapter != null) {
									noticeAdapter.notifyDataSetChanged();
								}
							}

							@Override
							protected void onError(int errorCode, String msg) {

							}
						});
			}
		});
	}

	/**
	 * Older platforms call only this overload, so context is set on every version.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Newer platforms call this overload.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered on every view creation and unregistered in onDestroyView. The two calls must
		// stay paired so the fragment is not registered twice.
		EventBus.getDefault().register(this);
		// rootView is kept across view recreation. It is detached from its old parent before it is
		// returned, because a view that still has a parent cannot be added to another.
		if (rootView == null) {
			// Inflated with no parent, once, and reused for later views. Its root therefore gets
			// no layout params from a parent here.
			rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_notice_list"), null);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		initListView();
		// Added on each onCreateView. onGlobalLayout removes it after the first layout pass that
		// happens while the fragment is visible.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Null events are ignored. A non-null event replaces the whole adapter list.
	 */
	public void onEventMainThread(NoticeBean noticeBean) {
		if (noticeBean != null) {
			// Events posted before onCreateView registers, or after onDestroyView, never reach
			// here, so noticeAdapter is set whenever this runs.
			noticeAdapter.setData(noticeBean.getData());
		}
	}

	@Override
	public void onGlobalLayout() {
		// While the fragment is not visible the listener stays registered and the check repeats on
		// the next layout pass. The report is therefore sent at most once per added listener.
		if (isVisible()) {
			LogReportUtils.getDefault().onIntervalReport("500");
			if (rootView != null) {
				rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		}
	}
}
