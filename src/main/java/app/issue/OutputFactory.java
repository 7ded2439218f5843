/*
 * Creates a TextWriter configured from project settings. Format and reader options fall back to
 * their DEFAULT values when unset, and the optional filter and proxy flag are applied only when
 * present.
 */
package app.issue;

class OutputFactory implements ClientFactory {
  final ProjectContext settings;
  final ContentSource source;
  final BackgroundTask2 context;

  OutputFactory(BackgroundTask2 context, ProjectContext settings, ContentSource source) {
    this.context = context;
    this.settings = settings;
    this.source = source;
  }

  public Output create() {
    FormatSettings formatSettings = (FormatSettings) settings.get(ClientKeys.httpClientProviderKey);
    if (formatSettings == null)
      formatSettings = FormatSettings.DEFAULT;
    ReaderOptions readerOptions = (ReaderOptions) settings.get(ClientKeys.httpLoaderFactoryKey);
    if (readerOptions == null)
      readerOptions = ReaderOptions.DEFAULT;
    final TextWriter out = new TextWriter(formatSettings, readerOptions);
    // The writer is tied to the background task's lifespan and the content source before the
    // remaining settings are applied.
    out.init(context.lifecycle.lifespan(), source);
    final ColumnFilter feedbackHandler = (ColumnFilter) settings.get(ClientKeys.feedbackHandlerKey);
    if (feedbackHandler != null)
      out.setFilter(feedbackHandler);
    // The encoding is always UTF-8, and the user agent is set even when that setting is null.
    out.setEncoding("UTF-8");
    final Boolean ignoreProxy = (Boolean) settings.get(ClientKeys.ignoreProxyKey);
    if (ignoreProxy != null && ignoreProxy.booleanValue())
      out.setIgnoreProxy(ignoreProxy.booleanValue());
    out.setUserAgent((String) settings.get(ClientKeys.userAgentKey));
    return out;
  }
}
