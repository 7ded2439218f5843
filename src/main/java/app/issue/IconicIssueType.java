/*
 * Base for items that carry a description, an icon URL and an integer order alongside their id and
 * name. The public constructor builds the three bindings through the FieldBuilder, and the private
 * one registers them with the superclass and keeps them in fields. getValue answers the icon
 * column by loading an icon from the stored URL and the order column from the stored order with
 * fallbacks, leaving other keys to the superclass. getIconFor resolves a revision's connection to
 * an IssueSource, blocking until the connection manager is ready.
 */
package app.issue;

import java.net.MalformedURLException;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.TypedKey;

public abstract class IconicIssueType extends AbstractNamedIdItem {
  public final FieldBinding description;

  public final FieldBinding iconUrl;
  public final FieldBinding constOrder;

  /**
   * True when assertions are off for this class; then the connection check below logs and returns
   * null instead of throwing.
   */
  static final boolean assertionsDisabled = !IconicIssueType.class.desiredAssertionStatus();
  /**
   * No add-ons beyond the description, icon and order that every such field has.
   */
  protected static final Map DEFAULT_ADD_ONS = Collections15.emptyMap();

  public IconicIssueType(FieldBuilder fieldBuilder, IssueField id, IssueField name, Map fieldsMap) {
    // The bindings are created here because a constructor cannot compute locals ahead of its
    // this(...) call, so the private constructor receives them ready-made.
    this(fieldBuilder, id, name, fieldsMap, fieldBuilder.addBinding("description", true), fieldBuilder.addBinding("iconUrl", true),
      fieldBuilder.addIntegerField("constOrder", true));
  }

  private IconicIssueType(FieldBuilder fieldBuilder, IssueField idField, IssueField nameField, Map fields, FieldBinding fieldDescriptionKey, FieldBinding fieldIconUrlKey, FieldBinding fieldConstOrderKey) {
    super(fieldBuilder, idField, nameField, constOrderColumn, withThreeEntries(fields, IconPreferenceKeys.ICON_ALIAS, fieldDescriptionKey, IconPreferenceKeys.ICON_URL_KEY, fieldIconUrlKey, IconPreferenceKeys.FIELD_KEY, fieldConstOrderKey));

    description = fieldDescriptionKey;
    iconUrl = fieldIconUrlKey;
    constOrder = fieldConstOrderKey;
  }

  @Override
  public Object getValue(TypedKey key, ArtifactValue revision) {
    if (key == ColumnKeys.iconColumn) {
      return getKeyValue(revision);
    }
    if (key == constOrderColumn) {
      // Order falls back from the stored order to the item's id and then to 0: no stored order and
      // id 7 gives 7, neither gives 0.
      Integer constOrderValue = (Integer) constOrder.get(revision);
      Integer id = (constOrderValue == null) ? getIdFor(revision) : constOrderValue;
      return (id == null) ? Integer.valueOf(0) : id;
    }
    return super.getValue(key, revision);
  }

  private Object getKeyValue(ArtifactValue revision) {
    String iconUrlString = (String) iconUrl.get(revision);
    // An empty or missing URL, no IconLoader service, or a malformed URL all yield no icon; only
    // interruption escapes, as an unchecked RuntimeInterruptedException.
    if (iconUrlString == null || iconUrlString.length() == 0)
      return null;
    IconLoader iconLoader = (IconLoader) ServiceLocator.get(IconLoader.ROLE);
    if (iconLoader == null)
      return null;
    try {
      return iconLoader.loadIcon(iconUrlString, BackgroundExecutor.forOwner(IconicIssueType.class), new LazyIssueKeyProvider(this, revision, iconUrlString));
    } catch (MalformedURLException e) {
      Log.warn("bad icon url " + iconUrlString);
      return null;
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  IssueSource getIconFor(ArtifactValue revision) {
    FieldValue ref = (FieldValue) revision.get(IssueAttributes.CONNECTION);
    if (ref == null)
      return null;
    WorkspaceService workspace = (WorkspaceService) ServiceLocator.get(WorkspaceService.ROLE);
    if (workspace == null)
      return null;
    try {
      // Blocks the calling thread until the manager reports ready; an interrupt becomes
      // RuntimeInterruptedException.
      workspace.getConnectionManager().awaitReady();
      Connection source = workspace.getConnectionManager().findConnection(ref, true);
      if (source == null)
        return null;
      if (!(source instanceof IssueSource)) {
        if (!assertionsDisabled)
          throw new AssertionError(source + " " +
            revision);
        Log.warn("revision " + revision + " points to a non-jira connection");
        return null;
      }
      return (IssueSource) source;
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }
}
