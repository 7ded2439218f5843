/*
 * Abstract editor that builds a link panel with a subclass-supplied component in the WEST slot and
 * a key text field in CENTER. createEditor accepts a request list only when every request shares
 * one field context and one getProjectKey artifact, and it tags the panel with whether it serves
 * several requests. validate and apply both read the direction from the subclass and the text from
 * CENTER, then split the text into issue keys and leftover text. apply passes the keys to the
 * LinkManager only when the shared check passes. setEnabled toggles both parts and, on
 * multi-request panels, stores the state that isEnabledByDefault reads back later.
 */
package jira;

import app.issue.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public abstract class AddLinkEditor implements FieldEditor<JPanel> {
  protected static final ComponentKey MANY_ARTIFACTS_KEY = ComponentKey.create("MANY_ARTIFACTS");
  protected static final String ENABLED = "enabled";
  protected static final String CENTER = BorderLayout.CENTER;
  protected static final String WEST = BorderLayout.WEST;

  private final LinkManager context;
  private final LinkSource settings;

  protected AddLinkEditor(LinkManager context, LinkSource settings) {
    this.context = context;
    this.settings = settings;
  }

  @Override
  public void collectFields(List requests) {

  }

  protected final LinkSource getSettings() {
    return settings;
  }

  /**
   * Returns null when any request lacks a field context or a connection, or when requests disagree
   * on the context (Util.equals) or on the project artifact (FieldUtils.equalsField). For example,
   * two requests with the same context and project give one panel marked as serving many
   * artifacts.
   */
  public ComponentPair createEditor(Lifespan life, Refreshable display, LinkKey typeKey, List requests, SessionContext ec) {
    IssueFieldContext handle = null;
    Artifact aqContext = null;
    for (Object o : requests) {
      CreateRequest req = (CreateRequest) o;
      IssueFieldContext aq = IssueFieldContext.fromCreateRequest(req);
      Connection ctx = req.getConnection();
      if (aq == null || ctx == null)
        return null;
      Artifact field = ctx.getProjectKey();
      if (handle == null)
        handle = aq;
      else if (!Util.equals(handle, aq))
        return null;

      if (aqContext == null)
        aqContext = field;
      else if (!FieldUtils.equalsField(aqContext, field))
        return null;
    }

    // Catches an empty request list and a null getProjectKey artifact; the loop alone does not
    // rule out either.
    if (handle == null || aqContext == null)
      return null;

    JPanel panel = new JPanel(new BorderLayout(5, 5));
    JComponent oppositeComponent = createComponent(life, handle, aqContext, display);
    panel.add(oppositeComponent, WEST);
    JTextField textField = createTextField(life, display);
    panel.add(textField, CENTER);

    // setEnabled reads this flag back to decide whether to persist the enabled state.
    boolean manyArtifacts = requests.size() > 1;
    MANY_ARTIFACTS_KEY.put(panel, manyArtifacts);
    // The initial enabled state is the stored ENABLED flag, or false if it was never stored.
    return ComponentPair.of(panel, isEnabledByDefault());
  }

  protected boolean isEnabledByDefault() {
    return settings.getFlag(ENABLED, false);
  }

  private JTextField createTextField(Lifespan life, Refreshable display) {
    JTextField textField = new JTextField(20);
    IssueKeyText.installPlainTextTransfer(life, textField, "");
    // The listener's handle is added to life, so refreshes on text change last as long as the
    // editor's lifespan.
    life.add(ComponentUtils.listenText(textField, display));
    return textField;
  }

  protected abstract JComponent createComponent(Lifespan life, IssueFieldContext handle, Artifact field, Refreshable display);

  /**
   * The CENTER field goes through setCenterEnabled and the WEST component through setWestEnabled,
   * so subclasses can override either hook; a missing slot is skipped.
   */
  @Override
  public void setEnabled(JPanel panel, boolean enabled) {
    JComponent oppositeComponent = getMainComponent(panel);
    if (oppositeComponent != null) {
      setCenterEnabled(oppositeComponent, enabled);
    }
    JComponent mainComponent = getOppositeComponent(panel);
    if (mainComponent != null) {
      setWestEnabled(mainComponent, enabled);
    }
    // Only panels built for more than one request store the state, so toggling a single-request
    // panel leaves isEnabledByDefault unchanged.
    Boolean manyArtifacts = (Boolean) MANY_ARTIFACTS_KEY.get(panel);
    if (manyArtifacts != null && manyArtifacts) {
      settings.setFlag(ENABLED, enabled);
    }
  }

  protected JComponent getOppositeComponent(JPanel panel) {
    return (JComponent) ((BorderLayout) panel.getLayout()).getLayoutComponent(panel, WEST);
  }

  protected JComponent getMainComponent(JPanel panel) {
    return (JComponent) ((BorderLayout) panel.getLayout()).getLayoutComponent(panel, CENTER);
  }

  protected void setWestEnabled(Component component, boolean enabled) {
    component.setEnabled(enabled);
  }

  protected void setCenterEnabled(Component component, boolean enabled) {
    component.setEnabled(enabled);
  }

  public FieldLabel getLabel(LinkKey typeKey) {
    return FieldLabel.of("Add Link:");
  }

  /**
   * Empty text is an error unless isEmptyAllowed. Otherwise the text is split into recognized keys
   * and leftover text, and both go to the three-argument check.
   */
  @Override
  public String validate(JPanel panel, LinkKey typeKey) {
    LinkDirection dir = getLinkDirection(panel);
    String text = getInputText(panel);
    if (text.length() == 0)
      return !isEmptyAllowed() ? "Please enter opposite issue key(s) for the link" : null;
    String plain = IssueKeyText.stripKeys(text);
    List keys = IssueKeyText.findKeys(text);
    return validate(dir, keys, plain);
  }

  protected abstract boolean isEmptyAllowed();

  /**
   * Checks run in a fixed order: missing direction first, then non-null leftover text, then an
   * empty key list; null means valid. For example, a direction, null leftover text and one key
   * give null.
   */
  protected String validate(LinkDirection direction, List keys, String deleteString) {
    if (direction == null)
      return "Please select link type";
    if (deleteString != null)
      return "Invalid issue keys: " + deleteString;
    return keys == null || keys.size() == 0 ? "Please enter opposite issue key(s) for the link" : null;
  }

  protected String getInputText(JPanel panel) {
    JComponent component = getMainComponent(panel);
    // Returns "" when CENTER is not a text component, which validate treats as empty input.
    if (component instanceof JTextComponent)
      return ((JTextComponent) component).getText();
    else
      return "";
  }

  protected abstract LinkDirection getLinkDirection(JPanel panel);

  @Override
  public void apply(Context context, JPanel panel) {
    LinkDirection direction = getLinkDirection(panel);
    String text = getInputText(panel);
    applyLinks(context, direction, text);
  }

  /**
   * Runs the same check without the empty-text exception, so empty input adds no links even when
   * isEmptyAllowed is true.
   */
  protected void applyLinks(Context context, LinkDirection direction, String text) {
    String deleteString = IssueKeyText.stripKeys(text);
    List keys = IssueKeyText.findKeys(text);
    // Invalid input is dropped without a message; validate reports it.
    if (validate(direction, keys, deleteString) == null) {
      // this.context is the LinkManager field; the parameter named context only supplies the
      // target handle.
      ObservableHandle item = context.getHandle();
      this.context.addLinkedItems(item, direction, keys);
    }
  }

  public boolean isBlank(JPanel panel) {
    return false;
  }

  public boolean isSingle() {
    return true;
  }

  public double getPriority() {
    return 0;
  }

  /**
   * With the base isBlank this is always false, and a component that is not a JPanel fails the
   * cast.
   */
  public boolean accepts(JComponent component) {
    return isBlank((JPanel) component);
  }
}
