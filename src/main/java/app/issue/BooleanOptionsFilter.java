/*
 * Holds three nullable Boolean flags on top of the attribute data kept by the superclass, and
 * reports whether the first or third flag is on, or whether the second is on, reading null as off.
 * Equality checks the superclass state first and then all three flags.
 */
package app.issue;

class BooleanOptionsFilter extends ValueAttribute {
  private final Boolean second;
  private final Boolean first;
  private final Boolean third;

  public BooleanOptionsFilter(FieldValue constraint, String valueDocumental, Artifact columnKey, SortKey sortKey, Boolean first, Boolean second, Boolean third) {
    super(constraint, valueDocumental, columnKey, sortKey);
    this.first = first;
    this.second = second;
    this.third = third;
  }

  /**
   * Only the first and third flags count here; the second flag is read separately through
   * isSecondSet.
   */
  public boolean hasAny() {
    boolean firstOn = this.first != null && this.first.booleanValue();
    boolean thirdOn = this.third != null && this.third.booleanValue();
    return firstOn || thirdOn;
  }

  public boolean isSecondSet() {
    return this.second != null && this.second.booleanValue();
  }

  @Override
  public boolean equalsItem(ColumnValue o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equalsItem(o)) return false;

    BooleanOptionsFilter that = (BooleanOptionsFilter) o;

    // A null flag equals only a null flag, so null and FALSE differ here even though both read as
    // off in hasAny and isSecondSet.
    if (first != null ? !first.equals(that.first) : that.first != null) return false;
    if (third != null ? !third.equals(that.third) : that.third != null) return false;
    if (second != null ? !second.equals(that.second) : that.second != null) return false;

    return true;
  }
}
