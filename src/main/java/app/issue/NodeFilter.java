package app.issue;

/**
 * Plain stand-in for the host program's contract of what picks the items under a navigation tree
 * node; the host calls it, this program only hands it on.
 */
public interface NodeFilter {
}
