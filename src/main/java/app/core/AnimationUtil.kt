/*
 * Makes each given view drop its current animation once that animation finishes, by installing an
 * end listener on it.
 */
package app.core

import android.view.View
import android.view.animation.Animation

object AnimationUtil {

    @JvmStatic
    fun clearAnimationOnEnd(vararg views: View?) {
        // Null views are skipped; a view with no animation throws inside the try, which is
        // printed, and the loop carries on with the next view.
        views.forEach { view ->
            if (view != null) {
                try {
                    view.animation.setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {}

                        override fun onAnimationEnd(animation: Animation?) {
                            view.clearAnimation()
                        }

                        override fun onAnimationRepeat(animation: Animation?) {}
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
