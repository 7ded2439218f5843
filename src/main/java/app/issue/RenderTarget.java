package app.issue;

/**
 * Where a field's cell is shown, such as a table of issues.
 */
public interface RenderTarget {
}
