package app.issue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * One exchange with the server: a GET, or a POST once parameters or a body are given, and its
 * response. Redirects are followed here, each one passed through the handlers first. The response
 * is read whole; getters that need it run the request if that has not been done. A status that
 * is not success raises HttpStatusException, unless a status filter is set and does not accept
 * the code. A request made on a file reads the file as its response.
 */
public class HttpRequest {
  private static final int MAX_REDIRECTS = 10;
  private static final String HTML_PARSER = "org.cyberneko.html.parsers.SAXParser";

  private final Output myClient;
  private final String myUrl;
  private final File myFile;
  private final int myConnectTimeout;
  private final int mySocketTimeout;
  private final Map myHeaders = new LinkedHashMap();
  private final List myHandlers = Collections15.arrayList();
  private String myTag;
  private AbstractFilter myStatusFilter;
  private TextFilter myMasker;
  private UriFilter myUriFilter;
  private AuthToken myParameters;
  private boolean myParametersInBody;
  private RequestEntity myEntity;

  private boolean myExecuted;
  private HttpMethodBase myMethod;
  private URI myUri;
  private int myStatus;
  private byte[] myResponse;
  private Map myResponseHeaders;
  private boolean mySuccess;
  private Throwable myError;

  public HttpRequest(Output client, String url, int connectTimeout, int socketTimeout) {
    myClient = client;
    myUrl = url;
    myFile = null;
    myConnectTimeout = connectTimeout;
    mySocketTimeout = socketTimeout;
  }

  public HttpRequest(Output client, File file) {
    myClient = client;
    myUrl = file.toURI().toString();
    myFile = file;
    myConnectTimeout = 0;
    mySocketTimeout = 0;
  }

  public void setTag(String tag) {
    myTag = tag;
  }

  /**
   * The filter names the status codes that are failures; with none, every code but success is.
   */
  public void addFilter(AbstractFilter statusFilter) {
    myStatusFilter = statusFilter;
  }

  public void setMasker(TextFilter masker) {
    myMasker = masker;
  }

  public void disableKeepAlive() {
    addHeader("Connection", "close");
  }

  public void addHandler(RedirectFilter handler) {
    myHandlers.add(handler);
  }

  public void addHeader(String name, String value) {
    myHeaders.put(name, value);
  }

  public void setUriFilter(UriFilter filter) {
    myUriFilter = filter;
  }

  /**
   * The headers every page request sends.
   */
  public void applyDefaults() {
    addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
    addHeader("Accept-Charset", "utf-8");
  }

  /**
   * The request becomes a POST of these parameters: in the body, or else in the query.
   */
  public void addParameters(AuthToken parameters, boolean inBody) {
    if (myParameters == null)
      myParameters = AuthToken.create();
    myParameters.addAll(parameters);
    myParametersInBody = inBody;
  }

  public HttpRequest post(AuthToken parameters) {
    return post(parameters, true);
  }

  public HttpRequest post(AuthToken parameters, boolean inBody) {
    addParameters(parameters, inBody);
    return execute();
  }

  /**
   * The parameters are ComponentPairs of name and value, as AuthToken.toList gives them.
   */
  public HttpRequest post(List parameters, boolean inBody) {
    AuthToken token = AuthToken.create();
    for (Iterator ii = parameters.iterator(); ii.hasNext();) {
      ComponentPair pair = (ComponentPair) ii.next();
      token.add(pair.getFirst(), pair.getSecond());
    }
    return post(token, inBody);
  }

