/*
 * Provides an InputStream over one of two sources, chosen once by g_2. When g_2 is 0, h is cast to
 * d_2 and every call reads that buffer directly. Any other value casts h to m_2, and each call
 * first throws IOException("closed") if its i is true. For m_2, reads use its buffer h and call
 * g.e(8192L, buffer) only when that buffer's h count is 0, treating -1 as end of stream. read,
 * transferTo, available and close all branch on g_2 the same way.
 */
package m7

import util.CommonUtils
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * An [InputStream] over a [d_2] (when [g_2] is 0) or over an [m_2] (otherwise).
 */
class c_2(
  @JvmField val h: f_2,
  @JvmField val g_2: Int
) : InputStream() {

  // Empty; never called.
  private fun a() {
  }

  @Throws(IOException::class)
  override fun read(): Int {
    when (g_2) {
      0 -> {
        val buffer = h as d_2
        // The 0xff mask maps a signed byte such as -1 to 255, so only an empty buffer gives -1.
        return if (buffer.h > 0L) {
          buffer.readByte().toInt() and 0xff
        } else {
          -1
        }
      }
      else -> {
        val bufferedSource = h as m_2
        val mergedBuffer = bufferedSource.h
        if (bufferedSource.i) {
          throw IOException("closed")
        }
        // The refill runs only when the buffer count is 0; if it does not return -1, the byte is
        // then taken from the same buffer.
        return if (mergedBuffer.h == 0L && bufferedSource.g.e(8192L, mergedBuffer) == -1L) {
          -1
        } else {
          mergedBuffer.readByte().toInt() and 0xff
        }
      }
    }
  }

  @Throws(IOException::class)
  override fun read(data: ByteArray, offset: Int, byteCount: Int): Int {
    when (g_2) {
      0 -> {
        val buffer = h as d_2
        return buffer.read(data, offset, byteCount)
      }
      else -> {
        val bufferedSource = h as m_2
        val mergedBuffer = bufferedSource.h
        if (bufferedSource.i) {
          throw IOException("closed")
        }
        CommonUtils.checkOffsetAndCount(data.size.toLong(), offset.toLong(), byteCount.toLong())
        return if (mergedBuffer.h == 0L && bufferedSource.g.e(8192L, mergedBuffer) == -1L) {
          -1
        } else {
          mergedBuffer.read(data, offset, byteCount)
        }
      }
    }
  }

  @Throws(IOException::class)
  override fun transferTo(out: OutputStream): Long {
    when (g_2) {
      1 -> {
        val bufferedSource = h as m_2
        val mergedBuffer = bufferedSource.h
        if (bufferedSource.i) {
          throw IOException("closed")
        }
        var totalByteBytes = 0L
        // Each pass writes out everything buffered, then loops back to refill; it stops only when
        // the buffer is empty and g.e returns -1.
        while (mergedBuffer.h != 0L || bufferedSource.g.e(8192L, mergedBuffer) != -1L) {
          var count1 = mergedBuffer.h
          totalByteBytes += count1
          CommonUtils.checkOffsetAndCount(count1, 0L, count1)
          // Write the buffered bytes segment by segment, recycling each drained segment.
          var segment = mergedBuffer.g_2
          while (count1 > 0L) {
            val head = segment!!
            // toCopy is the smaller of the bytes left and the segment span c - b; e.g. 10000 left
            // with b=0, c=8192 writes 8192 here and 1808 from the following segment.
            val toCopy = minOf(count1, (head.c - head.b).toLong()).toInt()
            out.write(head.a, head.b, toCopy)
            head.b += toCopy
            val pos1 = head.b
            mergedBuffer.h -= toCopy.toLong()
            count1 -= toCopy.toLong()
            // A drained segment is unlinked: head.a() becomes the buffer's g_2 and the next
            // segment written, and head is passed to o_2.a.
            if (pos1 == head.c) {
              val next = head.a()
              mergedBuffer.g_2 = next
              o_2.a(head)
              segment = next
            }
          }
        }
        // The total adds every buffer count across all refills, so it equals the bytes written to
        // out.
        return totalByteBytes
      }
      else -> {
        // Only g_2 == 1 has its own copy loop; every other value, 0 included, uses InputStream's
        // default transferTo.
        return super.transferTo(out)
      }
    }
  }

  @Throws(IOException::class)
  override fun available(): Int {
    when (g_2) {
      0 -> {
        val buffer = h as d_2
        // The Long count is clamped so that very large buffers still fit in an Int.
        val count1 = minOf(buffer.h, Int.MAX_VALUE.toLong())
        return count1.toInt()
      }
      else -> {
        val bufferedSource = h as m_2
        // Unlike read, this never refills, so it reports only bytes already buffered.
        if (bufferedSource.i) {
          throw IOException("closed")
        }
        val mergedBuffer = bufferedSource.h
        val count1 = minOf(mergedBuffer.h, Int.MAX_VALUE.toLong())
        return count1.toInt()
      }
    }
  }

  @Throws(IOException::class)
  override fun close() {
    when (g_2) {
      // Closing does nothing when g_2 is 0.
      0 -> {
      }
      else -> {
        val bufferedSource = h as m_2
        bufferedSource.close()
      }
    }
  }
  override fun toString() = "$h.inputStream()"
}
