/*
 * Text field for the issue description that stores a display value only when the key read from the
 * source issue holds text.
 */
package app.issue;

class DescriptionField extends ArtifactFilter {
    public DescriptionField(FieldBuilder builder) {
        super(builder.createAttribute(IssueField.DESCRIPTION.getName(), "Description", ValueTypes.TEXT),
                IssueField.DESCRIPTION, IssueField.DESCRIPTION.getName(), "Description", true, true);
    }

    @Override
    public void applyDisplayValue(ArtifactSink row, IssueBuilder s, IssueProvider query) {
        String summary = readKey(s);
        // Blank means whitespace only: trimming "  " leaves length 0, so nothing is written and
        // the base method never runs.
        if (summary == null || summary.trim().length() <= 0)
            return;
        super.applyDisplayValue(row, s, query);
    }
}
