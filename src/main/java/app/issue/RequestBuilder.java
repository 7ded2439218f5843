/*
 * Builds the user query for a ViewModel. It combines four conditions with AND: the services'
 * constraint, an account equal to the project key, not inactive, and a state not equal to 1. It
 * then applies the combined condition to the issue factory's query. compute delegates to it, so
 * the Computable yields the query.
 */
package app.issue;

class RequestBuilder extends Computable {

  final ViewModel owner;

  RequestBuilder(ViewModel owner) {
    super();
    this.owner = owner;
  }

  public Notifier buildRequest() {
    SerializableCollection users = owner.filter.and(
      owner.owner.services.createConstraint(owner.filter), owner.filter.equalTo(IssueAttributes.ACCOUNT,
        owner.owner.getSettings().getProjectKey(), true));
    users = owner.filter.and(users,
      owner.filter.negate(owner.filter.createFieldTerm(IssueAttributes.INACTIVE, true)));
    users = owner.filter.and(users,
      owner.filter.negate(owner.filter.equalTo(IssueAttributes.STATE, Integer.valueOf(1), true)));
    return owner.owner.getIssueFactory().getQuery().filter(users);
  }

  public Object compute() {
    return buildRequest();
  }
}
