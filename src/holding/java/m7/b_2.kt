package m7

import queue.TimeoutQueue
import scheduler.TimeoutScheduler
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A timeout that joins a shared queue, guarded by [j], between [h] and [i].
 */
open class b_2 : t_2() {
  /** 0 while not queued, 1 while queued; [i] reports true when it finds 2. */
  @JvmField
  var e = 0

  @JvmField
  var g = 0L

  @JvmField
  var f = -1

  /**
   * When c is 0 and a is false, this returns without queuing, so e stays 0 and i() later returns
   * false.
   */
  fun h() {
    val timeoutNanos = c
    val hasDeadline = a
    if (timeoutNanos == 0L && !hasDeadline) {
      return // No timeout and no deadline? Don't bother with the queue.
    }
    j.withLock {
      // Calling h twice without i in between throws IllegalStateException.
      check(e == 0) { "Unbalanced enter/exit" }
      e = 1
      TimeoutScheduler.scheduleTimeout(this, timeoutNanos, hasDeadline)
    }
  }

  /**
   * Leaves the queue. Returns true only if the state was 2.
   */
  fun i(): Boolean {
    // This always resets e to 0. State 1 is removed from h and gives false, state 2 gives true,
    // and state 0 gives false.
    j.withLock {
      val oldState = e
      e = 0
      if (oldState == 1) {
        h.remove(this)
        return false
      }
      return oldState == 2
    }
  }

  // Always throws in this base class.
  open fun j(cause: IOException?): IOException {
    throw NullPointerException()
  }

  // Empty by default; open for subclasses.
  open fun k() {
  }

  companion object {
    @JvmField
    var i: b_2? = null

    @JvmField
    val h: TimeoutQueue

    @JvmField
    val j: ReentrantLock

    @JvmField
    val k: Condition

    @JvmField
    val l: Long

    @JvmField
    val m: Long

    init {
      val queue = TimeoutQueue()
      // The initial capacity of the queue is 8 entries.
      queue.items = arrayOfNulls<b_2>(8)
      h = queue
      j = ReentrantLock()
      val condition = j.newCondition()
      k = condition
      // l is 60,000 ms, and m is the same span, 60,000,000,000 ns.
      l = TimeUnit.SECONDS.toMillis(60L)
      m = TimeUnit.MILLISECONDS.toNanos(l)
    }
  }
}
