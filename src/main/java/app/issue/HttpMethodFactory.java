package app.issue;

import org.apache.commons.httpclient.HttpMethodBase;

/**
 * Creates the HTTP method of a download when the loader is ready to run it.
 */
public interface HttpMethodFactory {
  HttpMethodBase createMethod();
}
