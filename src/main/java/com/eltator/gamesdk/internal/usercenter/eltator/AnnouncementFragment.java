/*
 * Lists announcements by title and push time, and opens a tapped one in a WebFragment. The list
 * and its adapter are built once, when rootView is first inflated. onCreateView asks the
 * AnnouncementViewModel from provide to load announcements on every call. showAnnouncements fills
 * the adapter and toggles the empty-state tip.
 */
package com.eltator.gamesdk.internal.usercenter.eltator;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltator.gamesdk.base.AbsFragmentController;
import com.eltator.gamesdk.base.AbsViewModel;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.net.model.AnnouncementListBean;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.ui.AnnouncementViewModel;
import com.eltator.ui.WebFragment;

public class AnnouncementFragment
        extends AbsFragmentController {
    public static final String TAG = "AnnouncementFragment";

    private ListView listView;
    private TextView noDataTips;
    private View rootView;

    /**
     * The adapter is created in setupList, so showAnnouncements must not run before the first
     * onCreateView.
     */
    private CommonAdapter<AnnouncementListBean.Data> adapter;


    private void setupList() {
        adapter = new CommonAdapter<AnnouncementListBean.Data>(getActivity(),
                TwUtils.addRInfo(getActivity(), "layout", "eltator_list_item_announcement")) {
            @Override
            public void convert(ViewHolder holder, AnnouncementListBean.Data item, final int i, View view) {
                // 标题
               holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_title"),
                        item.getTitle());
                // 更新时间
                holder.setText(TwUtils.addRInfo(getActivity(), "id", "eltator_tv_date"),
                        item.getPushTime());
            }
        };

        // The divider is one density-independent pixel converted to pixels, for example 3 px on a
        // screen with density 3.0.
        listView.setDivider(new ColorDrawable(Color.parseColor("#E0E0E0")));
        listView.setDividerHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnnouncementListBean.Data item = (AnnouncementListBean.Data) adapter.getItem(position);
                // The parent of this fragment's view is the container in which the WebFragment
                // replaces it, so that parent needs an id.
                ViewGroup parentgroup = (ViewGroup) getView().getParent();

                WebFragment fragment = new WebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("title", "公告详情");
                // A stored URL wins; the inline content is passed for display only when the URL is
                // null or empty.
                if (TextUtils.isEmpty(item.getUrl())) {
                    bundle.putString("html_content", item.getContent());
                }else {
                    bundle.putString("url", item.getUrl());
                }

                fragment.setArguments(bundle);
                // Adding to the back stack lets the back action return to the list.
                // commitAllowingStateLoss still commits if the state was already saved.
                getFragmentManager().beginTransaction()
                        .replace(parentgroup.getId(), fragment)
                        .addToBackStack("ChildPageWebViewFragment")
                        .commitAllowingStateLoss();
            }
        });

    }

    protected AnnouncementViewModel createViewModel() {
        return new AnnouncementViewModel(this);
    }

    public void showAnnouncements(AnnouncementListBean announcementListBean) {
        adapter.setData(announcementListBean.getData());

        // An empty list shows the no-data tip, and any items hide it.
        if (announcementListBean.getData().size()>0) {
            noDataTips.setVisibility(View.GONE);
        } else {
            noDataTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and the adapter are set up only on first inflation. Later calls reuse rootView but
        // still start a fresh load.
        if (rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo(getActivity(), "layout", "eltator_fragment_announcement"),
                    container, false);
            listView = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id",
                    "eltator_list_view_announcement"));

            noDataTips = rootView.findViewById(TwUtils.addRInfo(getActivity(), "id",
                    "eltator_tv_nodata_tips"));

            setupList();
        }

        ((AnnouncementViewModel) viewModel).loadAnnouncements();
        return rootView;
    }

    @Override
    protected AbsViewModel provide() {
        return createViewModel();
    }
}
