/*
 * A visitor over filter kinds: each visit overload takes one filter type and a parameter of type
 * P, and returns R.
 */
package app.issue;

public interface Visitor<R, P> {
  public R visit(ReloadContext filter, P record);

  public R visit(FieldKeyHolder filter, P record);

  public R visit(ChangeSet filter, P record);

  public R visit(ItemCollectionResult filter, P record);

  public R visit(TextFieldsFilter filter, P record);

  public R visit(FilterRef filter, P record);

  public R visit(SingleTypeFilter filter, P record);

  public R visit(ParallelStringArray filter, P record);
}
