package app.issue;

import java.util.Collection;

/**
 * Lookup and loading of issues and references, plus access to connection and store.
 */
public interface IssueProvider {
    ArtifactItem findIssue(Object o, LoadContext context, Object holder);

    Object fetchValue(ValueLoader loader);

    ArtifactItem findByKey(Object key, KeyManager manager);

    ArtifactValue findRef(Object value, LoadContext context);

    UpdateResult findAll(Collection ids, LoadContext context);

    ServerConnection getConnection();

    IssueStore getCache();
}
