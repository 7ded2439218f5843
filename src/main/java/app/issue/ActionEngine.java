package app.issue;

/**
 * What an ActionTarget performs its work through.
 */
public interface ActionEngine {
}
