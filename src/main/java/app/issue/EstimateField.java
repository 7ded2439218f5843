/*
 * Edits an estimate in a text field for one or more create requests. createEditor fills the field
 * from each request's remaining-estimate value and hooks an input validator to its document.
 * validate and apply both parse the text with DurationFormat. apply writes the parsed seconds into
 * a new SessionContext through the remaining-estimate accessor and saves it against the context's
 * handle. collectFields reports only the estimate option key.
 */
package app.issue;

import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

public class EstimateField implements FieldEditor<JTextField> {
  private final FilterOperator originalEstimateAccessor;
  private final FilterOperator remainingEstimateAccessor;
  private final FilterOperator timeSpentAccessor;
  private final IssueField estimateKey;
  private final IssueField estimateOptionKey;
  private final IssueField remainingKey;

  public EstimateField(FilterOperator originalEstimateAccessor, FilterOperator remainingEstimateAccessor,
    FilterOperator timeSpentAccessor, IssueField estimateKey, IssueField estimateOptionKey, IssueField remainingKey)
  {
    this.originalEstimateAccessor = originalEstimateAccessor;
    this.remainingEstimateAccessor = remainingEstimateAccessor;
    this.timeSpentAccessor = timeSpentAccessor;
    this.estimateKey = estimateKey;
    this.estimateOptionKey = estimateOptionKey;
    this.remainingKey = remainingKey;
  }

  public double getDefaultValue() {
    return 0;
  }

  @Override
  public void collectFields(List list) {
    list.add(estimateOptionKey);
  }

  @Override
  public void apply(Context context, JTextField field) {
    // A disabled field is skipped, and blank text after trimming leads to no save at all.
    if (field.isEnabled()) {
      String value = field.getText().trim();
      if (value.length() > 0) {
        int seconds;
        try {
          seconds = DurationFormat.parse(value, true);
        } catch (DurationParseException e) {
          // Unlike validate, which returns a message, a parse failure here aborts apply with
          // InvalidInputException.
          throw new InvalidInputException("Cannot understand value entered in Estimate field.");
        }
        // The new SessionContext holds just this one value, and save then applies it to the
        // handle.
        SessionContext sc = new SessionContext();
        remainingEstimateAccessor.setValue(sc, seconds);
        remainingEstimateAccessor.save(context.getHandle(), sc);
      }
    }
  }

  @Override
  public String validate(JTextField uiComponent, LinkKey key) {
    String value = uiComponent.getText().trim();
    if (value.length() > 0) {
      try {
        DurationFormat.parse(value, true);
      } catch (DurationParseException e) {
        return "cannot understand estimate";
      }
    }
    return null;
  }

  public FieldLabel getLabel(LinkKey key) {
    return FieldLabel.of("&Estimate:");
  }

  public boolean isEditable() {
    return true;
  }

  public ComponentPair createEditor(Lifespan life, Refreshable refreshable, LinkKey key,
    List<CreateRequest> requests, SessionContext fallbackValues)
  {
    JTextField editor = new JTextField();
    boolean same = true;
    // Integer.MIN_VALUE marks that no request has been read yet. A request without a value counts
    // as -1, so two such requests agree. For example, 3600 and 3600 keep same true, while 3600 and
    // null set it false.
    int value = Integer.MIN_VALUE;
    for (CreateRequest request : requests) {
      SessionContext rc = request.getSessionContext();
      Integer override = (Integer) remainingEstimateAccessor.getValue(rc);
      int secs = override == null ? -1 : override.intValue();
      if (value == Integer.MIN_VALUE)
        value = secs;
      else if (value != secs)
        same = false;
    }
    // Text is shown only when every request had the same value; mixed values leave the field
    // empty, and the flag is returned with the editor.
    if (same)
      editor.setText(DurationFormat.format(value, false));
    Color normal = editor.getBackground();
    // The error color blends the normal background with red at a factor of 1/4, for the validator
    // to use on bad input.
    Color error = ColorUtil.blend(normal, Color.RED, 1.0f / 4);
    DocumentUtil.addListener(life, editor.getDocument(), new InputValidator(this, editor, error, normal, refreshable));
    return ComponentPair.of(editor, same);
  }

  @Override
  public JComponent getComponent(JTextField uiComponent) {
    return uiComponent;
  }

  @Override
  public boolean hasChanges(JTextField uiComponent) {
    // Reports no changes, whatever the field holds.
    return false;
  }

  @Override
  public void setEnabled(JTextField component, boolean enabled) {
    component.setEnabled(enabled);
  }
}
