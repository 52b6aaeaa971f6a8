/*
 * Shows a horizontal row of eleven indicator images that light up one after another, driven by a
 * message loop on a Handler. Each message 2748 advances currentIndex modulo 11, and
 * updateIndicators then lights that child and queues the next message 100 ms later. Nothing inside
 * the class sends the first message, so a caller must call scheduleNext to start the loop. stop
 * sets a flag and removes the pending message, and nothing in the class clears that flag again.
 */
package com.tallara.dbtlogin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DBTLoginProgressView extends LinearLayout {
    private Context context;
    /**
     * Starts at -1 so that the first tick ((-1 + 1) % 11 = 0) lands on the reset branch and clears
     * the whole row.
     */
    private int currentIndex = -1; // 当前亮的位置，-1 表示初始状态
    private boolean stopped = false; // 是否停止滚动

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if(msg.what == 2748){

                // The value wraps from 10 back to 0, and 0 turns every indicator off except the
                // first, so the row fills left to right and then starts over.
                currentIndex = (currentIndex + 1) % 11;
                updateIndicators();

            }
        }
    };

    public DBTLoginProgressView(Context context) {
        super(context);
        this.context = context;
        initIndicators(context);
    }

    public DBTLoginProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initIndicators(context);
    }

    private void updateIndicators() {
        // Returning here skips scheduleNext, so a message that was already being handled when stop
        // ran cannot restart the chain.
        if (stopped) return;
        int offResId = context.getResources().getIdentifier("dbtlogin_progress_off", "drawable", context.getPackageName());
        int onResId = context.getResources().getIdentifier("dbtlogin_progress_on", "drawable", context.getPackageName());

        // 如果是重置状态，优先让第一个指示器点亮
        if (currentIndex == 0) {
            ImageView firstChild = (ImageView) getChildAt(0);
            if (firstChild != null) {
                firstChild.setImageResource(onResId);
            }
            // 确保其他指示器为关闭状态
            for (int i = 1; i < 11; i++) {
                ImageView child = (ImageView) getChildAt(i);
                if (child != null) {
                    child.setImageResource(offResId);
                }
            }
        } else {
            // For indexes 1 to 10 only the new child is switched on, and the earlier ones stay lit
            // until the next wrap to 0.
            ImageView child = (ImageView) getChildAt(currentIndex);
            if (child != null) {
                child.setImageResource(onResId);
            }
        }

        scheduleNext();
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 13 dp at density 2.75
        // gives 35.75 + 0.5 = 36.25, so 36 px.
        return (int) (dp * scale + 0.5f);
    }

    private void initIndicators(Context context) {
        // 确保容器是水平方向
        this.setOrientation(LinearLayout.HORIZONTAL);

        // 设置宽度和高度 (单位: 像素)
        int indicatorWidth = dpToPx(context,13);
        int height = dpToPx(context, 14);
        int margin = dpToPx(context, 2);

        // 创建或获取图标资源
        for (int i = 0; i < 11; i++) {
            int offResId = context.getResources().getIdentifier("dbtlogin_progress_off", "drawable", context.getPackageName());

            ImageView iv = new ImageView(context);
            iv.setImageResource(offResId);

            LayoutParams lp = new LayoutParams(
                    indicatorWidth,
                    height
            );
            // 设置间距
            lp.setMarginEnd(margin);

            addView(iv, lp);
        }
    }

    public void stop(){
        stopped = true;
        handler.removeMessages(2748);
    }

    public void scheduleNext(){
        // Each call queues one message; after that, every handled tick re-queues the next one
        // through updateIndicators.
        handler.sendEmptyMessageDelayed(2748, 100);
    }

}
