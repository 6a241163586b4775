/*
 * Wraps another t_2 and forwards each overridden call to delegate; since delegate is a var, later
 * calls go to whichever t_2 it holds at that moment.
 */
package m7

import java.io.InterruptedIOException

/**
 * A [t_2] that forwards every call to [delegate].
 */
class g(var delegate: t_2) : t_2() {

  override fun a() = delegate.a()

  override fun b() = delegate.b()

  override fun c() = delegate.c()

  override fun d(duration: Long) = delegate.d(duration)

  override fun e() = delegate.e()

  @Throws(InterruptedIOException::class)
  override fun f() = delegate.f()

  override fun g(timeout: Long) = delegate.g(timeout)
}
