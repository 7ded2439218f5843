/*
 * Controls a parent-key text field shown beside a selection whose chosen item decides whether the
 * field applies. Text edits and selection changes call refresh, which records an uncached key as
 * pending and schedules this object as a background job. fetchTooltip then takes the pending key,
 * finds or creates the item for it, caches its summary and type, and queues a refresh on the Swing
 * executor so the tooltip shows the summary. validate checks the key against that cache, so a key
 * counts as found only after its background lookup finished.
 */
package app.issue;

import java.awt.BorderLayout;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

class ParentTaskInput implements Refreshable, BackgroundJob {
  /**
   * Stores the controller on its text field so of() can find it later.
   */
  private static final ComponentProperty controllerKey = ComponentProperty.create("controller");

  public static final KeyList listenedKeys = KeyList.of(new TypedKey[] {IssueKeys.PARENT, IssueKeys.PROJECT, IssueKeys.KEY});

  private final Refreshable delegate;
  private final JTextField field;
  private final JComponent panel;
  private final SelectionModel taskSource;
  private final IssueGroup model;

  /**
   * Latest key waiting for a background lookup; a newer key replaces an older one not yet taken.
   */
  private final AtomicReference pendingKey = new AtomicReference<> (null);

  /**
   * Key to a pair of summary text and issue type, filled only by fetchTooltip and read by
   * updateTooltip and validate.
   */
  private final ConcurrentHashMap lookupCache = new ConcurrentHashMap<> ();

  private final Runnable refreshTask = new DelayedRunner(this);

  private static final Pattern keyPattern = Pattern.compile("(" + ProjectKeys.PATTERN + ")-\\d+");

  private ParentTaskInput(Refreshable delegate, JTextField field, JPanel panel, SelectionModel taskSource, IssueGroup model) {
    this.delegate = delegate;
    this.field = field;
    this.panel = panel;
    this.taskSource = taskSource;
    this.model = model;
  }

  public static ComponentPair create(Lifespan life, Refreshable delegate, CommentTextArea taskSource, IssueGroup model) {
    JTextField field = new JTextField();
    field.setColumns(7);
    JLabel ofLabel = new JLabel(" of ");
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(ofLabel, "West");
    panel.add(field, "Center");

    ParentTaskInput controller = new ParentTaskInput(delegate, field, panel, taskSource.getModel(), model);

    controllerKey.put(field, controller);
    ComponentUtils.listenText(life, field, controller);
    taskSource.getModel().addChangeListener(life, controller);

    IssueKeyText.installKeyTextTransfer(life, field, model.getCommonKey());

    return ComponentPair.of(field, panel);
  }


  @Override
  public void refresh() {
    boolean applicable = isApplicable();
    panel.setVisible(applicable);
    if (applicable) {
      String keyTextField = getKeyText();
      if (keyTextField != null) {
        if (!lookupCache.containsKey(keyTextField)) {
          pendingKey.set(keyTextField);
          BackgroundExecutor.schedule(this);
        }
      }
      updateTooltip();
    }
  }

  public void fetchTooltip() {
    IssueSource context = model.getCommonContainer();
    if (context == null)
      return;
    String key = null;
    // Atomically takes the pending key: the loop swaps the value it last read for null, retrying
    // if refresh set a newer key meanwhile; an empty slot ends it on the first try.
    while (!pendingKey.compareAndSet(key, null)) {
      key = (String) pendingKey.get();
    }
    if (key == null)
      return;
    if (lookupCache.containsKey(key))
      return;
    IssueFieldContext connectionContext = model.getContext();
    IssueFields fields = connectionContext.fieldBindings;
    Artifact fieldKey = fields.findOrCreateKey(context.getItem(), key, (Factory) connectionContext.get(Factory.ROLE));
    // A null result leaves the key uncached, so validate reports it as not found.
    if (fieldKey == null)
      return;
    ArtifactValue key1 = fieldKey.getHistory().getCurrent();
    TextValue summary = fields.summaryField.getStoredValue(fieldKey);
    // A missing summary is cached as empty text, which still marks the key as looked up.
    ComponentPair pair = ComponentPair.of(summary != null ? summary.getText() : "", IssueKeys.TYPE.getFrom(key1));
    lookupCache.put(key, pair);
    // The refresh that reads the new cache entry runs on the Swing executor.
    BackgroundExecutor.SWING.execute(refreshTask);
  }

  final void updateTooltip() {
    // The delegate is refreshed before the tooltip is set, on every call.
    delegate.refresh();
    String key = getKeyText();
    ComponentPair pair = (key != null) ? (ComponentPair) lookupCache.get(key) : null;
    String toolTip = (pair != null) ? (String) pair.getFirst() : null;
    field.setToolTipText(toolTip);
  }

  public String getKeyText() {
    if (!isApplicable())
      return null;
    String key = field.getText().trim();
    // Trimmed and upper-cased, so " abc-12 " becomes "ABC-12"; blank text or an inapplicable
    // selection gives null.
    return (key.length() > 0) ? Util.upper(key) : null;
  }

  /**
   * Applicable when the selected item is accepted by FACTORY, or, for an editable model, by
   * DEFAULT_FACTORY.
   */
  private boolean isApplicable() {
    FieldValue2 currentGroup = (FieldValue2) taskSource.getSelectedItem();
    if (SelectableItem.FACTORY.accepts(currentGroup))
      return true;
    if (this.model.isEditable() && SelectableItem.DEFAULT_FACTORY.accepts(currentGroup))
      return true;
    return false;
  }

  public static ParentTaskInput of(JTextField textArea) {
    return (ParentTaskInput) controllerKey.get(textArea);
  }

  /**
   * Returns an error message, or null when valid. Only a sub-task type takes a parent (the type
   * editor saves none for another). Keeping the model's current parent key passes without further
   * checks. Otherwise the key must parse, belong to the common project, be loaded in the cache, and
   * not be a sub-task or the issue itself.
   */
  public String validate() {
    if (!SelectableItem.FACTORY.accepts((FieldValue2) taskSource.getSelectedItem()))
      return null;
    String key = getKeyText();
    if (key == null)
      return "Please specify a parent task";
    if (key.equals(this.model.getCommonKey()))
      return null;
    String projectKey = extractKey(key);
    if (projectKey == null)
      return "Please specify a parent task";
    FieldValue2 commonGroup = this.model.getCommonGroup();
    if (commonGroup == null)
      return "Issues are from different projects, cannot convert to sub-tasks";
    // The project comparison ignores case, though extractKey already upper-cases its result.
    if (!projectKey.equalsIgnoreCase(commonGroup.getId()))
      return "Parent task must belong to the same project";
    ComponentPair loadedIssue = (ComponentPair) this.lookupCache.get(key);
    // Keys whose background lookup has not finished also land here.
    if (loadedIssue == null)
      return "Issue " + key + " is not found";
    FieldValue2 issueType = (FieldValue2) loadedIssue.getSecond();
    if (issueType == null)
      return "The type of " + key + " is not known";
    if (SelectableItem.FACTORY.accepts(issueType))
      return "Sub-task " + key + " cannot be a parent task";
    if (this.model.matchesName(key))
      return key + " cannot be a sub-task of itself";
    return null;
  }

  private String extractKey(String key) {
    // The whole key must match, a project part then a hyphen and digits; group 1 is the project
    // part, returned upper-cased, or null when empty.
    Matcher matcher = keyPattern.matcher(key);
    if (!matcher.matches())
      return null;
    String projectKey = matcher.group(1);
    return (projectKey.length() == 0) ? null : Util.upper(projectKey);
  }
}
