/*
 * Checks RemainingTimeEditor, which reads the remaining estimate from three grouped radio buttons
 * and a text field. The automatic choice gives BaseVersionedItem.INVALID_ID, the unchanged choice
 * gives null, and the custom choice depends on parsing the text.
 */
package app.issue;

import static org.junit.Assert.*;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 13 and 21: the remaining-estimate choice of the work-log form.
 */
public class RemainingEstimateTest {
  private final JTextField value = new JTextField();
  private final JRadioButton auto = new JRadioButton();
  private final JRadioButton none = new JRadioButton();
  private final JRadioButton custom = new JRadioButton();
  private RemainingTimeEditor editor;

  @Before
  public void setUp() {
    // One group keeps the buttons exclusive, so selecting one deselects the one before it.
    ButtonGroup group = new ButtonGroup();
    group.add(auto);
    group.add(none);
    group.add(custom);
    editor = new RemainingTimeEditor(value, group, auto, none, custom, null);
  }

  @Test
  public void automaticAndUnchangedEstimatesHaveTheirMarkers() {
    auto.setSelected(true);
    assertEquals(BaseVersionedItem.INVALID_ID, editor.getRemainingTime());
    none.setSelected(true);
    assertNull(editor.getRemainingTime());
  }

  @Test
  public void unreadableCustomEstimateIsInvalid() {
    custom.setSelected(true);
    value.setText("soon");
    assertFalse(editor.isValid());
    // An unreadable custom value gives null, the same as the unchanged choice, so only isValid
    // tells the two apart.
    assertNull(editor.getRemainingTime());
    auto.setSelected(true);
    // Validity follows the selected choice, not the leftover text.
    assertTrue(editor.isValid());
  }
}
