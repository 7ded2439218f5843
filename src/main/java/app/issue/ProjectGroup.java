/*
 * Collects FieldValues entries under a ServerDataType anchor and an optional project name. Entries
 * are added through newEntry or addEntry and exposed only as an unmodifiable view of the live
 * list, so callers see later additions but cannot change the list. freeze makes the group
 * read-only and freezes every entry; after that, addEntry trips an assertion when assertions are
 * enabled.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

public class ProjectGroup {
  private final ServerDataType anchor;
  private final String projectName;
  private final List entries = Collections15.arrayList();
  private final List entriesView = Collections.unmodifiableList(entries);
  private boolean readOnly;

  public ProjectGroup(ServerDataType anchor) {
    this(anchor, (String) null);
  }

  public ProjectGroup(ServerDataType anchor, String projectName) {
    this.anchor = anchor;
    this.projectName = projectName;
  }

  public ProjectGroup(ServerDataType anchor, Collection setups) {
    this(anchor, (String) null);
    // Copies each setup in iteration order; a null element trips the assertion in addEntry or,
    // with assertions off, is skipped.
    for (Iterator ii = setups.iterator(); ii.hasNext();) {
      FieldValues setup = (FieldValues) ii.next();
      addEntry(setup);
    }
  }

  public String getProjectName() {
    return projectName;
  }

  public boolean hasProjectName() {
    return projectName != null;
  }

  public ServerDataType getAnchor() {
    return anchor;
  }

  public List getEntries() {
    return entriesView;
  }

  public FieldValues newEntry() {
    return addEntry(new FieldValues());
  }

  public FieldValues addEntry(FieldValues setup) {
    assert !readOnly;
    // A null setup is never added; with assertions off it is just returned.
    if (setup == null) {
      assert false : this;
      return setup;
    }
    entries.add(setup);
    return setup;
  }

  public void freeze() {
    // Repeated calls return at once, so each entry is frozen only once.
    if (readOnly)
      return;
    readOnly = true;
    for (Iterator ii = entries.iterator(); ii.hasNext();) {
      FieldValues setup = (FieldValues) ii.next();
      setup.freeze();
    }
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The output looks like ANCHOR(RO)(Project:name)[(entry)(entry)], with the (RO) and project
    // parts present only when they apply.
    buffer.append(anchor.name());
    if (readOnly)
      buffer.append("(RO)");
    if (projectName != null)
      buffer.append("(Project:").append(projectName).append(")");
    buffer.append('[');
    for (Iterator ii = entries.iterator(); ii.hasNext();) {
      FieldValues s = (FieldValues) ii.next();
      buffer.append('(').append(s).append(')');
    }
    buffer.append(']');
    return buffer.toString();
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }
}
