/*
 * Turns a field value into a display cell for a lookup field. The owner's default value shows as
 * the owner's none option, and a named artifact shows its name and the owner's key for it.
 */
package app.issue;

import org.almworks.util.Log;
import org.almworks.util.Util;

class ArtifactLabelProvider implements FieldType3 {
    final AbstractLookupField owner;

    ArtifactLabelProvider(AbstractLookupField owner) {
        this.owner = owner;
    }

    @Override
    public ColumnValue createValue(FieldValue value, RenderContext context) {
        if (Util.equals(value, owner.defaultValue))
            return owner.getNoneOption();
        ArtifactValue ref = value.getArtifactValue();
        String name = owner.getName(ref);
        // An artifact the owner cannot name is logged and falls back to the none option instead of
        // yielding an unlabelled cell.
        if (name == null) {
            Log.warn("artifact without id: " + ref);
            return owner.getNoneOption();
        }
        return new ColumnValue(value, name, owner.toKey(ref), name, null);
    }
}
