/*
 * Adds one registered key, created from the text COLOR, to those it inherits.
 */
package app.issue;

public class ColorField extends IconPreferenceKeys {
  public static final RegisteredKey color = RegisteredKey.create("COLOR");
}