  /**
   * Posts the body as it is, with these headers.
   */
  public HttpRequest execute(Hashtable headers, RequestEntity body) {
    if (headers != null) {
      for (Iterator ii = headers.entrySet().iterator(); ii.hasNext();) {
        Map.Entry e = (Map.Entry) ii.next();
        addHeader(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
      }
    }
    myEntity = body;
    return execute();
  }

  /**
   * Runs the request once; later calls return at once.
   */
  public synchronized HttpRequest execute() {
    if (myExecuted)
      return this;
    myExecuted = true;
    if (myFile != null) {
      executeDummy();
      return this;
    }
    try {
      URI uri = filterUri(new URI(myUrl, true));
      for (int redirects = 0; ; redirects++) {
        myUri = uri;
        myMethod = createMethod(uri, redirects > 0);
        HttpClient client = myClient.getHttpClient();
        client.getHttpConnectionManager().getParams().setConnectionTimeout(myConnectTimeout);
        client.getHttpConnectionManager().getParams().setSoTimeout(mySocketTimeout);
        Log.debug(describe() + ": " + myMethod.getName() + " " + uri);
        myStatus = client.executeMethod(myMethod);
        readResponse();
        URI target = getRedirect(uri);
        if (target == null)
          break;
        if (redirects >= MAX_REDIRECTS)
          throw new IssueParseException(myUrl, "too many redirects");
        myMethod.releaseConnection();
        uri = target;
      }
    } catch (IOException e) {
      throw new AuthException("cannot load " + myUrl + ": " + e.getMessage(), e, "Connection Problem",
        "Could not get a response from " + myUrl + ":\n" + e);
    }
    if (myStatus / 100 != 2 && (myStatusFilter == null || myStatusFilter.accepts(Integer.valueOf(myStatus))))
      throw new HttpStatusException(myStatus, myMethod.getStatusText(), String.valueOf(myUri));
    return this;
  }

  /**
   * Reads the file given to the constructor as the response.
   */
  public synchronized void executeDummy() {
    myExecuted = true;
    try {
      myResponse = Files.readAllBytes(myFile.toPath());
      myStatus = 200;
      myResponseHeaders = Collections15.emptyMap();
    } catch (IOException e) {
      throw new AuthException("cannot read " + myFile + ": " + e.getMessage(), e, "File Problem",
        "Could not read " + myFile + ":\n" + e);
    }
  }

  /**
   * A redirect is followed with a GET.
   */
  private HttpMethodBase createMethod(URI uri, boolean redirected) throws IOException {
    HttpMethodBase method;
    if (myEntity == null && myParameters == null || redirected) {
      method = new GetMethod();
    } else {
      PostMethod post = new PostMethod();
      if (myEntity != null)
        post.setRequestEntity(myEntity);
      else if (myParametersInBody)
        post.setRequestBody(toPairs());
      else
        post.setQueryString(toPairs());
      post.getParams().setContentCharset("UTF-8");
      method = post;
    }
    method.setURI(uri);
    method.setFollowRedirects(false);
    for (Iterator ii = myHeaders.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      method.setRequestHeader((String) e.getKey(), (String) e.getValue());
    }
    return method;
  }

  private NameValuePair[] toPairs() {
    List list = myParameters.toList();
    NameValuePair[] pairs = new NameValuePair[list.size()];
    for (int i = 0; i < pairs.length; i++) {
      ComponentPair pair = (ComponentPair) list.get(i);
      pairs[i] = new NameValuePair(String.valueOf(pair.getFirst()), pair.getSecond() == null ? "" : String.valueOf(pair.getSecond()));
    }
    return pairs;
  }

  private void readResponse() throws IOException {
    InputStream in = myMethod.getResponseBodyAsStream();
    myResponse = in == null ? new byte[0] : in.readAllBytes();
    myResponseHeaders = new TreeMap(String.CASE_INSENSITIVE_ORDER);
    Header[] headers = myMethod.getResponseHeaders();
    for (int i = 0; i < headers.length; i++)
      myResponseHeaders.put(headers[i].getName(), headers[i].getValue());
    if (myMasker == null)
      return;
    if (myClient instanceof TextWriter)
      ((TextWriter) myClient).trace(describe(), myMasker.mask(getText()));
    else
      Log.debug(describe() + ": " + myMasker.mask(getText()));
  }

  /**
   * The next address when the response is a redirect, after the handlers have seen it; else null.
   */
  private URI getRedirect(URI from) throws URIException {
    if (myStatus < 300 || myStatus >= 400)
      return null;
    Header location = myMethod.getResponseHeader("Location");
    if (location == null)
      return null;
    URI to = new URI(from, new URI(location.getValue(), true));
    for (Iterator ii = myHandlers.iterator(); ii.hasNext();) {
      URI replaced = ((RedirectFilter) ii.next()).filterRedirect(from, to);
      if (replaced != null)
        to = replaced;
    }
    return filterUri(to);
  }

  private URI filterUri(URI uri) {
    if (myUriFilter == null)
      return uri;
    URI filtered = myUriFilter.withDecoratorNone(uri, uri);
    return filtered == null ? uri : filtered;
  }

  public byte[] getResponseBytes() {
    execute();
    return myResponse;
  }

  public String getContentType() {
    execute();
    return (String) myResponseHeaders.get("Content-Type");
  }

  public Map getResponseHeaders() {
    execute();
    return myResponseHeaders;
  }

  /**
   * The address the response came from, after redirects.
   */
  public URI getUri() {
    return myUri;
  }

  public String getText() {
    byte[] bytes = getResponseBytes();
    String charset = null;
    if (myMethod != null)
      charset = myMethod.getResponseCharSet();
    try {
      return new String(bytes, charset == null ? "UTF-8" : charset);
    } catch (UnsupportedEncodingException e) {
      return new String(bytes);
    }
  }

  /**
   * The response as XML; a response that is not well-formed raises IssueParseException.
   */
  public Document getXmlDocument() {
    return parse(new SAXBuilder());
  }

  /**
   * The response as a page: read by the HTML parser, which takes pages that are not XML, with
   * lower-case element names.
   */
  public Document getHtmlDocument() {
    SAXBuilder builder = new SAXBuilder(HTML_PARSER);
    builder.setFeature("http://xml.org/sax/features/namespaces", false);
    builder.setProperty("http://cyberneko.org/html/properties/names/elems", "lower");
    return parse(builder);
  }

  private Document parse(SAXBuilder builder) {
    try {
      return builder.build(new ByteArrayInputStream(getResponseBytes()));
    } catch (JDOMException e) {
      throw new IssueParseException(myUrl, e.getMessage());
    } catch (IOException e) {
      throw new IssueParseException(myUrl, e.getMessage());
    }
  }

  /**
   * An XML response, such as a feed, is read as XML; any other as a page.
   */
  public Document getDocument() {
    String type = myFile != null ? null : getContentType();
    if (type != null && type.indexOf("xml") >= 0 && type.indexOf("html") < 0)
      return getXmlDocument();
    return getHtmlDocument();
  }

  public void setSuccess(boolean success) {
    mySuccess = success;
  }

  public void setError(Throwable error) {
    myError = error;
  }

  /**
   * Frees the connection; the outcome given by setSuccess and setError goes to the log.
   */
  public synchronized void release() {
    if (myMethod != null)
      myMethod.releaseConnection();
    if (!mySuccess || myError != null)
      Log.debug(describe() + ": failed " + (myError == null ? "" : myError.toString()));
  }

  private String describe() {
    return myTag == null ? myUrl : myTag;
  }

  public String toString() {
    return "request(" + describe() + ")";
  }
}
