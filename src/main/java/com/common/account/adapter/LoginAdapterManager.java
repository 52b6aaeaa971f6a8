/*
 * Keeps one login adapter per login type and answers which login types the app offers. init fills
 * a map keyed by each adapter's LoginFormat login type. It adds the token adapter, then the
 * visitor adapter, then each adapter the service locator returns, so a later adapter with the same
 * type replaces the earlier one but keeps its first position. getAppLoginType reads only the
 * LOGIN_TYPES config. getAppSupportLoginType keeps those configured types that have an adapter, in
 * config order. The map is read and written under the instance lock.
 */
package com.common.account.adapter;

import android.app.Application;

import com.common.account.bean.LoginSupportItemInfo;
import com.common.common.AppConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import servicelocator.ServiceLocator;

/**
 * The login adapters by login type: the SDK's own (token, visitor) and those registered in the
 * service locator (third-party sign-in). The app offers the login types its manifest meta-data
 * LOGIN_TYPES lists (comma separated, visitor "0" when unset), in that order.
 */
public class LoginAdapterManager {
    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final LoginAdapterManager instance = new LoginAdapterManager();
    /**
     * Insertion order is kept, and getAllAdapter returns adapters in that order.
     */
    private final Map<String, AbstractLoginAdapter> adapters = new LinkedHashMap<>();

    private LoginAdapterManager() {
    }

    public static LoginAdapterManager getInstance() {
        return instance;
    }

    public synchronized void init(Application application) {
        // Clearing first lets init run again without keeping adapters from an earlier run.
        adapters.clear();
        add(new TokenLoginAdapter());
        add(new TouristLoginAdapter());
        for (AbstractLoginAdapter adapter : ServiceLocator.getInstance().getServices(AbstractLoginAdapter.class)) {
            add(adapter);
        }
    }

    private void add(AbstractLoginAdapter adapter) {
        adapters.put(adapter.getLoginFormat().getLoginType(), adapter);
    }

    public synchronized AbstractLoginAdapter getAdapter(String loginType) {
        return adapters.get(loginType);
    }

    public synchronized List<AbstractLoginAdapter> getAllAdapter() {
        // The copy is taken under the lock, so a later init does not change a list a caller
        // already holds.
        return new ArrayList<>(adapters.values());
    }

    public List<String> getAppLoginType() {
        List<String> types = new ArrayList<>();
        // Example: "0, 3,,7 " splits into "0", " 3", "", "7 " and yields ["0", "3", "7"], because
        // blank parts are dropped and the rest are trimmed.
        for (String type : AppConfig.getString("LOGIN_TYPES", "0").split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        return types;
    }

    public List<LoginSupportItemInfo> getAppSupportLoginType() {
        List<LoginSupportItemInfo> items = new ArrayList<>();
        for (String type : getAppLoginType()) {
            // A configured type with no adapter is skipped silently, so it never reaches the login
            // page.
            AbstractLoginAdapter adapter = getAdapter(type);
            if (adapter != null) {
                items.add(new LoginSupportItemInfo(adapter));
            }
        }
        return items;
    }
}
