/*
 * Converts each LinkDirection into a TreeLayout: a QueryFilter named after the direction, with
 * AuthorFieldValues for that direction, a key made of a fixed prefix plus the name, and the
 * direction's issue type.
 */
package app.issue;

class TreeLayoutFactory extends FieldSetSource<LinkDirection, TreeLayout> {
  final IssueFieldSet context;
  final LinkManager treeProvider;

  TreeLayoutFactory(LinkManager treeProvider, IssueFieldSet treeData) {
    this.treeProvider = treeProvider;
    this.context = treeData;
  }

  @Override
  public TreeLayout convert(LinkDirection linkDirection) {
    String directionName = linkDirection.getName();
    FieldValue linkArtifact = linkDirection.getIssueType();
    return new QueryFilter(this, directionName,
      new AuthorFieldValues(this.context, linkDirection),
      "JiraTreeLayout." + directionName, linkArtifact);
  }
}
