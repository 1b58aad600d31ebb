/*
 * Binds a list of user sessions to rows of the account list. Each row shows the session's
 * username, and its logout icon gets an AccountSelectClickListener built from this adapter and
 * that row's session. Rows are reused through convertView, so each getView call binds both the
 * text and the click listener again.
 */
package com.solnonia.hvat.main_activity_drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.IdRes;
import app.LayoutRes;

import com.solnonia.vtlib.model.IUserSession;

import app.core.ui.adapter.ArrayAdapterBase;

import java.util.List;

public final class AccountListAdapter extends ArrayAdapterBase<IUserSession> {

    private final LayoutInflater inflater;

    public interface OnLogoutListener {
        public void onLogoutRequested(IUserSession session);
    }

    public AccountListAdapter(Context context, List<? extends IUserSession> userSessions) {
        super(context, /*res*/ -1, (List<IUserSession>) userSessions);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(LayoutRes.account_list_item, parent, /*attachToParent*/ false);
        } else view = convertView;
        IUserSession session = getItem(position);

        TextView txtTitle = (TextView) view.findViewById(IdRes.account_name);
        txtTitle.setText(session.getUsername());

        View logoutButton = view.findViewById(IdRes.logout_ic);
        // A new listener is set on every bind, so a reused row never keeps the session of the item
        // it showed before.
        logoutButton.setOnClickListener(new AccountSelectClickListener(this, session));

        return view;
    }
}
