/*
 * Holds the views of one account row and fills them. bind picks an icon by comparing the login
 * type with localized type strings, then sets the account name. Every view is found by a resource
 * name resolved at runtime, and root and clearButton are public so the adapter can attach click
 * listeners to them.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

public class AccountViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout root;
    private ImageView iconView;
    private TextView accountView;
    public Button clearButton;

    public AccountViewHolder(View itemView) {
        super(itemView);
        // The cast requires the top-level view of the inflated row layout to be a RelativeLayout.
        root = (RelativeLayout) itemView;
        iconView = itemView.findViewById(SdkUtils.getResourceId("wy_account_type_icon_iv","id"));
        accountView = itemView.findViewById(SdkUtils.getResourceId("wy_logged_in_account_tv","id"));
        clearButton = itemView.findViewById(SdkUtils.getResourceId("wy_clear_btn","id"));
    }

    public void bind(String account,String type) {
        // equals is called on the resource string rather than on type, so a null type does not
        // throw and falls through to the last branch.
        if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_visitor","string")).equals(type)){
            iconView.setImageResource(SdkUtils.getResourceId("wy_iv_visitor_login_small","drawable"));
        }else if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wk_account","string")).equals(type)){
            iconView.setImageResource(SdkUtils.getResourceId("wy_iv_wk_account_login_small","drawable"));
        }else if (SdkUtils.getString(SdkUtils.getResourceId("wy_login_type_wx","string")).equals(type)){
            iconView.setImageResource(SdkUtils.getResourceId("wy_iv_wx_login_small","drawable"));
        }else {
            // Any type that matches none of the three strings, null included, gets the phone icon.
            iconView.setImageResource(SdkUtils.getResourceId("wy_iv_phone_login_small","drawable"));
        }
        // The shared default style is applied after the image is set.
        ViewUtils.applyDefaultStyle(iconView);
        accountView.setText(account);
    }
}
