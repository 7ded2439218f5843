package app.issue;

class IssueMatcher implements Expression {
    final AbstractLookupField lookupField;

    IssueMatcher(AbstractLookupField field) {
        this.lookupField = field;
    }

    public boolean matches(ArtifactValue av) {
        return FieldUtils.valuesEqual(lookupField.defaultValue, av.getFieldValue());
    }
}
