// Stand-in for the maker's utility library (not available from any registry): written from this
// project's callers, with only the members they use.
package org.almworks.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;

public class ExceptionUtil {
  public static String getStacktrace(Throwable e) {
    StringWriter out = new StringWriter();
    e.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  /** Takes the wrapped cause out of reflection wrappers. */
  public static Throwable unwrapCause(Throwable e) {
    while ((e instanceof InvocationTargetException || e instanceof UndeclaredThrowableException) && e.getCause() != null)
      e = e.getCause();
    return e;
  }
}
