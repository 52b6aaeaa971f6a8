/*
 * Adds a terms line under the message of the deletion-confirm popup. onCreateContent lets the
 * parent build and wire the dialog first. It then creates a LinearLayout with the id
 * login_dialog_terms, holding one TextView coloured by getXySpanUpdateColor and styled by
 * styleTermsLink. That row goes below the message in the message's parent, and the OK button is
 * moved below the row.
 */
package com.common.account.base;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.common.R;

/**
 * The popup that asks to delete the account, with the terms of deletion below its message: OK
 * confirms (the listener closes it when the deletion is through).
 */
public abstract class LoginBasePolicy extends LoginBaseContent {
    public LoginBasePolicy(Context context, String tag) {
        super(context, tag);
    }

    /** The colour of the terms' text. */
    protected abstract String getXySpanUpdateColor();

    /**
     * Called before the text view is added, so any change to params takes effect through addView.
     */
    protected abstract void styleTermsLink(TextView tvTerms, LinearLayout.LayoutParams params);

    @Override
    public void onCreateContent(ViewGroup viewGroup) {
        // Must run first so that tvMsg and tvButton are set.
        super.onCreateContent(viewGroup);
        LinearLayout terms = new LinearLayout(getContext());
        // The id is what lets the OK button be placed below the terms with a RelativeLayout rule.
        terms.setId(R.id.login_dialog_terms);
        TextView tvTerms = new TextView(getContext());
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // subclass must return a form such as "#RRGGBB".
        tvTerms.setTextColor(Color.parseColor(getXySpanUpdateColor()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        styleTermsLink(tvTerms, params);
        terms.addView(tvTerms, params);
        RelativeLayout.LayoutParams below = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The BELOW rules take effect only because the message's parent is a RelativeLayout.
        below.addRule(RelativeLayout.BELOW, R.id.login_dialog_message);
        ((ViewGroup) tvMsg.getParent()).addView(terms, below);
        ((RelativeLayout.LayoutParams) tvButton.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.login_dialog_terms);
    }

    @Override
    protected String getMessageName() {
        // Replaces the logout message that LoginBaseContent would otherwise show.
        return "jh_deletion_confirm";
    }
}
