/*
 * Extension helpers for views: recursive search of a view tree by id entry name, class simple name
 * or tag, keyboard hiding, hiding when offline, layout inflation, background resolution with a
 * fallback and an error callback, animated vertical scrolling, toasts, a one-shot ripple overlay,
 * and flags read from boolean resources. They keep no state of their own; each works on its
 * receiver and that receiver's context. The ViewInflater object forwards to the inflate and
 * background helpers.
 */
package app.ads.util

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import app.base.AppResources
import app.common.DeviceInfo
import app.config.getThemeConfig

/**
 * Searches depth-first, so a nested group's matches are added before the group itself and
 * descendants come before their ancestor. The receiver must be a ViewGroup or the cast throws, and
 * the receiver itself is never included.
 */
fun View.filterChildren(typeGoal: Array<String>, nameGoal: Array<String> = arrayOf()): ArrayList<View> {
    val viewsList = arrayListOf<View>()
    with(this as ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ViewGroup) {
                viewsList.addAll(child.filterChildren(typeGoal, nameGoal))
            }
            // Only views with an id count; with no goals given every such view matches
            if (child.id != View.NO_ID && (nameGoal.isEmpty() && typeGoal.isEmpty() ||
                        nameGoal.isNotEmpty() && nameGoal.contains(child.resources.getResourceEntryName(child.id)) ||
                        typeGoal.isNotEmpty() && typeGoal.contains(child.javaClass.simpleName))
            ) {
                viewsList.add(child)
            }
        }
    }

    return viewsList
}

/**
 * Walks the tree the same way as filterChildren, matching each child whose tag equals one of the
 * given strings; an empty tagGoal yields an empty list.
 */
fun View.filterChildrenByTag(tagGoal: Array<String>): ArrayList<View> {
    val viewsList = arrayListOf<View>()
    with(this as ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child is ViewGroup) {
                viewsList.addAll(child.filterChildrenByTag(tagGoal))
            }
            if (tagGoal.isNotEmpty()) {
                if (tagGoal.contains(child.tag)) {
                    viewsList.add(child)
                }
            }
        }
    }

    return viewsList
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

@Suppress("unused")
fun View.hideOnOffline() {
    if (!DeviceInfo.isNetworkConnected(context)) {
        visibility = View.GONE
    }
}

fun ViewGroup.inflate(
    @LayoutRes id: Int,
    attachToRoot: Boolean = false
): View = LayoutInflater.from(context).inflate(id, this, attachToRoot)

/**
 * Calls error when neither the given name nor the theme's default background gives a resource, or
 * when anything inside throws; otherwise it sets the background and makes colorView, when given,
 * transparent.
 */
fun View.setBackgroundScreen(drawableName: String?, colorView: View? = null, error: () -> Unit) {
    try {
        // Falls back to the configured screen background when the given name doesn't resolve
        val bg = (drawableName?.let { it.getResourceDrawable(context) }
            .takeIf { it != null } ?: getThemeConfig().images.defaultViewBackground?.let { it.getResourceDrawable(context) })

        bg?.let { setBackgroundResource(it) } ?: return error.invoke()
        colorView?.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
    } catch (e: Exception) {
        error.invoke()
    }
}


/**
 * Animates scrollY from its current value to y over duration milliseconds.
 */
fun View.smoothScrollYTo(y: Int, duration: Long) = ObjectAnimator.ofInt(this, "scrollY", y)
    .setDuration(duration)
    .start()

fun View.toast(msg: String) {
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
}

/**
 * The receiver must be a ViewGroup. It gets a RelativeLayout overlay that reuses the receiver's
 * own layout params, and a translucent white ripple plays on that overlay from the given hotspot.
 */
fun View.triggerRipple(centerX: Float, centerY: Float) {
    val animatedControlLayout = RelativeLayout(context)
    animatedControlLayout.layoutParams = layoutParams
    animatedControlLayout.background = context.getDrawable(AppResources.drawable.ripple)
    val parent = this as ViewGroup
    parent.addView(animatedControlLayout)

    val rippleDrawable = animatedControlLayout.background as RippleDrawable
    rippleDrawable.setHotspot(centerX, centerY)
    rippleDrawable.setColor(
        ColorStateList.valueOf(
            ContextCompat.getColor(
                parent.context,
                AppResources.color.translucent_white
            )
        )
    )
    // Press and release at once so the ripple plays a single time
    rippleDrawable.state = intArrayOf(
        android.R.attr.state_pressed,
        android.R.attr.state_enabled
    )
    rippleDrawable.state = intArrayOf()
}

/**
 * Both flags are read from resources on every access, so each can differ per resource
 * configuration.
 */
val View.useFocusAnimation: Boolean
    get() = resources.getBoolean(AppResources.bool.focus_animation)

val View.useFocusBorder: Boolean
    get() = resources.getBoolean(AppResources.bool.focus_border)

/**
 * The object form other files call these view helpers by: ViewInflater.inflate(parent, id, attach)
 * and ViewInflater.applyBackground(view, drawableName, observer).
 */
object ViewInflater {
    fun inflate(parent: ViewGroup, @LayoutRes id: Int, attach: Boolean = false): View = parent.inflate(id, attach)

    fun applyBackground(view: View, drawableName: String?, observer: () -> Unit) =
        view.setBackgroundScreen(drawableName, error = observer)
}
