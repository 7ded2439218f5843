/*
 * An empty subclass of IconPreferenceKeys, used as the mapping type for remote resolutions.
 */
package app.issue;

public class ResolutionBean extends IconPreferenceKeys {
}
