/*
 * Declares public static TypedKey constants, each created once by TypedKey.create from a string
 * label, so every class that refers to one of these fields shares the same key instance.
 */
package app.issue;

import org.almworks.util.TypedKey;

public class ClientKeys {
  public static final TypedKey httpClientProviderKey = TypedKey.create("HTTP_CLIENT_PROVIDER");
  public static final TypedKey httpLoaderFactoryKey = TypedKey.create("HTTP_LOADER_FACTORY");
  public static final TypedKey httpKey = TypedKey.create("HTTP");
  public static final TypedKey feedbackHandlerKey = TypedKey.create("FEEDBACK_HANDLER");
  public static final TypedKey dateFormatKey = TypedKey.create("DATE_FORMAT");
  public static final TypedKey defaultDateFormatKey = TypedKey.create("DEFAULT_DATE_FORMAT");
  /**
   * These two keys are created with lower-case labels, unlike the upper-case labels used by the
   * other keys here.
   */
  public static final TypedKey baseUrlKey = TypedKey.create("baseUrl");
  public static final TypedKey authKey = TypedKey.create("auth");
  public static final TypedKey isEnterpriseKey = TypedKey.create("IS_ENTERPRISE");
  public static final TypedKey stateStorageKey = TypedKey.create("STATE_STORAGE");
  public static final TypedKey jiraAuthFailedHandlerKey = TypedKey.create("JIRA_AUTH_FAILED_HANDLER");
  public static final TypedKey serverVersionInfoKey = TypedKey.create("SERVER_VERSION_INFO");
  /**
   * A separate key from serverVersionInfoKey, with its own label, so the two values are held under
   * different keys.
   */
  public static final TypedKey serverVersionInfoUnparseableKey = TypedKey.create("SERVER_VERSION_INFO_UNPARSEABLE");
  public static final TypedKey ignoreProxyKey = TypedKey.create("IGNORE_PROXY");

  // todo make sure it's used somewhere
  public static final TypedKey userAgentKey = TypedKey.create("USER_AGENT");
  public static final TypedKey serverInfoKey = TypedKey.create("SERVER_INFO");

  public static final TypedKey cannotLoadServerInfoWarnedKey = TypedKey.create("CANNOT_LOAD_SERVER_INFO_WARNED");

  /**
   * Two distinct keys with separate labels, one for the main auth cookie and one for the session
   * token.
   */
  public static final TypedKey mainAuthCookieKey = TypedKey.create("MAIN_AUTH_COOKIE");
  public static final TypedKey sessionTokenKey = TypedKey.create("SESSION_TOKEN");
}
