/*
 * Builds a modal account-security panel on top of the current Activity and keeps it in step with
 * the user's bound login accounts. show() calls getUserBean, which walks the app's supported login
 * types and fills each entry's bind state from the stored account list via fillBindState;
 * showBindList then adds a dim mask and this panel to the activity content. The panel holds a
 * close button, a title row, the bind list, a logout button and an account-deletion button.
 * refresh() rebuilds the same list and pushes it into the existing adapter. The dismissed flag,
 * bindList and bindCount are shared by these paths, and user actions are forwarded to an optional
 * SecurityActionListener.
 */
package com.common.account.base;

import callback.LoginCallback;
import callback.SecurityActionListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.AccountProcessor;
import app.login2.LoginView;
import app.login2.LoginViewUtils;
import resource.ResourceUtils;
import bindlist.BindListAdapter;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.AccountBindBean;
import com.common.account.bean.LoginAccountInfo;
import com.common.account.bean.LoginIconBean;
import com.common.account.bean.LoginSupportItemInfo;
import com.common.account.utils.AccountHelper;
import com.common.account.utils.LoginFormat;
import com.common.common.KeyboardUtil;
import com.common.common.UserAppHelper;
import com.common.common.utils.CommonUtil;
import com.common.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SecurityAccountView extends LinearLayout implements LoginView {
    /**
     * May stay null; every handler checks it before forwarding, so the panel still closes or hides
     * without a listener.
     */
    protected SecurityActionListener listener;
    /**
     * Becomes true only in dismissView and is reset by showBindList; while true, setViewVisible
     * ignores all visibility changes.
     */
    protected boolean dismissed = false;
    protected BindListAdapter bindAdapter;
    protected ListView listView;
    /**
     * Latest list shown, with bound entries first; onBindItemClick indexes into it by the tapped
     * button's tag.
     */
    protected ArrayList<AccountBindBean> bindList;
    /**
     * Added to the activity content as a sibling of this panel, not a child, so dismissView and
     * setViewVisible handle it separately.
     */
    protected RelativeLayout maskLayout;
    protected Button logoutButton;
    /**
     * Reset by getUserBean and incremented once per bound entry in fillBindState, then passed on
     * to the adapter.
     */
    private int bindCount = 0;

    public SecurityAccountView(Context context, String tag) {
        super(context);
        setPadding(0, 0, 0, 0);
        setTag(tag);
    }

    protected abstract String getLogoutBtnBgName();

    protected abstract String getZxBtnBgName();

    protected abstract int getTitleColor();

    /**
     * 填充BindBean信息
     */
    private boolean fillBindState(int type, int subType, AccountBindBean bean) {
        // First stored account whose type and subType both match wins; null entries are skipped
        // and later matches are never looked at.
        List<LoginAccountInfo> accountList = AccountProcessor.getInstance().getAccountInfoList();
        for (int i = 0; i < accountList.size(); i++) {
            if (accountList.get(i) == null) {
                continue;
            }
            int typeAccount = accountList.get(i).getType();
            int subTypeAccount = accountList.get(i).getSubType();
            if (type == typeAccount && subType == subTypeAccount) {
                bean.setOpenId(accountList.get(i).getOpenId());
                bean.setUnionId(accountList.get(i).getUnionId());
                // Phone and email names are masked and get the "jh_dl_gh" status; other bound
                // types keep the raw name, and only TU also gets the "jh_bind" status here.
                if (typeAccount == LoginFormat.PHONE.getType() || typeAccount == LoginFormat.EMAIL.getType()) {
                    bean.setName(AccountHelper.getInstance().maskAccount(accountList.get(i).getName()));
                    bean.setStatus(AccountHelper.getInstance().getStringByName("jh_dl_gh"));
                } else {
                    bean.setName(accountList.get(i).getName());
                    if (type == LoginFormat.TU.getType()) {
                        bean.setStatus(AccountHelper.getInstance().getStringByName("jh_bind"));
                    }
                }
                bean.setBind(true);
                // Counted exactly once per bean, because the method returns right after.
                bindCount++;
                return true;
            }
        }
        // No matching account: the bean shows the unbound label with a bind action.
        bean.setName(AccountHelper.getInstance().getStringByName("jh_unbind"));
        bean.setStatus(AccountHelper.getInstance().getStringByName("jh_bind"));
        bean.setBind(false);
        return false;
    }

    private void logDebug(String msg) {
        AccountHelper.log("login ActSecurityView ---" + msg);
    }

    /**
     * 关闭界面
     */
    private void dismissView() {
        // After the first removal both parents are null, so a later call only sets the flag again.
        ViewGroup viewGroup = (ViewGroup) getParent();
        if (viewGroup != null) {
            viewGroup.removeView(this);
        }
        if (maskLayout != null) {
            ViewGroup maskParent = (ViewGroup) maskLayout.getParent();
            if (maskParent != null)
                maskParent.removeView(maskLayout);
        }
        dismissed = true;
    }

    /**
     * 点击列表项按钮
     */
    private void onBindItemClick(View view) {
        // The tag is read as the row's position in bindList; a tag that does not parse falls back
        // to 0, the first entry.
        int index = StringUtils.getIntOrDefault(view.getTag(), 0);
        logDebug("position: " + index);
        if (listener == null) {
            return;
        }
        String type = bindList.get(index).getType();
        // Only a TU entry triggers onSecurityOk; taps on rows of any other type are logged and
        // ignored.
        if (TextUtils.equals(LoginFormat.TU.getLoginType(), type)) {
            listener.onSecurityOk();
        }
    }

    /**
     * 获取用户绑定状态
     */
    private ArrayList<AccountBindBean> getUserBean() {
        // Must be cleared here because fillBindState only ever increments it.
        bindCount = 0;
        ArrayList<AccountBindBean> bindList = new ArrayList<>();
        LoginAdapterManager adapterManager = LoginAdapterManager.getInstance();
        List<LoginSupportItemInfo> supportLoginTypes = adapterManager.getAppSupportLoginType();
        logDebug("getUserBean types : " + supportLoginTypes);
        for (LoginSupportItemInfo itemInfo : supportLoginTypes) {
            LoginIconBean data = itemInfo.getAdapter().getIconBean();
            // Login types whose adapter gives no icon bean get no row at all.
            if (data == null) continue;
            LoginFormat loginFormat = itemInfo.getAdapter().getLoginFormat();
            logDebug(" 创建 " + loginFormat.getLoginName() + " 视图");
            int iconId = ResourceUtils.getResId("drawable", data.getNoBgIconName());
            AccountBindBean bean = new AccountBindBean();
            bean.setIconId(iconId);
            // The flag is set only when the format's numeric type equals 2.
            bean.setSf(loginFormat.getType() == 2);
            bean.setType(loginFormat.getLoginType());
            boolean binded = fillBindState(loginFormat.getType(), loginFormat.getSubType(), bean);
            // Bound entries are inserted at the front, so they end up in reverse support order:
            // supported A (bound), B (unbound), C (bound) gives [C, A, B].
            if (binded) {
                bindList.add(0, bean);
            } else {
                bindList.add(bean);
            }
        }
        return bindList;
    }

    protected int getMarginOffset(int margin) {
        // The value is a dp count that callers pass to dpToPx: 20 stays 20 in portrait and becomes
        // 10 in landscape.
        Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (KeyboardUtil.isPortrait(activity)) {
            return margin;
        }
        return margin - 10;
    }

    /**
     * 添加关闭按钮
     */
    protected void addCloseButton(final Activity activity) {
        // The wrapping RelativeLayout is the tap target; the icon is made neither clickable nor
        // focusable, so taps on it reach the wrapper's listener.
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(relativeLayout, params);
        ImageView close_img = new ImageView(activity);
        close_img.setClickable(false);
        close_img.setFocusable(false);
        close_img.setBackgroundResource(ResourceUtils.getResId("drawable", "login_closebtn"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.width = CommonUtil.dpToPx(activity, 20);
        closeParams.height = CommonUtil.dpToPx(activity, 20);
        closeParams.setMargins(CommonUtil.dpToPx(activity, 20), CommonUtil.dpToPx(activity, getMarginOffset(20)), CommonUtil.dpToPx(activity, getMarginOffset(20)), 0);
        closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(close_img, closeParams);
        relativeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener hears onDisMiss before the views are removed.
                if (listener != null) {
                    listener.onDisMiss();
                }
                dismissView();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void addMaskView(final Activity activity) {
        //对该view进行初始化
        maskLayout = new RelativeLayout(activity);
        // Black at alpha 160 of 255 dims the screen behind the panel.
        maskLayout.setBackgroundColor(Color.argb(160, 0, 0, 0));
        // Consuming every touch stops taps from reaching views under the mask; tapping the mask
        // does not close the panel.
        maskLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        FrameLayout.LayoutParams maskParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The mask is added before the panel, so the panel added afterwards in showBindList draws
        // above it.
        activity.addContentView(maskLayout, maskParams);
    }

    public void showBindList(ArrayList<AccountBindBean> bindList, int bindCount) {
        // The flag and list are set before the activity check, so an early return still leaves
        // isShowing() true with nothing added.
        dismissed = false;
        this.bindList = bindList;
        final Activity activity = (Activity) UserAppHelper.getInstance().getActivityContext();
        if (activity == null || activity.isFinishing()) return;
        //添加黑色透明背景
        addMaskView(activity);
        //添加提示框布局
        final LinearLayout linearLayout = this;
        int dialogBgResId = ResourceUtils.getResId("drawable", "login_shape_round_bg_white");
        linearLayout.setBackgroundResource(dialogBgResId);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is capped at 370 dp but kept 20 below the screen width: with dpToPx(370) =
        // 1110 and a screen width of 1080, the panel gets 1060.
        int screen_width = CommonUtil.getScreenWidth(activity) - 20;
        int dialogWidth = Math.min(CommonUtil.dpToPx(activity, 370), screen_width);
        params.width = dialogWidth;
        params.gravity = Gravity.CENTER;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        activity.addContentView(linearLayout, params);
        //添加关闭按钮
        addCloseButton(activity);
        RelativeLayout titleRow = new RelativeLayout(activity);
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleRowParams.setMargins(CommonUtil.dpToPx(activity, 28), 0, 0, 0);
        linearLayout.addView(titleRow, titleRowParams);
        ImageView alert_icon_img_account = new ImageView(activity);
        // A fixed id lets the title be placed RIGHT_OF the icon; it only has to be unique inside
        // titleRow.
        alert_icon_img_account.setId(1000 + 4);
        int iconId = ResourceUtils.getResId("drawable", "login_sercurity");
        Drawable dr = getResources().getDrawable(iconId);
        // SRC_ATOP tints only the icon's opaque pixels with the blue, keeping its shape.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#2787F5"), PorterDuff.Mode.SRC_ATOP);
        dr.setColorFilter(colorFilter);
        alert_icon_img_account.setImageDrawable(dr);
        titleRow.addView(alert_icon_img_account, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(activity);
        title.setText(AccountHelper.getInstance().getStringByName("jh_act_sec"));
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        int titleColor = getTitleColor();
        title.setTextColor(titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, alert_icon_img_account.getId());
        titleParams.setMargins(CommonUtil.dpToPx(activity, 2), 0, 0, 0);
        titleRow.addView(title, titleParams);
        listView = new ListView(activity);
        // Must run before setAdapter; an override of createBindAdapter has to assign bindAdapter.
        createBindAdapter(activity, bindList, bindCount);
        listView.setAdapter(bindAdapter);
        listView.setDivider(null);
        int bgResId = ResourceUtils.getResId("drawable", "login_shape_round_bg_trans");
        listView.setSelector(bgResId);
        listView.setBackgroundColor(Color.WHITE);
        listView.setVerticalScrollBarEnabled(false);
        listView.setSmoothScrollbarEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.gravity = Gravity.CENTER_HORIZONTAL;
        // With WRAP_CONTENT height and weight 1, the list takes the panel's spare height between
        // the title and the buttons; the fixed 300 dp width replaces MATCH_PARENT.
        listParams.weight = 1.f;
        listParams.width = CommonUtil.dpToPx(activity, 300);
        listParams.setMargins(0, CommonUtil.dpToPx(activity, getMarginOffset(20)), 0, 0);
        linearLayout.addView(listView, listParams);

        //退出登录
        logoutButton = new Button(activity);
        logoutButton.setPadding(0, 0, 0, 0);
        int logoutBtnId = ResourceUtils.getResId("drawable", getLogoutBtnBgName());
        logoutButton.setBackgroundResource(logoutBtnId);
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExitLogin();
                }
                // Logout only hides the panel and mask; they stay attached so refresh() can show
                // them again.
                setViewVisible(View.GONE);
            }
        });
        logoutButton.setText(AccountHelper.getInstance().getStringByName("jh_out_log"));
        logoutButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams logout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logout_params.width = CommonUtil.dpToPx(activity, 300);
        logout_params.height = CommonUtil.dpToPx(activity, 50);
        logout_params.gravity = Gravity.CENTER_HORIZONTAL;
        logout_params.setMargins(CommonUtil.dpToPx(activity, 30), CommonUtil.dpToPx(activity, getMarginOffset(20)), CommonUtil.dpToPx(activity, 30), 0);
        linearLayout.addView(logoutButton, logout_params);
        // getUserBean puts bound entries first, so this checks a bound entry whenever one exists.
        // An empty list leaves the button visible.
        if (!bindList.isEmpty() && bindList.get(0).getType().equals(LoginFormat.TU.getLoginType())) {
            logoutButton.setVisibility(View.GONE);
        }
        //注销按钮
        Button zx_btn = new Button(activity);
        zx_btn.setPadding(0, 0, 0, 0);
        int zxBtnId = ResourceUtils.getResId("drawable", getZxBtnBgName());
        zx_btn.setBackgroundResource(zxBtnId);
        zx_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelAccount();
                }
                // Same as logout: the panel is hidden rather than removed after the listener is
                // told.
                setViewVisible(View.GONE);
            }
        });
        zx_btn.setText(AccountHelper.getInstance().getStringByName("jh_deletion_act"));
        zx_btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        zx_btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        zx_btn.setGravity(Gravity.CENTER);
        zx_btn.setTextColor(Color.parseColor("#FF898989"));
        LinearLayout.LayoutParams zx_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        zx_params.width = CommonUtil.dpToPx(activity, 300);
        zx_params.height = CommonUtil.dpToPx(activity, 50);
        zx_params.gravity = Gravity.CENTER_HORIZONTAL;
        // Only this last button uses the orientation offset for its bottom margin, which sets the
        // panel's bottom gap.
        zx_params.setMargins(CommonUtil.dpToPx(activity, 30), CommonUtil.dpToPx(activity, 10), CommonUtil.dpToPx(activity, 30), CommonUtil.dpToPx(activity, getMarginOffset(20)));
        linearLayout.addView(zx_btn, zx_params);
    }

    @Override
    public void finish() {
        // Removes the views for good, while dismiss() only hides them and leaves isShowing() true.
        dismissView();
    }

    @Override
    public void dismiss() {
        setViewVisible(View.GONE);
    }

    protected void createBindAdapter(Activity activity, ArrayList<AccountBindBean> bindList, int bindCount) {
        // The adapter gets the list and bound count; its button taps come back through
        // onBindItemClick.
        bindAdapter = new BindListAdapter(activity, bindList, bindCount);
        bindAdapter.setOnButtonClick(view -> {
            onBindItemClick(view);
        });
    }

    @Override
    public void setLoginListener(LoginCallback callback) {
        // A callback that is not a SecurityActionListener makes this cast throw
        // ClassCastException.
        listener = (SecurityActionListener) callback;
    }

    @Override
    public boolean isShowing() {
        // Hiding through dismiss() or the buttons does not change this; only dismissView does.
        return !dismissed;
    }

    @Override
    public void setLoginAdapter(AbstractLoginAdapter adapter) {
        // Binding is handed off entirely to LoginViewUtils.
        LoginViewUtils.bindLoginAdapter(this, adapter);
    }

    public void setViewVisible(int visibility) {
        // Once the views are removed, calls do nothing, so a dismissed panel can't be made visible
        // again this way.
        if (!dismissed) {
            setVisibility(visibility);
            if (maskLayout != null) {
                maskLayout.setVisibility(visibility);
            }
        }
    }

    @Override
    public void show(String platform) {
        // Java evaluates arguments left to right, so getUserBean has already recounted bindCount
        // when it is read here.
        showBindList(getUserBean(), bindCount);
    }

    @Override
    public void refresh() {
        // The list is rebuilt and pushed to the adapter even when dismissed, though the visibility
        // change is then ignored.
        setViewVisible(View.VISIBLE);
        refreshBindList(getUserBean(), bindCount);
    }

    /**
     * 更新绑定列表
     */
    public void refreshBindList(ArrayList<AccountBindBean> bindList, int bindCount) {
        this.bindList = bindList;
        // bindAdapter is still null if show() never built the list, and then only the field is
        // updated.
        if (bindAdapter != null) {
            bindAdapter.updateData(bindList, bindCount);
        }
        // An empty list leaves the logout button as it was.
        if (bindList.isEmpty()) {
            return;
        }
        // Bound entries come first, so the button is hidden whenever the first entry is a TU
        // entry, bound or not.
        int visibility = bindList.get(0).getType().equals(LoginFormat.TU.getLoginType()) ? View.GONE : View.VISIBLE;
        if (logoutButton != null) {
            logoutButton.setVisibility(visibility);
        }
    }
}
