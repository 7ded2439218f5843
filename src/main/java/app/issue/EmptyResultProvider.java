/*
 * Cascade over a master artifact, with -1 and nulls for its other arguments, that always resolves
 * to null.
 */
package app.issue;

class EmptyResultProvider extends Cascade {
  public EmptyResultProvider(Artifact master) {
    super(-1, null, master, null, null);
  }


  @Override
  public Artifact resolve(IssueProvider issueProvider, final IssueValueProvider iconFactory) {
    return null;
  }

}
