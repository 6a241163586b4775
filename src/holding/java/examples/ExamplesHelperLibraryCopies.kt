// ExamplesHelper's copies of library internals, moved out of examples/ExamplesHelper.kt: okio's AsyncTimeout
// watchdog (scheduleTimeout, awaitTimeout: members real okio keeps private), okhttp's ALPN protocol names
// (protocolsToStrings, encodeProtocolNames), Glide's bitmap and array pools, androidx.preference's
// EditTextPreference summary, Play services' DynamiteModule lookup (resolveResource) and androidx.cardview's
// CardViewBaseImpl (setRadius, updatePadding). Their types (base.AppContext, pool.ArrayPool, drawable.*, ...)
// are not in the tree and nothing calls them, so they stay out of the build; the real libraries stand in.
package examples

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.cardview.widget.CardView
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import base.AppContext
import bitmap.BitmapFactory
import buffer.ReusableBuffer
import callback.BitmapCallback
import com.bumptech.glide.manager.f_2
import com.fenvetra.android.alpha.R
import delegate.CardViewDelegate
import drawable.RoundRectDrawable
import drawable.RoundRectHelper
import dynamic.ResourceLookupResult
import dynamic.ResourceResolver
import dynamic.WatchdogThread
import lifecycle.LifecycleCallbacks
import okhttp3.Protocol
import okio.AsyncTimeout
import okio.Buffer
import pool.ArrayPool
import provider.ContextAware
import provider.SummaryProvider
import java.io.EOFException
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.min

/**
 * Implements the pool, factory, lifecycle, summary and callback interfaces with minimal bodies.
 * Bitmap requests always allocate a new Bitmap, and put recycles a bitmap instead of keeping it.
 * The lifecycle, trim and event hooks do nothing.
 */
