package jira;

import app.issue.*;

final class IssueSessionFactory extends LazyFactory {
  final IssueFieldContext owner;

  IssueSessionFactory(IssueFieldContext owner) {
    this.owner = owner;
  }

  /**
   * Reads the owner's context on each call instead of keeping one.
   */
  protected IssueSession createSession() {
    return owner.getContext();
  }

  protected Object getValue() {
    return createSession();
  }
}
