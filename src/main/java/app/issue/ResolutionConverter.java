package app.issue;

/**
 * Turns an edit, given as (revision, text, visibility), into the revision that replaces it.
 */
interface ResolutionConverter extends ResolutionListener {
  MergeResolution convert(ValueTriple edit);

  default Object apply(RevisionEdit edit) {
    return convert(edit);
  }
}
