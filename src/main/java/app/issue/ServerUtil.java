/*
 * Static helpers that compare server URLs, load hints from the HintService, and unwrap a provider
 * holder.
 */
package app.issue;

import java.net.MalformedURLException;
import java.util.List;

import org.almworks.util.StringUtil;
import org.almworks.util.Util;

public class ServerUtil {
  public static boolean sameServer(String one, String two) {
    one = Util.NN(one).trim();
    two = Util.NN(two).trim();
    // Null and blank strings count as empty. Two empty strings match, but an empty and a non-empty
    // one never do.
    if(one.length() == 0)
      return two.length() == 0;
    if(two.length() == 0)
      return false;
    try {
      one = SyncUtil.normalizeServerUrl(one);
      two = SyncUtil.normalizeServerUrl(two);
      // Only the text after the last :// is compared, ignoring case, so normalised URLs differing
      // just in scheme or letter case match. A malformed URL gives false.
      return StringUtil.substringAfterLast(one, "://").equalsIgnoreCase(StringUtil.substringAfterLast(two, "://"));
    } catch (MalformedURLException e) {
      return false;
    }
  }

  static List loadHints() {
    HintService service = (HintService) ServiceLocator.get(HintService.class);
    if(service == null)
      return null;
    try {
      List hints;
      hints = service.findHints("jira", HintKind.GENERAL);
      // The fallback category is tried only when the first gives null or nothing, and its result
      // is returned as is. A missing service or a HintException yields null.
      if(hints == null || hints.isEmpty())
        hints = service.findHints("hints", HintKind.GENERAL);
      return hints;
    } catch(HintException e) {
      return null;
    }
  }

  public static Provider resolveProvider(ProviderHolder holder) {
    if(holder instanceof ConfigurableHolder)
      return ((ConfigurableHolder) holder).getDelegate();
    else
      return holder.getProvider();
  }
}
