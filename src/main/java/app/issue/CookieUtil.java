package app.issue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.URI;

/**
 * Helpers for request URLs and their parameters.
 */
public class CookieUtil {
  /**
   * Appends name=value, URL-encoding the value. The first parameter of a buffer without '?' starts
   * the query with '?', later ones are joined with '&'.
   */
  public static void appendParam(StringBuilder url, String name, String value) {
    int q = url.indexOf("?");
    if (q < 0)
      url.append('?');
    else if (q < url.length() - 1 && url.charAt(url.length() - 1) != '&')
      url.append('&');
    url.append(name).append('=').append(encode(value));
  }

  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * The first cookie of the state with that name, or null.
   */
  public static Cookie findCookie(HttpState state, String name) {
    List found = findCookies(state, name);
    return found.isEmpty() ? null : (Cookie) found.get(0);
  }

  public static List findCookies(HttpState state, String name) {
    List result = new ArrayList();
    Cookie[] cookies = state.getCookies();
    for (int i = 0; i < cookies.length; i++)
      if (name.equals(cookies[i].getName()))
        result.add(cookies[i]);
    return result;
  }

  /**
   * HttpState has no removal, so the other cookies are put back after clearing it.
   */
  public static void removeCookies(HttpState state, String[] names) {
    List removed = Arrays.asList(names);
    Cookie[] cookies = state.getCookies();
    state.clearCookies();
    for (int i = 0; i < cookies.length; i++)
      if (!removed.contains(cookies[i].getName()))
        state.addCookie(cookies[i]);
  }

  public static List toCookieList(Cookie[] cookies) {
    return cookies == null ? new ArrayList() : new ArrayList(Arrays.asList(cookies));
  }

  public static AuthToken toAuthToken(Cookie[] cookies) {
    return toAuthToken(toCookieList(cookies));
  }

  /**
   * Each cookie is filed under its name.
   */
  public static AuthToken toAuthToken(List cookies) {
    AuthToken token = new AuthToken();
    for (Iterator ii = cookies.iterator(); ii.hasNext();) {
      Cookie cookie = (Cookie) ii.next();
      token.add(cookie.getName(), cookie);
    }
    return token;
  }

  /**
   * Same name, value, domain and path.
   */
  public static boolean sameCookie(Cookie a, Cookie b) {
    return equal(a.getName(), b.getName()) && equal(a.getValue(), b.getValue()) &&
      equal(a.getDomain(), b.getDomain()) && equal(a.getPath(), b.getPath());
  }

  private static boolean equal(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * The url resolved against the base, as a browser resolves a link: an absolute url stays as it
   * is. A url that cannot be resolved is returned unchanged.
   */
  public static String resolveUrl(String url, String base) {
    if (url == null || base == null)
      return url;
    try {
      return new java.net.URI(base).resolve(url.trim()).toString();
    } catch (Exception e) {
      return url;
    }
  }

  /**
   * The url with name=value added to its query; the value is URL-encoded.
   */
  public static String addParameter(String url, String name, String value) {
    StringBuilder b = new StringBuilder(url);
    appendParam(b, name, value);
    return b.toString();
  }

  /**
   * The uri with name=value added to its query, or the uri itself when it already has the
   * parameter or cannot be changed.
   */
  public static URI withParam(URI uri, String name, String value) {
    try {
      String query = uri.getEscapedQuery();
      if (query != null && ("&" + query).contains("&" + name + "="))
        return uri;
      URI result = (URI) uri.clone();
      result.setEscapedQuery((query == null || query.length() == 0 ? "" : query + "&") + name + "=" + encode(value));
      return result;
    } catch (Exception e) {
      return uri;
    }
  }

  /**
   * The url with its %XX escapes decoded as UTF-8; a url that cannot be decoded is returned as it
   * is.
   */
  public static String decodeUrl(String url) {
    try {
      return url == null ? null : java.net.URLDecoder.decode(url, "UTF-8");
    } catch (Exception e) {
      return url;
    }
  }
}
