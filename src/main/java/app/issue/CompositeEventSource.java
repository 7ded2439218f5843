/*
 * Holds a fixed, read-only list of event sources, built from an array and handed out unchanged by
 * getSources.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The events of several sources taken as one source.
 */
public class CompositeEventSource implements EventSource {
  private final List sources;

  private CompositeEventSource(EventSource[] sources) {
    // The array is cloned first, so later writes to the caller's array leave this list as it was.
    this.sources = Collections.unmodifiableList(Arrays.asList(sources.clone()));
  }

  public static CompositeEventSource of(EventSource[] sources) {
    return new CompositeEventSource(sources);
  }

  public List getSources() {
    return sources;
  }
}
