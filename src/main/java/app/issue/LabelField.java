/*
 * A lookup field for label items built on a "label" type with a string "name" binding, a reference
 * "attribute" and a "none" singleton. Names are lower-cased before use.
 */
package app.issue;

import org.almworks.util.Util;

public class LabelField extends AbstractLookupField {
    private LabelField(FieldBinding fn, FieldBinding is, Artifact ea, ComponentContext lcf, Artifact none) {
        super(fn, is, ea, lcf, none);
    }

    /**
     * Creates the bindings through one FieldBuilder. The private constructor makes this the only
     * way to build the field.
     */
    public static LabelField create(ArtifactStore l, NameNode t, ComponentContext lcf) {
        FieldBuilder bb = FieldBuilder.create(l, t, "label");
        FieldBinding fn = bb.addStringBinding("name", (String) null, false, true);
        FieldBinding nsa = bb.addReferenceAttribute("attribute", ValueTypes.REFERENCE, false, true);
        Artifact ea = bb.getAttribute();
        Artifact none = bb.createSingleton("none");
        return new LabelField(fn, nsa, ea, lcf, none);
    }

    /**
     * The type of the label items.
     */
    public Artifact getProject() {
        return getSourceArtifact();
    }

    @Override
    protected String normalizeName(String name) {
        // Null becomes an empty string, and other names are lower-cased, so "Bug" and "bug"
        // normalize alike.
        return name == null ? "" : Util.lower(name);
    }
}
