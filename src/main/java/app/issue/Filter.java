package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * A filter of issues that follows the field model of a connection: it matches issue versions, and
 * keeps the resolvers of the field states that it reads.
 */
abstract class Filter implements ModelListener {
  private final List resolvers = Collections15.arrayList();

  protected synchronized void add(KeyedResolver resolver) {
    resolvers.add(resolver);
  }

  protected abstract boolean matches(ArtifactValue issue);
}
