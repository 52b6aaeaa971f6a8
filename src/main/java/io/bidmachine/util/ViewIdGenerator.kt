/*
 * Gives Java callers static access to view helpers. It covers a visibility check, new view ids and
 * match-parent layout params. It also wraps View and ViewGroup extension functions for insets,
 * release, parent lookup, detaching and insertion.
 */
package io.bidmachine.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.RequiresApi

object ViewIdGenerator {

    @JvmStatic
    fun isVisible(visibility: Int) = visibility == View.VISIBLE

    @JvmStatic
    fun clearSystemInsets(view: View) = view.clearInsets()

    @JvmStatic
    fun recycleView(view: View?) {
        view.release()
    }

    @JvmStatic
    fun newViewId() = View.generateViewId()

    @JvmStatic
    fun getParentView(view: View) = view.findParent()

    @JvmStatic
    fun removeFromParent(view: View?) {
        view.detachView()
    }

    @JvmStatic
    fun addViewWithParams(container: ViewGroup, view: View, layoutParams: ViewGroup.LayoutParams?) {
        container.insertView(view, layoutParams)
    }

    @JvmStatic
    fun addView(container: ViewGroup, view: View) {
        // Passes null layout params, leaving the choice to insertView.
        addViewWithParams(container, view, null)
    }

    @JvmStatic
    @RequiresApi(api = Build.VERSION_CODES.R)
    fun applyWindowInsets(view : View, typeInsets : Int){
        view.applyInsets(typeInsets)
    }

    @JvmStatic
    @RequiresApi(api = Build.VERSION_CODES.R)
    fun applySystemBarInsets(view : View){
        // Joins the system bar and display cutout types with a bitwise or, so one call covers
        // both. Like applyWindowInsets, it needs API 30.
        applyWindowInsets(view, WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
    }

    @JvmStatic
    fun matchParentLayoutParams() = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
}
