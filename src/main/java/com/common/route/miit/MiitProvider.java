/*
 * Declares initialising device ids from a Context and reading the OAID back as a string.
 */
package com.common.route.miit;

import android.content.Context;

public interface MiitProvider {
    void initIds(Context context);
    String getOAID();
}
