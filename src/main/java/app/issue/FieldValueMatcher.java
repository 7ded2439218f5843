/*
 * Matcher that compares a binding's value, read from the given bindings, with a fixed expected
 * value. The evaluate path is not meant to be reached and asserts.
 */
package app.issue;

import org.almworks.util.Util;

class FieldValueMatcher extends MatcherBase {
  final FieldBinding binding;
  final Object expected;
  final JiraQueryBuilder owner;

  FieldValueMatcher(JiraQueryBuilder owner, Artifact context, FieldBinding binding, Object expected) {
    super(context);
    this.owner = owner;
    this.binding = binding;
    this.expected = expected;
  }

  protected Boolean matches(IssueFields2 issue, Bindings bindings) {
    // readValue returns null for null bindings, so such issues are compared as null against the
    // expected value.
    return Util.equals(binding.readValue(bindings), expected);
  }

  @Override
  protected Object evaluate(EvaluationContext context, Boolean matches) {
    assert false;
    return null;
  }
}
