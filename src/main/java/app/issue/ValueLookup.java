/*
 * Two ways to build an HttpRequest that looks up a value by key.
 */
package app.issue;

interface ValueLookup {

  HttpRequest lookupValue(String key, boolean scopeKey);

  HttpRequest lookupScoped(String key, boolean honorHidden, String scope);
}
