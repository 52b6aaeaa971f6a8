/*
 * Lists app kinds, each with a lowercase tag that toString returns. The equals overloads compare
 * tags ignoring case and return false for null or empty input; they overload Object.equals rather
 * than override it.
 */
package com.common.common;

public enum AppType {
    SDK("sdk"),
    APP("app"),
    C_GAME_APP("c_game_app"),
    JS_GAME_APP("js_game_app"),
    U3D_GAME_APP("u3d_game_app"),
    L_GAME_APP("l_game_app"),
    GO_DOT_GAME_APP("go_dot_game_app");

    public String name;

    AppType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public boolean equals(AppType type) {
        return type != null && this.name != null && this.name.length() != 0 &&
                type.name.equalsIgnoreCase(this.name);
    }

    public boolean equals(String type) {
        return type != null && type.length() != 0 && this.name != null && this.name.length() != 0 &&
                this.name.equalsIgnoreCase(type);
    }
}
