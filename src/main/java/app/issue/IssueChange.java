package app.issue;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * What an upload of one issue changes: the fields it changes and the fields it leaves untouched,
 * with the date and number fields marked, and the flags set on fields.
 */
public class IssueChange {
  private final Artifact artifact;
  private final Set changed = Collections15.hashSet();
  private final Set untouched = Collections15.hashSet();
  private final Set dateFields = Collections15.hashSet();
  private final Set numberFields = Collections15.hashSet();
  private final Map flags = Collections15.hashMap();

  public IssueChange(Artifact artifact) {
    this.artifact = artifact;
  }

  public Artifact getArtifact() {
    return artifact;
  }

  public synchronized void markChanged(Artifact[] fields) {
    changed.addAll(Arrays.asList(fields));
    untouched.removeAll(Arrays.asList(fields));
  }

  /**
   * A field already marked changed stays changed.
   */
  public synchronized void markUntouched(Artifact[] fields) {
    for (Artifact field : fields) {
      if (!changed.contains(field))
        untouched.add(field);
    }
  }

  public synchronized void markDateField(Artifact field) {
    dateFields.add(field);
  }

  public synchronized void markNumberField(Artifact field) {
    numberFields.add(field);
  }

  public synchronized void setFlag(boolean flag, Artifact field) {
    flags.put(field, Boolean.valueOf(flag));
  }
}
