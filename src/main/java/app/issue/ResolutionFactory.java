package app.issue;

class ResolutionFactory
  implements ResolutionConverter
{
  final CommentsMergeEditor owner;

  ResolutionFactory(CommentsMergeEditor owner) {
    this.owner = owner;
  }

  /**
   * Expects the triple as (MergeResolution, String, ColumnValue); other types fail the casts.
   */
  @Override
  public MergeResolution convert(ValueTriple pair) {
    return ((MergeResolution) pair.getFirst()).replaceWith((String) pair.getSecond(), (ColumnValue) pair.getThird(),
      owner.currentEditor(), owner.conflicts);
  }
}
