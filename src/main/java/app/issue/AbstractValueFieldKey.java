/*
 * Value field key built from a local id; subclasses implement setup against an IssueFieldContext.
 */
package app.issue;

abstract class AbstractValueFieldKey<T> extends ValueFieldKey<T> {
  public AbstractValueFieldKey(String localId) {
    super(localId);
  }

  public abstract void setup(IssueFieldContext ifc);
}
