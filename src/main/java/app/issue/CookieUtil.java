package app.issue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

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
}
