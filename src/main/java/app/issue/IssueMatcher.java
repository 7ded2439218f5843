/*
 * Matches an artifact value whose field value equals the lookup field's default value, compared
 * through Util.equals.
 */
package app.issue;

import org.almworks.util.Util;


class IssueMatcher implements Expression {
    final AbstractLookupField lookupField;

    IssueMatcher(AbstractLookupField field) {
        this.lookupField = field;
    }

    public boolean matches(ArtifactValue av) {
        return Util.equals(lookupField.defaultValue, av.getFieldValue());
    }
}
