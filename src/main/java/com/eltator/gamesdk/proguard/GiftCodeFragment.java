/*
 * Lists the gift codes the current user has already claimed, fetched from the server with the
 * session's name, session id and uid plus device parameters. Tapping an item opens GiftCodeDialog
 * with that item's code. Any GiftDatas posted on EventBus triggers a fresh fetch while the view
 * exists, and the first layout pass while visible sends interval report 450. The inflated root
 * view is kept across view recreations, but the adapter and the request are rebuilt on each
 * onCreateView.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GiftDatas;
import com.eltator.gamesdk.net.model.GiftFragmentJBean;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

public class GiftCodeFragment extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener{

    /**
     * Set in onAttach; loadGifts casts it to Activity, so the fragment must be attached to an
     * activity before any fetch.
     */
    private Context context;
    private View rootView;
    private ListView listView;
    protected CommonAdapter<GiftDatas> adapter;
    
    /**
     * Creates a new adapter each time it runs, so the list is rebound and a new request is sent on
     * every onCreateView.
     */
    private void setupListView() {
        listView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_lv_number_case"));
    
        adapter = new CommonAdapter<GiftDatas>(context, TwUtils.addRInfo("layout", "eltator_item_number_case")) {
            @Override
            public void convert(ViewHolder helper, GiftDatas item, int position, View convertView) {
                helper.setText(TwUtils.addRInfo("id", "eltator_tv_gift_name"),item.getName());
                helper.setText(TwUtils.addRInfo("id", "eltator_tv_end_time"),item.getE_date());
                helper.setText(TwUtils.addRInfo("id", "eltator_tv_gift_content"),item.getContent());
                helper.setText(TwUtils.addRInfo("id", "eltator_tv_gift_code"),item.getCode());
            }
        };
        
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter the list holds, so the position maps to the filtered
                // data.
                GiftDatas item = (GiftDatas)parent.getAdapter().getItem(position);
                new GiftCodeDialog(item.getCode()).show(getFragmentManager(), "twGetGiftCodeDialog");
            }
        });
        
        loadGifts();
    }
    
    private void loadGifts() {
        TwHttpUtils.getInstance()
                .postDATAS_URL()
                .addDo("gamecode")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(false,(Activity) context)
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("from", "u8")
                .addParams("device_id", Util.getDeviceParams(getActivity().getBaseContext()))
                .addParams("userid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback(GiftFragmentJBean.class) {
                    // 只保留已领取的礼包
                    protected void onSuccess(GiftFragmentJBean giftFragmentJBean) {
                        // Walks backwards so that removing index j does not shift elements still
                        // to visit. For example, had flags [1,0,1] keep index 2, drop index 1 and
                        // keep index 0, leaving two items.
                        for(int j=giftFragmentJBean.getData().size()-1;j>=0; j--) {
                            GiftDatas gift=giftFragmentJBean.getData().get(j);
                            if (gift.getHad() != 1) {
                                giftFragmentJBean.getData().remove(j);
                            }
                        }
                        adapter.setData(giftFragmentJBean.getData());
                    }
                    
                    @Override
                    protected void onError(int errCode, String msg) {
                        // The response can arrive after the fragment is detached or while its
                        // activity is finishing; then no toast is shown.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        // The callback hands over the parsed BaseData, which is cast to the class
                        // given to the Callback constructor.
                        onSuccess((GiftFragmentJBean)data);
                    }
                });
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        // The root view is inflated once and reused whenever the view is recreated.
        if(rootView == null) {
            rootView = inflater.inflate(TwUtils.addRInfo("layout", "eltator_fragment_number_case"), null);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused root may still sit in the previous container and must be detached before it is
        // returned again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        // 初始化View
        setupListView();
        //上报中转页面inflate完成
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, which runs again for each new view.
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * The event's contents are ignored; it only signals a reload, and EventBus delivers it on the
     * main thread because of the method name.
     */
    public void onEventMainThread(GiftDatas gd) {
        loadGifts();
    }

    @Override
    public void onGlobalLayout() {
        // Global layout fires on every pass; until the fragment is visible, the listener stays
        // registered and nothing is reported.
        if(isVisible()) {
            LogReportUtils.getDefault().onIntervalReport("450");
            if (rootView != null) {
                // Removing itself makes the 450 report happen once per registration.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
