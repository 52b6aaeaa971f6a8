/*
 * The login page shows a horizontal list of the offered login types that have an icon, in config
 * order, and forwards each tap to the view's login listener. The types come from
 * LoginAdapterManager.getAppSupportLoginType, so a type needs both a LOGIN_TYPES entry and a
 * registered adapter. The list is keyed by login type strings. Subclasses restyle the page through
 * applyTransparentBackground, which runs last, after the list has its adapter.
 */
package com.common.account.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.LoginTypeCallback;
import app.login2.LoginViewUtils;
import callback.LoginCallback;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.view.AbstractLoginView;
import com.common.account.view.adapter.LoginMainOtherTypeAdapter;
import com.common.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The login page: one icon for each login type the app offers (layout login_page); a tap tells
 * the listener the type picked, the close button that the user closed the page.
 */
public abstract class LoginBasePage extends AbstractLoginView {
    public LoginBasePage(Context context, String tag) {
        super(context, tag, R.layout.login_page);
    }

    /** Styles the page's title, its box and the list of login types. */
    protected void applyTransparentBackground(View title, View mainLayout, RecyclerView rvMethods) {
    }

    @Override
    public void onCreateContent(ViewGroup viewGroup) {
        RecyclerView rvMethods = viewGroup.findViewById(R.id.login_page_types);
        List<String> types = new ArrayList<>();
        // Only types listed in LOGIN_TYPES that also have a registered adapter reach this loop.
        for (LoginSupportItemInfo item : LoginAdapterManager.getInstance().getAppSupportLoginType()) {
            AbstractLoginAdapter adapter = item.getAdapter();
            // A type whose adapter gives no icon bean is left off the page.
            if (adapter.getIconBean() != null) {
                types.add(adapter.getLoginFormat().getLoginType());
            }
        }
        rvMethods.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        LoginMainOtherTypeAdapter typeAdapter = new LoginMainOtherTypeAdapter(getContext(), types);
        // The listener is looked up when the tap happens, not when the page is built, so a
        // listener set later still gets the tap.
        typeAdapter.setOnItemClickListener((parent, view, position, itemTag) -> {
            LoginCallback listener = LoginViewUtils.getLoginListener(this);
            // A listener that is not a LoginTypeCallback ignores taps; a null listener also fails
            // this check.
            if (listener instanceof LoginTypeCallback) {
                ((LoginTypeCallback) listener).onSelect(getContext(), itemTag);
            }
        });
        rvMethods.setAdapter(typeAdapter);
        // Runs after the adapter is set, so a subclass can style a list that is already filled.
        applyTransparentBackground(viewGroup.findViewById(R.id.login_page_title),
                viewGroup.findViewById(R.id.login_page_main), rvMethods);
    }

    @Override
    public void onDismissed() {
        // Closing only notifies the listener; when it is null, nobody is told.
        LoginCallback listener = LoginViewUtils.getLoginListener(this);
        if (listener != null) {
            listener.onDisMiss();
        }
    }
}
