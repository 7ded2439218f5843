/*
 * Adds a String label that takes part in toString, equals and hashCode. With label "x" and
 * elements a and b, toString gives "[x] [a, b]". Two lists are equal only when they have the same
 * class, equal elements and equal labels, with two null labels counting as equal.
 */
package app.issue;

import java.util.ArrayList;

/** ArrayList with a tag in toString */
public class TaggedList extends ArrayList {
  private String label;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return "[" + label + "] " + super.toString();
  }

  @Override
  public boolean equals(Object o) { //NOPMD
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    TaggedList that = (TaggedList) o;

    if (label != null ? !label.equals(that.label) : that.label != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (label != null ? label.hashCode() : 0);
    return result;
  }
}
