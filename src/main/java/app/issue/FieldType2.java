package app.issue;

/**
 * The kinds of custom fields the client can show and edit. Each kind has a fixed id, which is
 * what the local store keeps; JiraFieldTypes.typeForId finds the kind again by it.
 */
public enum FieldType2 {
  TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER(1),
  USER(2),
  GROUP(3),
  CASCADING_SELECT(4),
  RADIO_BUTTONS(5),
  CHECKBOXES(6),
  DATE(7),
  DATE_TIME(8),
  SINGLE_OR_MULTIPLE_SELECTION(9),
  NUMBER_EQUALS(10),
  NUMBER_RANGE(11),
  SINGLE_SELECTION(12),
  PROJECT_PICKER(13),
  VERSION_PICKER(14),
  LABELS(15),
  TOOLKIT_ORIGINAL_ESTIMATE(16);

  private final int id;

  FieldType2(int id) {
    this.id = id;
    RegistryHolder.CACHE.put(id, this);
  }

  public int getId() {
    return id;
  }
}
