package keyboard;

/**
 * The velocity tracker stores some of the recent movements of the stylus.
 *
 * We keep a trace of the moves occurred up to 200ms ago.
 */
public final class VelocityTracker {

    /**
     * Recent x positions.
     */
  public final float[] xs = new float[4];
    /**
     * Recent y positions.
     */
  public final float[] ys = new float[4];
    /**
     * Recent movement times.
     */
  public final long[] times = new long[4];
    /**
     * The most recently computed velocity along the x-axis.
     */
  public float xVelocity;
    /**
     * The most recently computed velocity along the y-axis.
     */
  public float yVelocity;

  /**
     * Adds a new movement to the tracker. Keeps at most four movements and drops those
     * older than 200ms.
     *
     * @param x x position
     * @param y y position
     * @param timestamp time in millisecond
     */
  public final void addMovement(float x, float y, long timestamp) {
    // Afterwards i0 is the count of filled slots, ended by a zero time. oldestI is the last slot
    // older than 200 ms before timestamp.
    int i0 = 0;
    int oldestI = -1;
    while (i0 < 4 && times[i0] != 0) {
      if (times[i0] < timestamp - 200) {
        oldestI = i0;
      }
      ++i0;
    }
    // Full and nothing stale: drop slot 0 to make room.
    if (i0 == 4 && oldestI < 0) {
      oldestI = 0;
    }
    if (oldestI == i0) {
      -- oldestI;
    }

    if (oldestI >= 0) {
      // Shifts out slots 0..oldestI. With oldestI=1, slots 2..3 move to 0..1 and i0 drops by 2.
      System.arraycopy(xs, oldestI + 1, xs, 0, 3 - oldestI);
      System.arraycopy(ys, oldestI + 1, ys, 0, 3 - oldestI);
      System.arraycopy(times, oldestI + 1, times, 0, 3 - oldestI);
      i0 -= oldestI + 1;
    }
    xs[i0] = x;
    ys[i0] = y;
    times[i0] = timestamp;
    // Adds one. Zeroing the next time marks the list's end, so a timestamp of 0 itself would read
    // as empty.
    i0 -= -1;
    if (i0 < 4) {
      times[i0] = 0;
    }
  }
}
