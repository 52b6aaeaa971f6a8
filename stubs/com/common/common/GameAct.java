package com.common.common;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import app.ui.PlainActivity;
import apt.Callback;

/**
 * Example of the game's part: the page template that the host activity loads as
 * {@code <package>.GameAct}. A real game puts its engine view here; this one shows a label and logs
 * each lifecycle call it gets.
 */
public class GameAct extends PlainActivity {
    public static final String TAG = "GAME";

    @Override
    public void onCreate(Bundle savedInstanceState, Callback<Object> fallback) {
        Log.i(TAG, "GameAct onCreate");
        TextView view = new TextView(UserApp.curApp());
        view.setText(UserApp.curApp().getPackageName());
        setContentView(view);
    }

    @Override
    public void onStart(Callback<Object> fallback) {
        Log.i(TAG, "GameAct onStart");
        fallback.fallback();
    }

    @Override
    public void onResume(Callback<Object> fallback) {
        Log.i(TAG, "GameAct onResume");
        fallback.fallback();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus, Callback<Object> fallback) {
        Log.i(TAG, "GameAct onWindowFocusChanged " + hasFocus);
        fallback.fallback();
    }

    @Override
    public void onPause(Callback<Object> fallback) {
        Log.i(TAG, "GameAct onPause");
        fallback.fallback();
    }

    @Override
    public void onStop(Callback<Object> fallback) {
        Log.i(TAG, "GameAct onStop");
        fallback.fallback();
    }

    @Override
    public void onDestroy(Callback<Object> fallback) {
        Log.i(TAG, "GameAct onDestroy");
        fallback.fallback();
    }
}
