/*
 * Shows a list of stored accounts as rows in a RecyclerView and forwards row taps and clear-button
 * taps to a listener as list positions. The adapter reads the list it was given directly, so the
 * owner can remove entries from that same list and then call notifyDataSetChanged to refresh the
 * rows. Each row is inflated from a layout looked up by name and filled through
 * AccountViewHolder.bind.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.SdkUtils;

import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

   /**
    * Shared with the caller, so removals made there appear here after a data-set change
    * notification.
    */
   private  List<AccountInfo> accounts;
    private AccountItemListener listener;

    public AccountAdapter(List<AccountInfo> accounts, AccountItemListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return  accounts.size();
    }

    @Override
    public void onBindViewHolder(final AccountViewHolder holder, final int position) {
        AccountInfo accountInfo =  accounts.get(position);
        holder.bind(accountInfo.getAccount(),accountInfo.getLoginType());
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when the row was bound; the listener looks it
                // up in its own list.
                listener.onItemClick(position);
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });
        // With only one account in the list, its clear button is hidden, so the popup cannot
        // remove the last row.
        if (accounts.size() == 1){
            holder.clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is resolved by name at runtime. Passing false for attachToRoot leaves
        // attaching the row to the RecyclerView.
        View root = LayoutInflater.from(SdkUtils.getContext()).inflate(SdkUtils.getResourceId("wy_item_loggedin_account","layout"),parent,false);
        return new AccountViewHolder(root);
    }

    interface AccountItemListener {
        void onItemClick(int position);
        void onItemDelete(int position);
    }
}
