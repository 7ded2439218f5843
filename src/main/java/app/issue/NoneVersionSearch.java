/*
 * Renders version choices with a "None" entry. Each row gets a two-part sort key: a group, then a
 * position taken from the first element of the incoming key.
 */
package app.issue;

class NoneVersionSearch extends ExcludedValueRenderer {
  final VersionEditor owner;

  public NoneVersionSearch(VersionEditor editor, Artifact field) {
    super(editor, field, "None", "_no_version_");
    owner = editor;
  }

  @Override
  protected ValueAttribute createRow(FieldValue name, ArtifactValue value, String order,
    Artifact stateField, SortKey state)
  {
    Boolean archived = (Boolean) owner.archivedField.get(value);
    Boolean released = (Boolean) owner.releasedField.get(value);
    Boolean defaultFlag = (Boolean) owner.defaultFlag.get(value);
    // An empty key gives Integer.MAX_VALUE as the position.
    int always = state.size() > 0 ? (int) state.get(0) : Integer.MAX_VALUE;
    int group;
    // Default or archived versions go to group 3, released ones to group 2 with the position
    // negated, and others to group 1. For example, a released version at position 7 gets {2, -7}.
    if (defaultFlag != null && defaultFlag || archived != null && archived) {
      group = 3;
    } else if (released != null && released) {
      group = 2;
      always = -always;
    } else {
      group = 1;
    }
    state = SortKey.of(state.getBase(), new long[] {group, always});
    return new BooleanOptionsFilter(name, order, stateField, state, archived, released, defaultFlag);
  }
}
