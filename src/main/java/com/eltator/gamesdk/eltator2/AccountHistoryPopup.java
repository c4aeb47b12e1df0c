/*
 * Shows a drop-down list of saved logins in a focusable popup that closes on an outside touch. The
 * constructor builds the adapter and ListView once in initPopup, then hands the given accounts
 * list to the adapter. Each row shows the account name, a mark on the entry equal to
 * currentAccount, and a delete icon. Deleting or selecting a row updates local storage and that
 * same list, notifies the AccountSelectListener and refreshes the adapter, so the caller's list
 * also reflects the change.
 */
package com.eltator.gamesdk.eltator2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.com.CommonAdapter;
import com.eltator.gamesdk.com.ViewHolder;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TWHttpUtils;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

public class AccountHistoryPopup extends PopupWindow implements View.OnClickListener {

    private ListView listView;
    /**
     * This is the caller's list: row actions remove entries from it and update passwords in it
     * directly.
     */
    private List<LoginInfo> accounts;
    private Context context;
    private CommonAdapter<LoginInfo> adapter;
    private AccountSelectListener listener;
    /**
     * Set only in the constructor; the row whose account equals it gets the selected mark.
     */
    private String currentAccount;

    public AccountHistoryPopup(Context context, List<LoginInfo> accounts, AccountSelectListener listener, String currentAccount, int width, int height) {
        super(width, height);
        this.accounts = accounts;
        this.context = context;
        this.listener = listener;
        this.currentAccount = currentAccount;
        initPopup();
        loadAccounts();
    }

    /**
     * Reloads the adapter from the shared list, which is how a deletion becomes visible.
     */
    private void loadAccounts() {
        adapter.setData(accounts);
    }

    public void initPopup() {
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setFocusable(true);
        setBackgroundDrawable(dw);
        // Window settings are applied on every call, but the adapter and ListView are created only
        // the first time, so calling initPopup again does not replace the content.
        if (null != this.adapter) {
            return;
        }
        adapter = new CommonAdapter<LoginInfo>(context, TwUtils.addRInfo("layout", "eltator_login_history_popup")) {

            @Override
            public void convert(ViewHolder holder, LoginInfo item, int position, final View convertView) {
                final String account = item.getU();
                final String psd = item.getP();
                holder.setVisible(TwUtils.addRInfo("id", "eltator_account_is_select"), item.getU().equals(currentAccount));
                holder.setText(TwUtils.addRInfo("id", "eltator_history_account"), account);
                // Read through getBooleanFromMetaData each time a row is bound. When true, the
                // delete icon is hidden and the row icon follows the entry's is_yyb value: 1 picks
                // the yyb drawable, and any other value picks the default user drawable.
                final boolean isYybGuide = TWHttpUtils.getBooleanFromMetaData(context, "IS_YYB_GUIDE");
                holder.setVisible(TwUtils.addRInfo("id", "eltator_iv_del_account"), TwConnectSDK.isEltator() && !isYybGuide);
                if (isYybGuide) {
                    if (1 == item.getIs_yyb()) {
                        holder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"), TwUtils.addRInfo("drawable", "eltator_ic_account_yyb"));
                    } else {
                        holder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"), TwUtils.addRInfo("drawable", "eltator_user"));
                    }
                }
                holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_iv_del_account"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storage and the first list entry with this name are removed only when
                        // isEltator is true. The listener is notified and the adapter reloaded
                        // either way.
                        if (TwConnectSDK.isEltator()) {
                            LoginInfoUtils.delAccountFromSDCard(context.getApplicationContext(), account);
                            if (null != accounts) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    if (accounts.get(i).getU().equals(account)) {
                                        accounts.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                        if (null != listener) {
                            listener.onAccountDeleted(account);
                        }
                        loadAccounts();
                    }
                });
                holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_history_account"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // The listener hears about the selection before storage and the list
                            // are touched.
                            listener.onAccountSelected(account, psd);
                        }
                        // Outside guide mode, the stored login is deleted and added again with its
                        // password, and the matching list entry gets that password set.
                        if (TwConnectSDK.isEltator() && !isYybGuide) {
                            LoginInfoUtils.delAccountFromSDCard(context.getApplicationContext(), account);
                            LoginInfoUtils.addLoginInfoToSDCard(context, account, psd, true);
                            if (null != accounts) {
                                for (int i = 0; i < accounts.size(); i++) {
                                    if (accounts.get(i).getU().equals(account)) {
                                        accounts.get(i).setP(psd);
                                        break;
                                    }
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };
        listView = new ListView(context);
        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);
        // Empty header and footer views, together with the header and footer dividers, put a
        // divider above the first row and below the last.
        listView.addHeaderView(new View(context));
        listView.addFooterView(new View(context));
        listView.setDivider(context.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Callbacks from row taps: onAccountSelected carries the stored name and password, and
     * onAccountDeleted carries the removed name.
     */
    public interface AccountSelectListener {
        void onAccountSelected(String account, String password);

        void onAccountDeleted(String account);
    }
}
