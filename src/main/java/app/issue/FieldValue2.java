package app.issue;

import java.awt.Font;
import java.util.Comparator;

import javax.swing.Icon;

import org.almworks.util.Util;

/**
 * A resolved value as shown to the user: the item it stands for, its name, id, sort key and icon.
 */
public interface FieldValue2 extends Comparable<FieldValue2>, IconHandle {
  /**
   * The special "no value" entry.
   */
  FieldValue2 NONE = new ColumnValue(null, "None", SortKey.of(-1L), "_none_", null);
  /**
   * The special "any value" entry.
   */
  FieldValue2 ANY = new ColumnValue(null, "Any", SortKey.of(-2L), "_any_", null);
  /**
   * The styles that values are shown in: plain in general, bold for a field's name next to its
   * value.
   */
  RenderStyle DEFAULT = RenderStyle.DEFAULT;
  RenderStyle DEFAULT_STYLE = RenderStyle.DEFAULT;
  RenderStyle LABEL_STYLE = new RenderStyle(Font.BOLD, null);
  RenderStyle VALUE_STYLE = RenderStyle.DEFAULT;
  /**
   * The loader of a column that has no values of its own.
   */
  ValueLoader DEFAULT_LOADER = ValueLoaders.NONE;
  /**
   * By sort key, then by name; nulls first.
   */
  Comparator<FieldValue2> ORDER = new Comparator<FieldValue2>() {
    public int compare(FieldValue2 a, FieldValue2 b) {
      if (a == b) return 0;
      if (a == null) return -1;
      if (b == null) return 1;
      return a.compareTo(b);
    }
  };
  /**
   * By name, ignoring case; nulls first.
   */
  Comparator<FieldValue2> NAME_ORDER = new Comparator<FieldValue2>() {
    public int compare(FieldValue2 a, FieldValue2 b) {
      if (a == b) return 0;
      if (a == null) return -1;
      if (b == null) return 1;
      return String.CASE_INSENSITIVE_ORDER.compare(Util.NN(a.getName()), Util.NN(b.getName()));
    }
  };
  /**
   * Gives the name of a value; null stays null.
   */
  FieldSetSource<FieldValue2, String> NAME = new FieldSetSource<FieldValue2, String>() {
    public String convert(FieldValue2 value) {
      return value == null ? null : value.getName();
    }
  };

  Artifact getArtifact();

  FieldValue getFieldValue();

  String getName();

  String getId();

  SortKey getSortKey();

  Icon getIcon();
}
