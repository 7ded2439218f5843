package app.issue;

import org.almworks.util.TypedKey;

import java.util.Collection;

/**
 * Lookup and loading of issues and references, plus access to connection and store.
 */
public interface IssueProvider {
    FieldValue findIssue(Object o, IssueValueProvider context, Object holder);

    Object fetchValue(TypedKey loader);

    FieldValue findByKey(Object key, ViewFactory2 manager);

    ArtifactValue findRef(Object value, IssueValueProvider context);

    Wcn findAll(Collection ids, IssueValueProvider context);

    ContextHolder getConnection();

    IssueStore getCache();

    /**
     * The store that the view reads, for queries over its items.
     */
    IssueStore getReader();
}
