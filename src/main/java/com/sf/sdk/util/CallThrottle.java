/*
 * Answers whether a call keyed by an object, or by the calling method's name when no key is given,
 * came within 500 ms of the last call with that key that was let through. `isThrottled` looks up
 * or creates a `ThrottleEntry` in a static queue that holds the 20 most recently created keys.
 * Each entry decides for itself from the elapsed-realtime clock.
 */
package com.sf.sdk.util;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.Objects;

public class CallThrottle {
  private static final BoundedQueue<ThrottleEntry> recentCalls = new BoundedQueue<>();

  /**
   * Returns false when the call may proceed and true when it should be dropped.
   */
  public static boolean isThrottled(Object key) {
    String callKey;

    if (key != null) {
      callKey = String.valueOf(key);
    } else {
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      // 如果key为null，尝试根据调用上下文生成，这里以调用堆栈为例
      callKey = stack[3].getMethodName();  // 获取调用者方法名（堆栈中下标为3的元素）
      int index = 3;
      // Steps past frames belonging to this class, so the key is the first method name outside
      // CallThrottle from index 3 on.
      while (CallThrottle.class.getName().equals(stack[index].getClassName())) {
        callKey = stack[++index].getMethodName();
      }
    }

    for (ThrottleEntry entry : recentCalls) {
      if (Objects.equals(callKey, ThrottleEntry.keyOf(entry))) {
        return ThrottleEntry.isThrottled(entry);
      }
    }

    // An unseen key, or one evicted from the queue, starts with lastTime 0 and is checked like any
    // other.
    ThrottleEntry entry = new ThrottleEntry(callKey);
    recentCalls.offer(entry);
    return ThrottleEntry.isThrottled(entry);
  }

  public static final class BoundedQueue<E> extends LinkedList<E> {
    private final int maxSize;

    public BoundedQueue() {
      this(20);
    }

    private BoundedQueue(int maxSize) {
      this.maxSize = maxSize;
    }

    @Override
    public boolean offer(E e) {
      // Holding 20 entries, adding a 21st drops the oldest key, so that key is forgotten.
      if (size() >= maxSize) {
        poll();
      }
      return super.offer(e);
    }
  }

  public static final class ThrottleEntry {
    private final String key;
    private long lastTime = 0;
    private final long intervalMs;

    public ThrottleEntry(String key) {
      this(key, 500);
    }

    public static boolean isThrottled(ThrottleEntry entry) {
      return entry.isWithinInterval();
    }

    public static String keyOf(ThrottleEntry entry) {
      return entry.getKey();
    }

    private ThrottleEntry(String key, long intervalMs) {
      this.key = key;
      this.intervalMs = intervalMs;
    }

    /**
     * lastTime moves only when a call passes, so dropped calls do not extend the window. If a call
     * passes at t, a call at t+300 is dropped and one at t+600 passes, since 600 > 500.
     */
    private boolean isWithinInterval() {
      long now = SystemClock.elapsedRealtime();
      if (now - lastTime > intervalMs) {
        lastTime = now;
        return false;
      }
      return true;
    }

    private String getKey() {
      return key;
    }
  }
}
