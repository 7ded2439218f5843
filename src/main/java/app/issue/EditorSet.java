package app.issue;

import java.util.Set;

/**
 * The editors of an issue form, each registered under the field it edits.
 */
public abstract class EditorSet {
  /**
   * The fields that have an editor.
   */
  protected abstract Set getKeys();
}
