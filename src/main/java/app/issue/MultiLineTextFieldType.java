/*
 * Edits one text field with a wrapping text area inside a scroll pane. createEditor preloads the
 * stored text when there is a single request and stores it on the text area under originalTextKey;
 * hasChanges and apply compare the current text with that stored value, and apply writes changed
 * text through the FilterOperator into the context's session. Enabling goes through setEnabled,
 * which switches the pane and the area together.
 */
package app.issue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class MultiLineTextFieldType implements FieldEditor<JScrollPane> {
    /**
     * Holds on each text area the text it was created with, the base for change detection.
     */
    private static final ValueKey originalTextKey = ValueKey.create("ORIGINAL_TEXT");

    private final FilterOperator valueStore;
    private final IssueField field;

    public MultiLineTextFieldType(FilterOperator valueStore, IssueField field) {
        this.valueStore = valueStore;
        this.field = field;
    }

    public void collectFields(List fields) {
        fields.add(field);
    }

    public void apply(Context context, JScrollPane pane) {
        // A disabled editor writes nothing, whatever its text.
        if (!pane.isEnabled()) {
            return;
        }
        JTextArea textArea = getTextArea(pane);
        String originalText = (String) originalTextKey.get(textArea);
        String text = textArea.getText();
        // With several requests no original text is stored, so originalText is null and any text,
        // even an empty one, is written.
        if (!text.equals(originalText)) {
            // The new value is first set on a separate SessionContext and then applied to the
            // context's session.
            SessionContext edits = new SessionContext();
            valueStore.setValue(edits, TextValue.create(text));
            SessionContext store = context.getSession();
            valueStore.apply(store, edits);
        }
    }

    public String validate(JScrollPane o, LinkKey fieldKey) {
        return null;
    }

    public ComponentPair createEditor(Lifespan lifespan, Refreshable formRefresher, LinkKey field, List requests, SessionContext context) {
        JTextArea textArea = new JTextArea();
        textArea.setWrapStyleWord(true);
        textArea.setLineWrap(true);
        textArea.setRows(4);
        textArea.setColumns(10);
        textArea.setMinimumSize(new Dimension(0, 0));
        JScrollPane pane = new JScrollPane(textArea);
        // The second element of the returned pair tells whether the editor was preloaded from a
        // single request.
        boolean singleRow = requests.size() == 1;
        if (singleRow) {
            CreateRequest request = (CreateRequest) requests.get(0);
            TextValue preload = (TextValue) valueStore.fetch(request.getItem());
            // A missing value or missing text preloads an empty string, so an untouched editor
            // counts as unchanged.
            String text = preload == null ? "" : Util.NN(preload.getText());
            textArea.setText(text);
            originalTextKey.set(textArea, text);
            // Scrolls to offset 0 so a long preloaded text shows from its first line; an empty
            // text needs no scrolling.
            if (text.length() > 0) {
                try {
                    Rectangle rectangle = textArea.modelToView(0);
                    if (rectangle != null) {
                        textArea.scrollRectToVisible(rectangle);
                    }
                } catch (BadLocationException e) {
                    // ignore -- nothing is lost
                }
            }
        }
        return ComponentPair.of(pane, Boolean.valueOf(singleRow));
    }

    public FieldLabel getLabel(LinkKey field) {
        return FieldLabel.of(valueStore.getName() + ":");
    }

    public boolean isSupported() {
        return true;
    }

    public double getWeight() {
        return 0;
    }

    public JComponent getComponent(JScrollPane fieldsComponent) {
        return null;
    }

    public boolean hasChanges(JScrollPane fieldsComponent) {
        JTextArea textArea = getTextArea(fieldsComponent);
        String originalText = (String) originalTextKey.get(textArea);
        String text = textArea.getText();
        // Blank text never counts as a change here, while apply compares without trimming and
        // writes any text that differs from the original.
        return text.trim().length() > 0 && !text.equals(originalText);
    }

    private JTextArea getTextArea(JScrollPane fieldsComponent) {
        return (JTextArea) fieldsComponent.getViewport().getView();
    }

    public void setEnabled(JScrollPane component, boolean enabled) {
        // Acts only when the state differs, and switches both the pane and the text area inside
        // it.
        if (component.isEnabled() != enabled) {
            JTextArea textArea = getTextArea(component);
            component.setEnabled(enabled);
            textArea.setEnabled(enabled);
        }
    }
}
