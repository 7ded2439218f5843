package app.issue;

/**
 * The options that an issue's details are shown with; the field renderers take them as they are.
 */
public interface RenderOptions {
}
