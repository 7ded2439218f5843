package app.issue;

/**
 * One overload per filter type. Adding a filter type means adding an overload here and in every
 * implementation.
 */
public interface Visitor {
  public Object visit(ReloadContext filter, Object record);

  public Object visit(FieldKeyHolder filter, Object record);

  public Object visit(ChangeSet filter, Object record);

  public Object visit(ItemCollectionResult filter, Object record);

  public Object visit(TextFieldsFilter filter, Object record);

  public Object visit(FilterRef filter, Object record);

  public Object visit(SingleTypeFilter filter, Object record);

  public Object visit(ParallelStringArray filter, Object record);
}
