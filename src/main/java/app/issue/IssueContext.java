package app.issue;

import org.almworks.util.TypedKey;

/**
 * The issue that an action or a connection context is about: its item and the field context of
 * its connection. Actions find the current one under ROLE.
 */
public interface IssueContext {
  TypedKey ROLE = TypedKey.create("issueContext", IssueContext.class);

  Artifact getArtifact();

  IssueFieldContext getContainer();
}
