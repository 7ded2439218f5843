package app.issue;

/**
 * State that a ContentVisitor carries through one XmlUtil.appendContent walk.
 */
public interface ContentContext {
}
