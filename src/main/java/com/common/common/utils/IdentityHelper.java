package com.common.common.utils;

import java.util.UUID;

/**
 * The install's own id: made on first use and kept in storage.
 */
public class IdentityHelper {
    private static final IdentityHelper instance = new IdentityHelper();

    public static IdentityHelper getInstance() {
        return instance;
    }

    public synchronized String getId() {
        String id = SharedPreferencesUtil.getInstance().getString("identity_id", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.getInstance().setString("identity_id", id);
        }
        return id;
    }
}
