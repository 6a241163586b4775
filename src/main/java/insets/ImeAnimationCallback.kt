package insets

import android.view.View
import android.view.Window
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import com.fenvetra.android.alphalibrary.fragment.QueryFragment2
import kotlin.jvm.internal.Ref

/**
 * Follows the soft keyboard's show and hide animation on the query screen, whose window does not
 * resize for the keyboard (SOFT_INPUT_ADJUST_NOTHING). QueryFragment2.onViewCreated hands in its
 * Ref boxes; the ones read here hold whether the keyboard was visible when the animation was
 * prepared and the running animation. When the animation ends, the query box learns whether the
 * soft keyboard is shown, and the fragment lays out its bottom bar and padding for it.
 */
class ImeAnimationCallback(
    val view: View?,
    val isImeAnimating: Ref.BooleanRef,
    val window: Window,
    val animationTarget: Ref.ObjectRef<Any?>,
    val wasImeVisible: Ref.BooleanRef,
    val startBottom: Ref.IntRef,
    val fragment: QueryFragment2,
    val animationProgress: Ref.FloatRef
) : WindowInsetsAnimationCompat.Callback(DISPATCH_MODE_STOP) {

    override fun onPrepare(animation: WindowInsetsAnimationCompat) {
        if (animation.typeMask and WindowInsetsCompat.Type.ime() != 0) {
            wasImeVisible.element = isImeVisible()
        }
    }

    override fun onStart(
        animation: WindowInsetsAnimationCompat,
        bounds: WindowInsetsAnimationCompat.BoundsCompat
    ): WindowInsetsAnimationCompat.BoundsCompat {
        if (animation.typeMask and WindowInsetsCompat.Type.ime() != 0) {
            animationTarget.element = animation
        }
        return bounds
    }

    override fun onProgress(
        insets: WindowInsetsCompat,
        runningAnimations: MutableList<WindowInsetsAnimationCompat>
    ): WindowInsetsCompat = insets

    override fun onEnd(animation: WindowInsetsAnimationCompat) {
        if (animation === animationTarget.element) {
            animationTarget.element = null
            val imeVisible = isImeVisible()
            if (imeVisible != wasImeVisible.element) {
                fragment.queryInputView?.isSoftKeyboardShown = imeVisible
                fragment.updateLayoutPadding()
                fragment.updateBottomNav()
            }
        }
    }

    private fun isImeVisible(): Boolean {
        val insets = ViewCompat.getRootWindowInsets(window.decorView)
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime())
    }
}
