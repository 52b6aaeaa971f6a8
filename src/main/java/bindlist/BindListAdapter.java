/*
 * Adapts a list of AccountBindBean rows to the login_bind_item layout for a ListView-style widget,
 * reusing recycled row views. updateData replaces the whole list and the count of bound accounts,
 * and every getView reads both to decide whether a row's button is shown. Clicks from every row go
 * to the one OnButtonClick registered with setOnButtonClick, which reads the button's position tag
 * to know which row was pressed.
 */
package bindlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.account.bean.AccountBindBean;
import com.common.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center's list of login types (layout login_bind_item): icon, account name (or "not
 * bound") and the row's action, whose button carries the row's position as its tag.
 */
public class BindListAdapter extends BaseAdapter {
    /** Told a row's button was clicked. */
    public interface OnButtonClick {
        void onClick(View view);
    }

    private final Activity activity;
    /**
     * Owned copy of the caller's list, so later changes to the caller's list do not reach the
     * adapter until updateData is called again.
     */
    private final List<AccountBindBean> items = new ArrayList<>();
    /**
     * Number of bound accounts, used by getView so the account's last bound login keeps no action.
     */
    private int bindCount;
    private OnButtonClick onButtonClick;

    public BindListAdapter(Activity activity, List<AccountBindBean> items, int bindCount) {
        this.activity = activity;
        updateData(items, bindCount);
    }

    public void setOnButtonClick(OnButtonClick onButtonClick) {
        this.onButtonClick = onButtonClick;
    }

    /**
     * Clears before adding, so a call replaces the rows rather than appending;
     * notifyDataSetChanged makes the list redraw with the new rows and bindCount.
     */
    public void updateData(List<AccountBindBean> items, int bindCount) {
        this.items.clear();
        this.items.addAll(items);
        this.bindCount = bindCount;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AccountBindBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still holds the previous row's icon, text and button state, so every
        // field below is set again on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.login_bind_item, parent, false);
        AccountBindBean bean = items.get(position);
        // A zero or negative icon id clears the image, so a recycled row does not keep the icon of
        // the row it showed before.
        if (bean.getIconId() > 0) {
            ((ImageView) view.findViewById(R.id.login_bind_icon)).setImageResource(bean.getIconId());
        } else {
            ((ImageView) view.findViewById(R.id.login_bind_icon)).setImageDrawable(null);
        }
        ((TextView) view.findViewById(R.id.login_bind_name)).setText(bean.getName());
        Button button = view.findViewById(R.id.login_bind_btn);
        button.setText(bean.getStatus());
        // a bound row has an action only when it is not the account's last one (or it is a visitor's)
        boolean action = bean.getStatus() != null && !bean.getStatus().isEmpty() && (!bean.isBind() || bindCount > 1
                || bean.getType().equals(com.common.account.utils.LoginFormat.TU.getLoginType()));
        // INVISIBLE rather than GONE keeps the button's space, so rows stay aligned; an empty or
        // null status hides the button whatever the bind state.
        button.setVisibility(action ? View.VISIBLE : View.INVISIBLE);
        // The position tag is how the shared listener tells rows apart, since every row's click
        // goes to the same OnButtonClick.
        button.setTag(position);
        button.setOnClickListener(v -> {
            // The listener is read at click time, so a setOnButtonClick made after the rows were
            // drawn still receives their clicks.
            if (onButtonClick != null) {
                onButtonClick.onClick(v);
            }
        });
        return view;
    }
}
