package app.issue;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;

/**
 * A one-time change of the local store under an id: the items' values of the binding are removed,
 * then the id is marked done in the settings, so later starts skip it.
 */
class StateMigration implements Runnable {
  private final String id;
  private final WorkspaceService workspace;
  private final Storage settings;
  private final FieldBinding binding;

  StateMigration(String id, WorkspaceService workspace, Storage settings, FieldBinding binding) {
    this.id = id;
    this.workspace = workspace;
    this.settings = settings;
    this.binding = binding;
  }

  public void run() {
    if (settings.read(id) != null)
      return;
    Factory store = workspace.getFactory();
    Artifact attribute = binding.getKey2();
    List items = store.getQuery().filter(store.getCommandFactory().createFieldTerm(attribute, false)).toList();
    IssueSession session = store.openSession();
    for (Iterator ii = items.iterator(); ii.hasNext();)
      session.getSink((Artifact) ii.next()).remove(attribute);
    session.commit();
    WriteTransaction done = settings.open(id);
    try {
      done.getOutput().writeBoolean(true);
    } catch (IOException e) {
      Log.warn("cannot mark " + id + " done", e);
      return;
    }
    done.commit();
  }
}
