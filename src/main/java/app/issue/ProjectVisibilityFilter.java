package app.issue;

/**
 * Stand-in for the host program's constraint to the projects a connection shows, which its filter
 * pipeline joins with a query (see FilterOps); here it lets every item through. The resolver
 * limits the server query to the connection's projects itself.
 */
class ProjectVisibilityFilter extends Constraint {
  ProjectVisibilityFilter(JiraConnection connection) {
    super(Expression.EMPTY);
  }
}
