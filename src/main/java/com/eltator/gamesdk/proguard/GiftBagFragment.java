/*
 * Shows the current user's gift bags in a list and lets the user claim a code for one. onAttach
 * keeps the hosting activity as context. onCreateView inflates the layout once, detaches it from
 * any old parent and calls initView, which builds the adapter and loads the list from the server.
 * A row's claim button calls requestGiftCode; on success the list is reloaded without a progress
 * dialog, the claimed gift is posted on the default EventBus and the code is shown in a
 * GiftCodeDialog. Tapping the row body instead opens GiftContentDialog for that item.
 */
package com.eltator.gamesdk.proguard;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.logreport.LogReportUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.GiftCodeJBean;
import com.eltator.gamesdk.net.model.GiftDatas;
import com.eltator.gamesdk.net.model.GiftFragmentJBean;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import de.greenrobot.event.EventBus;

/**
 * 礼包信息fragment
 */
public class GiftBagFragment extends Fragment {

    /**
     * Set in onAttach to the hosting activity, which runs before onCreateView; loadGiftList casts
     * it to Activity for its progress dialog.
     */
    private Context context;
    /**
     * Inflated on the first onCreateView only and reused for every later view creation.
     */
    private View rootView;
    private ListView listView;
    /**
     * Rebuilt on each initView call; loadGiftList's success callback replaces its whole data set.
     */
    private CommonAdapter<GiftDatas> adapter;

