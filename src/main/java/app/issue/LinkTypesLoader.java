package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

/**
 * Reads the link types kept in the local store and announces them on EventHub.LINK_TYPES.
 */
class LinkTypesLoader {
  final LinkTypeRegistry registry;

  LinkTypesLoader(LinkTypeRegistry registry) {
    this.registry = registry;
  }

  /**
   * The link types as ArtifactLink items; a type that cannot be read is left out and logged.
   */
  public List load(Artifact typeKey, Object param) {
    WorkspaceService workspace = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    if (workspace == null)
      return null;
    RecordFactory records = new RecordFactory(registry);
    List links = Collections15.arrayList();
    for (Iterator ii = workspace.getFactory().getQuery().filter(registry.getExpression()).toList().iterator(); ii.hasNext();) {
      ArtifactValue type = (ArtifactValue) ii.next();
      try {
        links.add(records.createRecord(type.getFieldValue(), null));
      } catch (MissingLinkException e) {
        Log.warn("link type skipped: " + e.getMessage());
      }
    }
    EventHub.LINK_TYPES.publish(links);
    return links;
  }
}
