/*
 * Shows saved login accounts in a popup list, where each row can be chosen or deleted. The
 * constructor stores the caller's list, builds a ListView backed by a CommonAdapter once, and then
 * loads the list into it. Row taps report back through AccountActionListener. When
 * TwConnectSDK.isEltator() is true, those taps also update the saved history through
 * LoginInfoUtils. The in-memory list is the same object the caller passed, so removals made here
 * change the caller's list too.
 */
package com.eltator.ui;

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

public class LoginHistoryPopup extends PopupWindow implements View.OnClickListener {

    public List<LoginInfo> accounts;

    public CommonAdapter<LoginInfo> adapter;

    public ListView listView;

    public Context context;

    public String currentAccount;

    public AccountActionListener listener;

    public LoginHistoryPopup(Context context, List<LoginInfo> accounts, AccountActionListener listener, String currentAccount, int w, int h) {
        // w and h set the popup's size directly; the caller chooses them.
        super(w, h);
        this.accounts = accounts;
        this.context = context;
        this.listener = listener;
        this.currentAccount = currentAccount;
        initView();
        refreshList();
    }

    private void refreshList() {
        adapter.setData(accounts);
    }

    @Override
    public void onClick(View view) {
    }

    public void initView() {
        // A transparent background plus outside touch lets a tap outside close the popup, and
        // focus lets it take the back key.
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setFocusable(true);
        setBackgroundDrawable(dw);
        // Builds the adapter and list only once, so calling initView again does not replace the
        // content.
        if (adapter == null) {
            adapter = new CommonAdapter<LoginInfo>(context, TwUtils.addRInfo("layout", "eltator_login_history_popup")) {
                @Override
                public void convert(ViewHolder holder, final LoginInfo item, int position, View convertView) {

                    final String account = item.getU();
                    final String password = item.getP();
                    // The tick marks the row whose account equals currentAccount; getU must not
                    // return null, or equals throws.
                    holder.setVisible(TwUtils.addRInfo("id", "eltator_account_is_select"), account.equals(currentAccount));
                    holder.setText(TwUtils.addRInfo("id", "eltator_history_account"), account);
                    // Read from manifest metadata each time a row is bound. When it is true, the
                    // delete icon is hidden and the avatar depends on is_yyb.
                    boolean isYYBGuide = TWHttpUtils.getBooleanFromMetaData(LoginHistoryPopup.this.context, "IS_YYB_GUIDE");
                    holder.setVisible(TwUtils.addRInfo("id", "eltator_iv_del_account"), TwConnectSDK.isEltator() && !isYYBGuide);
                    if (isYYBGuide) {
                        // An is_yyb of 1 picks the yyb avatar; any other value falls back to the
                        // plain user icon.
                        if (1 == item.getIs_yyb()) {
                            holder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"), TwUtils.addRInfo("drawable", "eltator_ic_account_yyb"));
                        } else {
                            holder.setImageResource(TwUtils.addRInfo("id", "eltator_iv_account"), TwUtils.addRInfo("drawable", "eltator_user"));
                        }
                    }
                    holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_iv_del_account"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storage and the list change only when isEltator() is true, but the
                            // listener call and the refresh run either way.
                            if (TwConnectSDK.isEltator()) {
                                LoginInfoUtils.delAccountFromSDCard(LoginHistoryPopup.this.context.getApplicationContext(), account);
                                if (LoginHistoryPopup.this.accounts != null) {
                                    for (int i = 0; i < LoginHistoryPopup.this.accounts.size(); i++) {
                                        // Removes only the first entry with this account, then
                                        // stops.
                                        if (LoginHistoryPopup.this.accounts.get(i).getU().equals(account)) {
                                            LoginHistoryPopup.this.accounts.remove(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            if (LoginHistoryPopup.this.listener != null) {
                                LoginHistoryPopup.this.listener.onAccountRemoved(account);
                            }
                            refreshList();
                        }
                    });
                    holder.setOnClickListener(TwUtils.addRInfo("id", "eltator_history_account"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LoginHistoryPopup.this.listener != null) {
                                // The listener hears of the choice before the saved history is
                                // rewritten.
                                LoginHistoryPopup.this.listener.onAccountSelected(account, password);
                            }
                            // Moves the chosen account to the front of the saved history
                            if (TwConnectSDK.isEltator() && !isYYBGuide) {
                                LoginInfoUtils.delAccountFromSDCard(LoginHistoryPopup.this.context.getApplicationContext(), account);
                                LoginInfoUtils.addLoginInfoToSDCard(LoginHistoryPopup.this.context, account, password, true);
                                if (LoginHistoryPopup.this.accounts != null) {
                                    for (int i = 0; i < LoginHistoryPopup.this.accounts.size(); i++) {
                                        if (LoginHistoryPopup.this.accounts.get(i).getU().equals(account)) {
                                            // Copies the password into the first in-memory entry
                                            // with this account, keeping the list in step with
                                            // what was just stored.
                                            LoginHistoryPopup.this.accounts.get(i).setP(password);
                                            break;
                                        }
                                    }
                                }
                            }
                            // Redraws the rows from the current list without handing the adapter
                            // new data.
                            notifyDataSetChanged();
                        }
                    });

                }

            };
            listView = new ListView(context);
            listView.setFooterDividersEnabled(true);
            listView.setHeaderDividersEnabled(true);
            // Empty header and footer views, with their dividers on, put a divider line above the
            // first row and below the last.
            listView.addHeaderView(new View(context));
            listView.addFooterView(new View(context));
            listView.setDivider(context.getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_divider")));
            listView.setAdapter(adapter);
            setContentView(listView);
        }
    }

    /**
     * Callbacks from row taps. onAccountRemoved fires on a delete tap even when isEltator() is
     * false and nothing was removed.
     */
    public interface AccountActionListener {
        void onAccountRemoved(String account);

        void onAccountSelected(String account, String password);
    }
}
