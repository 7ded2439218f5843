package app.issue;

/**
 * A form row that shows the issue's votes through its operator.
 */
class VotesClause extends TextClause {
  VotesClause(FilterOperator operator, IssueField field) {
    super(operator, field);
  }
}
