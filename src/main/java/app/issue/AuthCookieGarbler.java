/*
 * When the garble flag is on, scrubOnce replaces the values of a fixed set of session and login
 * cookies in an HttpState. This happens only the first time a given URI is seen, after its
 * atl_token parameters are stripped. Later calls for the same stripped URI leave the cookies
 * untouched.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;

/**
 * Garbles all authentication cookies the first time a URI is seen.
 * Garbling is enabled by the http.garbleAuthCookies flag.
 * The atl_token is removed from the URI before checking if it is in the set of seen URIs.
 */
public class AuthCookieGarbler {
  private static final String GARBLE_PROPERTY = "http.garbleAuthCookies";
  /**
   * Read once when the class loads, so changing the setting afterwards has no effect in the
   * running process.
   */
  public static final boolean GARBLE_ENABLED = SystemSettings.isEnabled(GARBLE_PROPERTY);

  private static final Collection authCookieNames = Collections15.hashSet(
    "JSESSIONID",
    "ASESSIONID",
    "seraph.autologin",
    "studio.crowd.tokenkey"
  );

  /**
   * Static and never cleared, so each stripped URI triggers garbling at most once while the class
   * stays loaded.
   */
  private static final Set seenTokens = Collections15.hashSet();

  static void scrubOnce(HttpState cookies, String uri) {
    if (!GARBLE_ENABLED) return;
    String stripped = stripTokens(uri);
    if (markSeen(stripped)) {
      scrubAuthCookies(cookies);
    }
  }

  public static String stripTokens(String uri) {
    // Only the parameter text is removed and the separators stay, e.g. "/x?atl_token=abc&y=1"
    // becomes "/x?&y=1".
    return uri.replaceAll("atl_token=[a-zA-Z0-9-_]+", "");
  }

  private static boolean markSeen(String token) {
    // Set.add returns true only when the URI was not already present, which is what makes
    // scrubbing happen once.
    return seenTokens.add(token);
  }

  private static void scrubAuthCookies(HttpState cookies) {
    for (Iterator nameIterator = authCookieNames.iterator(); nameIterator.hasNext();) {
      String cookieName = (String) nameIterator.next();
      List found = CookieUtil.findCookies(cookies, cookieName);
      for (Iterator cookieIterator = found.iterator(); cookieIterator.hasNext();) {
        Cookie cookie = (Cookie) cookieIterator.next();
        scrubCookie(cookie);
      }
    }
  }

  private static void scrubCookie(Cookie cookie) {
    String value = cookie.getValue();
    String garbled = garbleValue(value);
    cookie.setValue(garbled);
  }

  /**
   * Each digit becomes '0', each lowercase letter becomes 'a' and each uppercase letter becomes
   * 'A'; other characters are kept, so "Ab9-x" becomes "Aa0-a" and the length is unchanged.
   */
  private static String garbleValue(String value) {
    int len = value.length();
    StringBuilder result = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);
      c = rangeMap(c, '0', '9');
      c = rangeMap(c, 'a', 'z');
      c = rangeMap(c, 'A', 'Z');
      result.append(c);
    }
    return result.toString();
  }

  private static char rangeMap(char c, char min, char max) {
    assert min < max;
    return (c < min || c > max) ? c : min;
  }
}
