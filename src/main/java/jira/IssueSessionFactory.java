/*
 * Factory whose create returns owner.getContext() as a session, delegating again on each call.
 */
package jira;

import app.issue.*;

final class IssueSessionFactory implements ClientFactory {
  final IssueFieldContext owner;

  IssueSessionFactory(IssueFieldContext owner) {
    this.owner = owner;
  }

  protected IssueSession createSession() {
    return owner.getContext();
  }

  public Object create() {
    return createSession();
  }
}
