/*
 * Cascade whose resolve ignores the provider and the defaults and returns the fallback key given
 * at construction.
 */
package app.issue;

final class FixedFieldValue extends Cascade {
  final Artifact fallbackKey;

  FixedFieldValue(int priority, String label, Artifact field, Integer limitMin, Integer limitMax, Artifact fallbackKey) {
    super(priority, label, field, limitMin, limitMax);
    this.fallbackKey = fallbackKey;
  }

  @Override
  public Artifact resolve(IssueProvider provider, IssueValueProvider defaultValues) {
    return fallbackKey;    
  }
}
