package app.issue;

import java.util.List;

/**
 * An operation of an issue edit form, applied to the form's context with the form's editor items
 * and the operation's own parameter.
 */
public abstract class IssueOperation {
  protected abstract void apply(Context context, List queries, Object param);
}
