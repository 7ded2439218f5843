/*
 * Handles a Date-typed issue field whose matches always returns false and whose writeTo sends
 * nothing; apply runs the superclass and then adjusts one stored attribute.
 */
package app.issue;

import java.util.Date;
import java.util.Map;

class DateFieldHandler extends LinkedFieldDescriptor {
  private static final Integer OLD_VALUE = Integer.valueOf(3);

  public DateFieldHandler(Artifact issueField, IssueField key, String editProperty, String fieldLabel, boolean isSubtask) {
    super(issueField, key, Date.class, editProperty, fieldLabel, isSubtask, false, false);
  }

  @Override
  public boolean matches(FieldValue fieldvalue, Map map) {
    return false;
  }

  @Override
  public void writeTo(IssueRequestParams issueRequest, Map fields, ArtifactValue prototype) {}

  @Override
  public void apply(ArtifactSink sink, IssueBuilder builder, IssueProvider provider) {
    super.apply(sink, builder, provider);
    // DATE_KEY is set to 4 only when the sink holds this field's key and DATE_KEY is 3.
    if(sink.contains(getKey2()) && OLD_VALUE.equals(sink.get(IssueAttributes.DATE_KEY)))
      sink.set(IssueAttributes.DATE_KEY, Integer.valueOf(4));
  }
}
