/*
 * Adds nothing to DefaultFilterSettings; it is a separate type with identical behaviour.
 */
package app.issue;

public class DefaultLinkView extends DefaultFilterSettings {
}