    private void initView() {
        // Resource ids are resolved at run time from a type and a name through TwUtils.addRInfo.
        listView = rootView.findViewById(TwUtils.addRInfo("id", "eltator_lv_gift_bag"));
        if (listView != null) {
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setHorizontalFadingEdgeEnabled(false);
        }
        // Binds one GiftDatas to a row inflated from the item layout; each branch below sets both
        // the button's label and its enabled state, so a row never keeps the state of a gift it
        // showed before.
        adapter = new CommonAdapter<GiftDatas>(context, TwUtils.addRInfo("layout", "eltator_item_gift_bag")) {

                @Override
                public void convert(ViewHolder holder, final GiftDatas gift, int position, View convertView) {
                    holder.setText(TwUtils.addRInfo("id", "eltator_tv_gift_name"), gift.getName());
                    holder.setText(TwUtils.addRInfo("id", "eltator_main_text_content"), gift.getContent());
                    // The stock value is concatenated as is behind a fixed prefix, as is the end
                    // date.
                    holder.setText(TwUtils.addRInfo("id", "eltator_tv_gift_surplus"), "剩余量:" + gift.getNum());
                    holder.setText(TwUtils.addRInfo("id", "eltator_tv_gift_deadline"), "截止日期:" + gift.getE_date());
                    holder.setImage(TwUtils.addRInfo("id", "eltator_gift_gameicon"), gift.getImg());
                    /**
                     * 判断礼包是否已领取
                     */
                    if (gift.getHad() == 1) {
                        // A claimed gift (had == 1) wins over stock: it shows 已领取 and is disabled
                        // even when num is "0".
                        holder.setText(TwUtils.addRInfo("id", "eltator_btn_getgift"), "已领取");
                        holder.setEnabled(TwUtils.addRInfo("id", "eltator_btn_getgift"),false);
                    } else {
                        /**
                         * 判断礼包是否领取完,领取完表示不可领取
                         */
                        if (gift.getNum().equals("0")) {
                            // Stock is compared as a string, so only the exact text "0" marks the
                            // gift as used up.
                            holder.setText(TwUtils.addRInfo("id", "eltator_btn_getgift"), "已领完");
                            holder.setEnabled(TwUtils.addRInfo("id", "eltator_btn_getgift"),false);
                        }else {
                            holder.setText(TwUtils.addRInfo("id", "eltator_btn_getgift"), "领取");
                            holder.setEnabled(TwUtils.addRInfo("id", "eltator_btn_getgift"), true);
                        }
                    }
                    // The listener captures the gift bound in this call, so a click claims the
                    // gift this row currently shows.
                    holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_btn_getgift"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //礼包领取点击埋点
                            LogReportUtils.getDefault().onIntervalReport("430");
                            // The click is reported before the request, so it is counted even when
                            // the claim fails.
                            requestGiftCode(gift);
                        }
                    });
                }

            };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //查看礼包点击埋点
                LogReportUtils.getDefault().onIntervalReport("420");
                // The item is read back from the adapter by position at click time, so it reflects
                // the data after any reload.
                GiftDatas item = (GiftDatas) adapterView.getAdapter().getItem(position);
                new GiftContentDialog(item).show(getFragmentManager(), "twGiftContentDialog");
            }
        });

        // The first load shows a progress dialog; reloads after a claim pass false.
        loadGiftList(true);

    }

    /**
     * Asks the server for a code for the gift's hd value; user name, session id and user id come
     * from TwBaseInfo.gSessionObj, so a session must exist before any claim.
     */
    private void requestGiftCode(final GiftDatas gift) {
        TwHttpUtils.getInstance().postDATAS_URL()
                .addDo("get_gamecode")
                .addParams("username", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, getActivity())
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("from", "u8")
                .addParams("hd", gift.getHd())
                .addParams("device_id", Util.getDeviceParams(getActivity().getBaseContext()))
                .addParams("userid", TwBaseInfo.gSessionObj.getUid())
                .build()
                .execute(new Callback(GiftCodeJBean.class) {
                    // Reloads first so the row's stock and claimed state refresh, then logs the
                    // code, posts the claimed gift to EventBus subscribers and shows the code.
                    protected void onSuccess(GiftCodeJBean giftCodeJBean) {
                        loadGiftList(false);
                        Log.i("giftDatas",giftCodeJBean.getCode());
                        EventBus.getDefault().post(gift);
                        new GiftCodeDialog(giftCodeJBean.getCode()).show(getFragmentManager(),"twGetGiftCodeDialog");
                    }

                    @Override
                    protected void onError(int i, String errorMessage) {
                        ToastUtils.toastShow(getActivity(), errorMessage);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        // The cast holds because the Callback was built with GiftCodeJBean.class.
                        onSuccess((GiftCodeJBean) data);
                    }
                });
    }

    /**
     * Fetches the list with action "gamecode"; this request names the user parameter "uname",
     * where requestGiftCode sends "username".
     */
    private void loadGiftList(boolean isShow) {
        TwHttpUtils.getInstance().postDATAS_URL()
                .addDo("gamecode")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(isShow, (Activity) context)
                .addParams("phpsessid", TwBaseInfo.gSessionObj.getSessionid())
                .addParams("from", "u8")
                .addParams("device_id", Util.getDeviceParams(getActivity().getBaseContext()))
                .addParams("userid", TwBaseInfo.gSessionObj.getUid())
                .build().execute(new Callback(GiftFragmentJBean.class) {
            protected void onSuccess(GiftFragmentJBean giftFragmentJBean) {
                adapter.setData(giftFragmentJBean.getData());
            }

            @Override
            protected void onError(int i, String errorMessage) {
                // The toast uses the global TwBaseInfo.gContext rather than the fragment's
                // activity.
                Toast.makeText(TwBaseInfo.gContext, errorMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onNext(BaseData data) {
                onSuccess((GiftFragmentJBean) data);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(TwUtils.addRInfo("layout", "eltator_fragment_gift_bag"), null);
        }

        // A reused view may still sit in the old container; Android throws when a view that has a
        // parent is added again, so it is removed first.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();

        if (viewGroup != null) {
            viewGroup.removeView(rootView);
        }
        // initView runs on every call, so each view creation builds a new adapter and triggers a
        // fresh list load with a progress dialog.
        initView();
        return rootView;
    }

}
