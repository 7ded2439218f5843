package app.issue;

import java.util.Map;

/**
 * One field's part in applying issue data to sinks, writing request parameters and matching
 * expected values.
 */
public interface FieldChange {
   void applyTo(SyncState state, ArtifactSink sink, IssueSession fieldContext);

   String getKey();

   void writeTo(IssueRequestParams params, Map values, ArtifactValue availableValues);

   boolean matches(FieldValue expected, Map additionalVars);

   void apply(ArtifactSink sink, IssueBuilder additionalData, IssueProvider parentIssue);

   /**
    * Checks the field's part of an edit before it is committed; most fields have nothing to check.
    */
   default void validate(EditContext context, IssueEditor issue, IssueSession validation) {
   }
}
