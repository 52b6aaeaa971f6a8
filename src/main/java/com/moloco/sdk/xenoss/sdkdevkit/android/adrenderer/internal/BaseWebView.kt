package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal

import android.content.Context
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

/**
 * Built on the application context so it holds no Activity reference.
 */
internal open class BaseWebView(context: Context) : WebView(context.applicationContext) {

    override fun destroy() {
        // Detach the WebView from its parent, if any, before destroying it.
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        super.destroy()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Each touch goes to DetectTouchUtils first; the returned value comes only from normal
        // dispatch.
        DetectTouchUtils.viewOnTouch("com.moloco", this, event)
        return super.dispatchTouchEvent(event)
    }

    // Zero-size measuring is switched off; the WebView measures itself normally.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (false) {
            setMeasuredDimension(0, 0)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
