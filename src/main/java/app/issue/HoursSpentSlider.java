/*
 * Keeps a slider and a text field in step over one duration in seconds. The slider's value is an
 * index into timeValues, a fixed ascending scale, while the text field's document holds duration
 * text that DurationFormat parses. bind must be called first: it installs the model, labels,
 * document and listeners, each of which receives this instance, and then sets the initial text.
 */
package app.issue;

import java.awt.Color;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.text.PlainDocument;

import org.almworks.util.Collections15;

public class HoursSpentSlider {
  /**
   * Ascending seconds; findIndex's binary search depends on this order.
   */
  final static int[] timeValues = buildTimeValues();
  final static int maxIndex = timeValues.length - 1;
  static final String hoursKey = "hoursSpent";
  private static final String defaultValue = "1";

  final JSlider slider;
  final JTextField textField;
  final HoursCallback callback;
  /**
   * The value ranges from 0 to maxIndex and is always an index into timeValues, never a number of
   * seconds.
   */
  final DefaultBoundedRangeModel sliderModel = new DefaultBoundedRangeModel(0, 0, 0, maxIndex);
  final PlainDocument document = new PlainDocument();
  boolean updatingSlider;
  boolean updatingText;
  final ValueProperty hoursProperty = ValueProperty.create();

  public HoursSpentSlider(JSlider slider, JTextField textField, HoursCallback callback) {
    this.slider = slider;
    this.textField = textField;
    this.callback = callback;
  }

  public ValueProperty getHoursProperty() {
    return hoursProperty;
  }

  public void bind(LinkSource values) {
    slider.setModel(sliderModel);
    slider.setLabelTable(buildLabels());
    textField.setDocument(document);
    Color w = textField.getBackground();
    Color r = ColorUtil.blend(w, Color.RED, 0.25F);
    sliderModel.addChangeListener(new SpinnerChangeListener(this));
    document.addDocumentListener(new HoursDocumentListener(this, r, w, values));
    slider.addMouseListener(new SpinnerMouseListener(this));
    textField.addFocusListener(new SelectAllOnFocus(this));
    // The text is set only after the document listener is added, so the listener sees the initial
    // value read under hoursKey, or "1" when nothing is stored.
    setDocumentText(values.getString(hoursKey, defaultValue));
  }

  /**
   * Text that DurationFormat cannot parse is replaced by defaultValue, so the document never starts
   * with unparseable text.
   */
  private void setDocumentText(String text) {
    try {
      DurationFormat.parse(text, false);
    } catch (DurationParseException e) {
      text = defaultValue;
    }
    DocumentUtil.setText(document, text);
  }

  public void setHours(int hours) {
    // The text is set before hoursProperty, so both hold the same duration once the call returns.
    setDocumentText(DurationFormat.format(hours, false));
    hoursProperty.set(hours);
  }

  private static int[] buildTimeValues() {
    List<Integer> seconds = Collections15.arrayList();
    // fixed steps below an hour, each 30 minutes up to 8 hours, each hour up to 16 hours, each 2 hours up to 48 hours
    seconds.add(1 * 60);
    seconds.add(10 * 60);
    seconds.add(15 * 60);
    seconds.add(20 * 60);
    seconds.add(30 * 60);
    seconds.add(40 * 60);
    seconds.add(45 * 60);
    seconds.add(50 * 60);
    addRange(seconds, 60 * 60, 8 * 60 * 60, 30 * 60);
    addRange(seconds, 8 * 60 * 60, 16 * 60 * 60, 60 * 60);
    addRange(seconds, 16 * 60 * 60, 48 * 60 * 60, 120 * 60);
    // addRange stops before its last value, so 48 hours is added here as the final entry. The
    // scale holds 8 fixed steps plus 14, 8 and 16 range steps plus this one, 47 entries, making
    // maxIndex 46.
    seconds.add(48 * 60 * 60);
    int[] result = new int[seconds.size()];
    for (int i = 0; i < seconds.size(); i++)
      result[i] = seconds.get(i);
    return result;
  }

  /**
   * first is included and last is excluded.
   */
  private static void addRange(List<Integer> list, int first, int last, int step) {
    for (int i = first; i < last; i+= step)
      list.add(i);
  }

  /**
   * Labels sit at the scale indexes of the listed durations, all of which occur in timeValues. The
   * last index, 48 hours, shows the infinity sign instead of a duration.
   */
  private static Dictionary buildLabels() {
    Hashtable t = new Hashtable();
    addLabel(t, 1 * 60);
    addLabel(t, 60 * 60);
    addLabel(t, 8 * 60 * 60);
    addLabel(t, 16 * 60 * 60);
    addLabel(t, 24 * 60 * 60);
    addLabel(t, 32 * 60 * 60);
    addLabel(t, 40 * 60 * 60);
    JLabel inf = new JLabel("\u221E");
    t.put(maxIndex, inf);
    return t;
  }

  private static void addLabel(Hashtable t, int seconds) {
    for (int i = 0; i < timeValues.length; i++) {
      if (timeValues[i] == seconds) {
        JLabel label = new JLabel(DurationFormat.format(seconds, false));
        t.put(i, label);
      }
    }
  }

  static int findIndex(int seconds) {
    // index of the exact value, or of the next greater one (the last index if none is greater)
    int index = Arrays.binarySearch(timeValues, seconds);
    if (index >= 0)
      return index;
    // A miss returns minus the insertion point minus one. Example: 720 seconds falls between 600
    // and 900, the insertion point is 2, binarySearch gives -3, and this yields index 2, which is
    // 900 seconds. Anything above 48 hours has insertion point 47 and is clamped to 46.
    index = - index - 1;
    if (index >= timeValues.length)
      index = maxIndex;
    return index;
  }

  /**
   * True exactly when the document's current text parses as a duration.
   */
  public boolean isValid() {
    try {
      DurationFormat.parse(DocumentUtil.getText(document), false);
    } catch (DurationParseException e) {
      return false;
    }
    return true;
  }
}