class ExamplesHelper :
    ArrayPool,
    f_2,
    BitmapFactory,
    LifecycleCallbacks,
    SummaryProvider,
    ContextAware,
    BitmapCallback {

    companion object {
        @JvmField
        var instance: ExamplesHelper? = null

        @JvmStatic
        fun scheduleTimeout(timeout: AsyncTimeout, timeoutNanos: Long, hasDeadline: Boolean) {
            // The watchdog thread is started on first use.
            if (AsyncTimeout.head == null) {
                AsyncTimeout.head = AsyncTimeout()
                val watchdog = WatchdogThread("Okio Watchdog")
                watchdog.isDaemon = true
                watchdog.start()
            }
            val startedNanoTime = System.nanoTime()
            if (timeoutNanos != 0L && hasDeadline) {
                // A deadline already past makes the difference negative, so timeoutAt lands in the
                // past and awaitTimeout removes the node on its next pass.
                timeout.timeoutAt = startedNanoTime + min(timeoutNanos, timeout.deadlineNanoTime() - startedNanoTime)
            } else if (timeoutNanos != 0L) {
                timeout.timeoutAt = startedNanoTime + timeoutNanos
            } else if (hasDeadline) {
                timeout.timeoutAt = timeout.deadlineNanoTime()
            } else {
                throw AssertionError()
            }
            val queue = AsyncTimeout.watchdog
            // Slot 0 stays unused, so the count is raised before it is used as the new index.
            val index = queue.count + 1
            queue.count = index
            val slots = queue.slots
            // Grow the slot array when it is full.
            if (index == slots.size) {
                val newSlots = arrayOfNulls<AsyncTimeout>(index * 2)
                slots.copyInto(newSlots)
                queue.slots = newSlots
            }
            queue.insert(index, timeout)
            // A new node at index 1 is the earliest timeout. The signal wakes a watchdog that is
            // waiting on the later, former head, so it can wait again for this shorter time.
            if (timeout.queueIndex == 1) {
                AsyncTimeout.condition.signal()
            }
        }

        @JvmStatic
        fun protocolsToStrings(protocols: List<Protocol>): ArrayList<String> {
            val result: MutableList<Protocol> = mutableListOf()
            for (protocol in protocols) {
                if (protocol != Protocol.HTTP_1_0) {
                    result.add(protocol)
                }
            }
            val names = ArrayList<String>(result.size)
            for (protocol in result) {
                names.add(protocol.toString())
            }
            return names
        }

        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): AsyncTimeout? {
            val node = AsyncTimeout.watchdog.slots[1]
            return if (node == null) {
                // The queue is empty: wait for the idle timeout.
                val startNanos = System.nanoTime()
                AsyncTimeout.condition.await(
                    AsyncTimeout.idleTimeoutMillis,
                    TimeUnit.MILLISECONDS
                )
                // await can return early on a signal, so the emptiness and the elapsed time are
                // both checked again.
                if (AsyncTimeout.watchdog.slots[1] == null &&
                    System.nanoTime() - startNanos >= AsyncTimeout.idleTimeoutNanos
                ) {
                    return AsyncTimeout.head // The idle timeout elapsed.
                }
                null
            } else {
                // The head of the queue hasn't timed out yet. Await that.
                val waitNanos = node.timeoutAt - System.nanoTime()
                if (waitNanos > 0) {
                    AsyncTimeout.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                    return null
                }

                // The head of the queue has timed out. Remove it.
                AsyncTimeout.watchdog.remove(node)
                node.state = 2
                node
            }
        }

        @JvmStatic
        @Throws(EOFException::class)
        fun encodeProtocolNames(protocols: List<Protocol>): ByteArray {
            val buffer = Buffer()
            // Each name is written with a one-byte length prefix.
            for (name in protocolsToStrings(protocols)) {
                buffer.writeByte(name.length)
                buffer.writeUtf8(name)
            }
            return buffer.readByteArray(buffer.size)
        }

    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    override fun onBitmapDecoded(bitmap: Bitmap, callback: BitmapCallback) {
    }

    /**
     * item must be a MutableList, or the cast throws ClassCastException.
     */
    override fun reset(item: Any) {
        (item as MutableList<*>).clear()
    }

    override fun onContextAvailable(context: AppContext) {
    }

    /**
     * Same as get: a new bitmap every time, never a reused one.
     */
    override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap {
        return Bitmap.createBitmap(width, height, config)
    }

    /**
     * The bitmap is recycled right away, so callers must not draw or read it after handing it
     * back.
     */
    override fun put(bitmap: Bitmap) {
        bitmap.recycle()
    }

    override fun create(): Any {
        return ReusableBuffer()
    }

    override fun trimMemory(level: Int) {
    }

    override fun onStart() {
    }

    /**
     * preference must be an EditTextPreference. Null or empty text shows the not_set string
     * instead of a blank summary.
     */
    override fun provideSummary(preference: Preference): CharSequence {
        val editTextPreference = preference as EditTextPreference
        if (TextUtils.isEmpty(editTextPreference.text)) {
            return editTextPreference.context.getString(R.string.not_set)
        }
        return editTextPreference.text.orEmpty()
    }

    override fun onStop() {
    }

    override fun onDestroy() {
    }

    override fun onEvent(type: Int, data: Any?) {
    }

    fun resolveResource(context: Context, name: String, resolver: ResourceResolver): ResourceLookupResult {
        // All three fields are reset before the lookups. The fallback is asked only when the
        // primary gives 0. A primary hit leaves fallbackId at 0, and both misses leave every field
        // at 0.
        val result = ResourceLookupResult()
        result.fallbackId = 0
        result.primaryId = 0
        result.resultType = 0
        // 1 selects the primary source, -1 the fallback, 0 neither.
        result.primaryId = resolver.resolvePrimary(context, name, true)
        if (result.primaryId != 0) {
            result.resultType = 1
            return result
        }
        result.fallbackId = resolver.resolveFallback(context, name)
        if (result.fallbackId != 0) {
            result.resultType = -1
        }
        return result
    }

    fun setRadius(delegate: CardViewDelegate, radius: Float) {
        val background = delegate.background as RoundRectDrawable
        val preventCornerOverlap = delegate.cardView as CardView
        val useCompatPadding = preventCornerOverlap.useCompatPadding
        val preventCornerOverlap2 = preventCornerOverlap.preventCornerOverlap
        // The drawable is changed only when the radius, the compat-padding setting or the
        // corner-overlap setting differs. Otherwise the bounds update and the redraw are skipped.
        if ((radius != background.cornerRadius || background.addPaddingForCorners != useCompatPadding
                    || background.preventCornerOverlap != preventCornerOverlap2)
        ) {
            background.cornerRadius = radius
            background.addPaddingForCorners = useCompatPadding
            background.preventCornerOverlap = preventCornerOverlap2
            background.updateBounds(null)
            background.invalidateSelf()
        }
        // Runs even when nothing changed, so the padding always follows the card's current
        // settings.
        updatePadding(delegate)
    }

    fun updatePadding(delegate: CardViewDelegate) {
        val cardView = delegate.cardView as CardView
        // Without compat padding, the shadow takes no space and all four sides are set to 0.
        if (!cardView.useCompatPadding) {
            delegate.setShadowPadding(0, 0, 0, 0)
            return
        }
        val background = delegate.background as RoundRectDrawable
        val cornerRadius = background.cornerRadius
        val maxElevation = background.maxElevation
        val preventCornerOverlap = cardView.preventCornerOverlap
        // The helper's fractional paddings are rounded up, so 12.3 becomes 13. Left and right
        // share the horizontal value, and top and bottom share the vertical one.
        val ceilHorizontalPadding = ceil(
            RoundRectHelper.calculateHorizontalPadding(
                cornerRadius,
                maxElevation,
                preventCornerOverlap
            ).toDouble()
        ).toInt()
        val ceilVerticalPadding = ceil(
            RoundRectHelper.calculateVerticalPadding(
                cornerRadius,
                maxElevation,
                preventCornerOverlap
            ).toDouble()
        ).toInt()
        delegate.setShadowPadding(
            ceilHorizontalPadding,
            ceilVerticalPadding,
            ceilHorizontalPadding,
            ceilVerticalPadding
        )
    }
}
