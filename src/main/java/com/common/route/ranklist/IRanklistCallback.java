package com.common.route.ranklist;

/**
 * The answer to one rank list call: code 1 with the server's data (JSON text), or 0 with the
 * reason.
 */
public interface IRanklistCallback {
    void onResult(int code, String result);
}
