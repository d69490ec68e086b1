package de.belvezo.messenger.chat.bar;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

/**
 * A class to delegate to the relocated backported methods.
 */
public final class ChatBarFragment$$ExternalSyntheticBackport0 {
  /**
   * Shuts the executor down and blocks until it terminates. The common pool is never shut down.
   * Waiting is done in one-day slices with no overall limit. The first interrupt triggers
   * shutdownNow once, waiting continues, and the thread's interrupt flag is restored at the end.
   */
  public static void m(ExecutorService executorService) {
    if (executorService != ForkJoinPool.commonPool()) {
      if (!executorService.isTerminated()) {
        executorService.shutdown();

        boolean interrupted = false;
        var terminated = false;

        while (!terminated) {
          try {
            terminated = executorService.awaitTermination(1, TimeUnit.DAYS);
          } catch (InterruptedException ignored) {
            if (!interrupted) {
              executorService.shutdownNow();
              interrupted = true;
            }
          }
        }

        if (interrupted) {
          Thread.currentThread().interrupt();
        }
      }
    }
  }

  public static void m(Object arg) throws Exception {
    // AutoCloseable is checked first, so an executor that is also AutoCloseable goes through
    // close().
    if (arg instanceof AutoCloseable) {
      ((AutoCloseable) arg).close();
    } else if (arg instanceof ExecutorService) {
      m((ExecutorService) arg);
    } else if (arg instanceof TypedArray) {
      ((TypedArray) arg).recycle();
    } else if (arg instanceof MediaMetadataRetriever) {
      ((MediaMetadataRetriever) arg).release();
    } else if (arg instanceof MediaDrm) {
      ((MediaDrm) arg).release();
    } else {
      // Any type not listed above is rejected with IllegalArgumentException.
      m$1(arg);
    }
  }

  public static void m$1(Object arg) {
    throw new IllegalArgumentException();
  }

  public static int m(int type, Object o1, Object o2, Object o3) {
    // Combines the hashes with factor 31. For example, type 1 with three nulls gives
    // ((1*31)*31)*31 = 29791.
    return ((type * 31 + Objects.hashCode(o1)) * 31 + Objects.hashCode(o2)) * 31 + Objects.hashCode(o3);
  }

  public static int m(boolean type, Object o) {
    return 31 * Boolean.hashCode(type) + Objects.hashCode(o);
  }

  /**
   * Builds a record style string of the form {@code Name[field=value, ...]}.
   *
   * @param  values the field values, in the order of the names.
   * @param  clazz the class whose simple name is printed.
   * @param  fieldNames the field names, separated by ';'.
   * @return the string value containing field names and their values.
   */
  public static String m(Object[] values, Class<?> clazz, String fieldNames) {
    // An empty name string yields "Name[]". values must have at least as many entries as there are
    // names, or indexing throws ArrayIndexOutOfBoundsException.
    String[] fields = fieldNames.isEmpty() ? new String[0] : fieldNames.split(";");
    StringBuilder ret = new StringBuilder();

    ret.append(clazz.getSimpleName()).append("[");

    for (int i = 0; i < fields.length; i++) {
      ret.append(fields[i]).append("=").append(values[i]);

      if (i != fields.length - 1) {
        ret.append(", ");
      }
    }

    return ret.append("]").toString();
  }
}
