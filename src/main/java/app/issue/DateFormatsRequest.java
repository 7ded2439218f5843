/*
 * Background task carrying the field names whose date formats are wanted, plus an optional map of
 * each name's project/type scope; both are stored as unmodifiable copies at construction.
 * DateFormatLoader reads them through getValues and releaseContext and stores its results through
 * putFormat.
 */
package app.issue;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

public class DateFormatsRequest extends BackgroundTask2 {
  private final List values;
  private Map formats;
  private final Map options;

  public DateFormatsRequest(ContextProviderSet contextProviders, Collection values, Map options, ContentSource contentSource) {
    super(SoapMethod.GET_DATE_FORMATS, contextProviders, contentSource);
    this.options = options == null ? null : Collections15.unmodifiableMapCopy(options);
    this.values = values == null ? null : Collections15.unmodifiableListCopy(values);
  }

  public List getValues() {
    return values;
  }

  public Map releaseContext() {
    return options;
  }

  /**
   * putFormat and closeSafely synchronize on this request, so formats written by the loader are
   * visible to the reader. The map is created on the first put, so closeSafely returns null when
   * no format was found.
   */
  public synchronized void putFormat(String name, String format) {
    assert format != null;
    if (formats == null)
      formats = Collections15.linkedHashMap();
    formats.put(name, format);
  }

  public synchronized Map closeSafely() {
    return formats;
  }
}
