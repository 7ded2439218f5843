package app.issue;

import java.util.Iterator;

/**
 * Told of each commit of the local store item by item: onChanged for each item written, onRemoved
 * for each item removed, then onChange with the commit's write counter.
 */
public abstract class AbstractStoreListener implements CommitCallback {
  public void committed(IssueSession session) {
    for (Iterator it = session.getItems().iterator(); it.hasNext();) {
      FieldValue item = (FieldValue) it.next();
      ArtifactValue newValue = item.getArtifactValue();
      ArtifactValue oldValue = newValue.getPrevious();
      if (newValue.isDeleted())
        onRemoved(item, oldValue, newValue);
      else
        onChanged(item, oldValue, newValue);
    }
    onChange(new ChangeInfo(session.getResult()));
  }

  public abstract boolean onChanged(FieldValue item, ArtifactValue oldValue, ArtifactValue newValue);

  public abstract boolean onRemoved(FieldValue item, ArtifactValue oldValue, ArtifactValue newValue);

  public abstract boolean onChange(ChangeInfo change);
}
