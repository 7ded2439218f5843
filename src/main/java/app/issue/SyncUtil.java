/*
 * Static helpers for synchronization. They cover visitor dispatch over filter types, server URL
 * normalization and the splitting of issue URLs into server and key, and update-conflict detection
 * by timestamps. They also provide a tagged binary format for field values and the parsing of
 * duration text into week, day, hour and minute parts. writeFields and readFields must agree on
 * the tag numbers and their order. readFields first calls loadKeyClasses, which forces the listed
 * classes to initialize before any key is looked up by name.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class SyncUtil {
  /**
   * The allowed gap, in milliseconds, between local and server update times in
   * checkUpdateConflict, read from a system setting.
   */
  public static final long updateTolerance =
    SystemSettings.getInt("jira.update.tolerance", 1500, Integer.MAX_VALUE, 2000);
  public static final boolean debugUpdateTime =
    SystemSettings.getBoolean("jira.debug.update.time", true);

  /**
   * Prefix of custom field ids, tested by isCustomOrLabelField.
   */
  public static final String customFieldPrefix = "customfield_";
  public static final String labelsField = "labels";

  /**
   * Calls the visit overload for the filter's runtime type, testing types in this order, so a
   * filter that is several of them goes to the first match. Null gives null, and any other type
   * throws Failure with its class name, so each new filter type needs a branch here.
   */
  public static Object dispatchFilter(BaseMarker f, Object param, Visitor v) {
    if (f == null)
      return null;
    else if (f instanceof ReloadContext)
      return v.visit((ReloadContext) f, param);
    else if (f instanceof FieldKeyHolder)
      return v.visit((FieldKeyHolder) f, param);
    else if (f instanceof ChangeSet)
      return v.visit((ChangeSet) f, param);
    else if (f instanceof ItemCollectionResult)
      return v.visit((ItemCollectionResult) f, param);
    else if (f instanceof TextFieldsFilter)
      return v.visit((TextFieldsFilter) f, param);
    else if (f instanceof FilterRef)
      return v.visit((FilterRef) f, param);
    else if (f instanceof SingleTypeFilter)
      return v.visit((SingleTypeFilter) f, param);
    else if (f instanceof ParallelStringArray)
      return v.visit((ParallelStringArray) f, param);
    else
      throw new Failure(f.getClass().getName());
  }

  public static String normalizeServerUrl(String url) throws MalformedURLException {
    String trimmed;
    // Null or blank input fails at once, with the message "null" or "empty".
    if (url == null || (trimmed = url.trim()).length() == 0)
      throw new MalformedURLException(url == null ? "null" : "empty");
    java.net.URL uURL;
    try {
      uURL = new java.net.URL(trimmed);
    } catch (MalformedURLException e) {
      // If the text already contains "://", the parse error is genuine, for example an unknown
      // scheme, and is rethrown; otherwise the scheme is taken as missing and http is assumed.
      if (trimmed.indexOf("://") >= 0)
        throw e;
      uURL = new java.net.URL("http://" + trimmed);
    }
    if (uURL.getHost() == null || uURL.getHost().length() == 0)
      throw new MalformedURLException("no host");
    String p = uURL.getProtocol();
    // Only http and https pass, compared without regard to case.
    if (!"http".equalsIgnoreCase(p) && !"https".equalsIgnoreCase(p))
      throw new MalformedURLException("unsupported protocol " + p);
    String path = uURL.getPath();
    // The path is cut at its last "/browse" and then at its last "/secure", so an issue page or
    // secure page address reduces to the server's base path. Query and fragment are dropped
    // because only protocol, host, port and path are kept.
    int pos = path.lastIndexOf("/browse");
    if (pos != -1)
      path = path.substring(0, pos);
    pos = path.lastIndexOf("/secure");
    if (pos != -1)
      path = path.substring(0, pos);
    url = new java.net.URL(uURL.getProtocol(), uURL.getHost(), uURL.getPort(), path).toExternalForm();
    // All trailing slashes are removed so that joinBrowseUrl can append "/browse/" without
    // doubling the slash.
    while (url.endsWith("/"))
      url = url.substring(0, url.length() - 1);
    return url;
  }

  /**
   * Returns the text before the first hyphen, so "ABC-12" gives "ABC"; a missing or leading hyphen
   * gives null.
   */
  public static String projectKeyOf(String issueKey) {
    if (issueKey == null)
      return null;
    int pos = issueKey.indexOf('-');
    if (pos <= 0)
      return null;
    return issueKey.substring(0, pos);
  }

  /**
   * Returns null when the server URL cannot be normalized, otherwise the server base joined with
   * the key.
   */
  public static String issueUrlFor(String serverUrl, String issueKey) {
    String server = null;
    try {
      server = normalizeServerUrl(serverUrl);
    } catch (MalformedURLException e) {
      return null;
    }
    return joinBrowseUrl(server, issueKey);
  }

  public static String joinBrowseUrl(String server, String issueKey) {
    // The server string is used as given, without normalization; a null key or a key without a
    // hyphen gives null.
    return issueKey == null || issueKey.indexOf('-') < 0 ? null : server + "/browse/" + issueKey;
  }

  public static String serverUrlOf(String issueUrl) {
    int pos = keySeparatorIndex(issueUrl);
    if (pos < 0)
      return null;
    try {
      // Everything before the key, including "/browse", goes through normalizeServerUrl, which
      // strips "/browse", so a browse URL yields its server base.
      return normalizeServerUrl(issueUrl.substring(0, pos));
    } catch (MalformedURLException e) {
      return null;
    }
  }

  /**
   * Returns the index just after the last slash, provided a hyphen follows it. For
   * ".../browse/ABC-12" that is the index of 'A'. It returns -1 for null, for no slash, or for no
   * hyphen after the slash.
   */
  private static int keySeparatorIndex(String issueUrl) {
    if (issueUrl == null)
      return -1;
    int pos = issueUrl.lastIndexOf('/');
    if (pos < 0)
      return -1;
    int p = issueUrl.indexOf('-', pos + 1);
    if (p < 0)
      return -1;
    return pos + 1;
  }

  public static String keyFromUrl(String issueUrl) {
    int p = keySeparatorIndex(issueUrl);
    if (p < 0)
      return null;
    return issueUrl.substring(p);
  }

  public static void trimStringValue(FieldValues values, RegisteredKey k) {
    String s = (String) values.get(k);
    if (s == null)
      return;
    String t = s.trim();
    // String.trim returns the same object when there is nothing to trim, so an identity check
    // detects an unchanged value, and only a changed value is written back.
    if (t == s)
      return;
    values.remove(k);
    values.put(k, t);
  }

  public static void checkUpdateConflict(Date local, Date server, ChangeTracker ver,
    BackgroundTask2 task)
  {
    // A missing local date is a compatibility error, and a missing server date counts as an upload
    // without a result; both cases throw before any comparison.
    if (local == null)
      throw new CompatibilityException("expected date is not set in " + ver);
    if (server == null)
      throw new UploadNoResultException(task, ver.getToken(), "update time");
    // The direction does not matter; only the absolute gap in milliseconds is compared with
    // updateTolerance.
    long diff = Math.abs(server.getTime() - local.getTime());
    if (diff <= updateTolerance)
      return;
    else if (Math.abs(diff - 60 * 60 * 1000L) < 1000) {
      Log.warn("Ignoing conflig: difference is exact 1Hour. " + ver.getToken());
      return;
    }

    // Both dates are logged in US short format and as raw milliseconds before the conflict
    // exception is thrown.
    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US);
    Log.warn("time-based update conflict for " + ver.getToken() + ": remote=" + format.format(server) + "/" + server.getTime() + "; local=" + format.format(local) + "/" + local.getTime() + "; diff=" + diff + "; tolerance=" + updateTolerance);
    throw UploadConflictException.create(task, ver);
  }

  /**
   * Format: the key count, then for each key its name, a kind tag and the value. The tags are 0
   * null, 1 string, 2 int, 5 long, 3 date as epoch milliseconds, and 4 collection, which is its
   * size followed by elements tagged 2, 5 or 1. A null map writes count 0.
   */
  static void writeFields(DataOutput out, FieldValues values) {
    if (values == null) {
      DataIo.writeInt(out, 0);
    } else {
      Set keys = values.keys();
      DataIo.writeInt(out, keys.size());
      for (Iterator ii = keys.iterator(); ii.hasNext();) {
        TypedKey key = (TypedKey) ii.next();
        StringIo.writeString(out, key.getName());
        Object value = values.get(key);
        if (value == null)
          DataIo.writeInt(out, 0);
        else if (value instanceof String) {
          DataIo.writeInt(out, 1);
          StringIo.writeString(out, (String) value);
        } else if (value instanceof Integer) {
          DataIo.writeInt(out, 2);
          DataIo.writeInt(out, ((Integer) value).intValue());
        } else if (value instanceof Long) {
          DataIo.writeInt(out, 5);
          DataIo.writeLong(out, ((Long)value).longValue());
        } else if (value instanceof Date) {
          DataIo.writeInt(out, 3);
          DataIo.writeLong(out, ((Date) value).getTime());
        } else if (value instanceof Collection) {
          DataIo.writeInt(out, 4);
          Collection c = (Collection) value;
          DataIo.writeInt(out, c.size());
          for (Iterator iterator = c.iterator(); iterator.hasNext();) {
            Object o = iterator.next();
            if (o instanceof Integer) {
              DataIo.writeInt(out, 2);
              DataIo.writeInt(out, ((Integer) o).intValue());
            } else if (o instanceof Long) {
              DataIo.writeInt(out, 5);
              DataIo.writeLong(out, ((Long)o).longValue());
            } else if (o instanceof String) {
              DataIo.writeInt(out, 1);
              StringIo.writeString(out, (String) o);
            } else
              assert false : key + " " + (o == null ? "null" : String.valueOf(o.getClass()));
          }
        } else
          assert false : key + " " + String.valueOf(value.getClass());
      }
    }
  }

  /**
   * Reads the format of writeFields. A count of zero or less returns null, not an empty map. An
   * unknown key name, an unknown tag, or a value that does not fit the key's value class throws
   * CorruptDataException.
   */
  static FieldValues readFields(DataInput in) {
    loadKeyClasses();
    FieldValues fields = null;
    int num = DataIo.readInt(in);
    if (num > 0) {
      fields = new FieldValues();
      for (int i = 0; i < num; i++) {
        String keyName = StringIo.readString(in);
        RegisteredKey key = RegisteredKey.find(keyName);
        if (key == null) {
          Log.warn("cannot find key " + keyName);
          throw new CorruptDataException("cannot find key "+ keyName);
        } else if (!(key instanceof RegisteredKey)) {
          Log.warn("invalid key " + key);
          throw new CorruptDataException("invalid key " + key);
        }
        int kind = DataIo.readInt(in);
        Object value;
        if (kind == 0)
          value = null;
        else if (kind == 1)
          value = StringIo.readString(in);
        else if (kind == 2)
          value = DataIo.readInt(in);
        else if (kind == 5)
          value = DataIo.readLong(in);
        else if (kind == 3)
          value = new Date(DataIo.readLong(in));
        else if (kind == 4) {
          // Collection elements are always read back into an ArrayList, whatever collection type
          // was written.
          int s = DataIo.readInt(in);
          List c = Collections15.arrayList();
          for (int j = 0; j < s; j++) {
            Object v;
            kind = DataIo.readInt(in);
            if (kind == 2)
              v = DataIo.readInt(in);
            else if (kind == 5)
              v = DataIo.readLong(in);
            else if (kind == 1)
              v = StringIo.readString(in);
            else {
              assert false : kind + " " + keyName;
              throw new CorruptDataException();
            }
            c.add(v);
          }
          value = c;
        } else {
          assert false : kind + " " + keyName;
          throw new CorruptDataException();
        }
        // A key with no declared value class accepts any decoded value.
        Class expectedClass = key.getValueClass();
        if (value != null && expectedClass != null && !expectedClass.isInstance(value)) {
          assert false : key + " " + value + " " + value.getClass();
          throw new CorruptDataException(key + " " + value + " " + value.getClass());
        }
        fields.put(key, value);
      }
    }
    return fields;
  }

  /**
   * Set to true before the scan starts, so the scan in loadKeyClasses runs at most once, even if
   * some field reads fail.
   */
  private static boolean fcLoaded;
  private static synchronized void loadKeyClasses() {
    if (fcLoaded)
      return;
    fcLoaded = true;
    int unusedId = 0;
    // Reading each public static field forces its class to initialize. The summed hash codes only
    // feed the debug log line, and exceptions from individual field reads are ignored.
    Class[] classes = {IssueField.class, Worklog.class, DefaultLinkView.class, ProjectPermissionKeys.class, IconPreferenceKeys.class, CustomFieldKeys.class, JiraFieldTypes.class, FieldType2.class, RegistryHolder.class, RemoteFieldValue.class, IssueFilterKeys.class, IssueValues.class, SubtaskFields.class, DefaultFilterSettings.class, DefaultFieldHandler.class, RemotePermissionScheme.class, ColorField.class, ProjectFields.class, ResolutionBean.class, SchemeFieldKeys.class, ProjectRoleFields.class, ServerInfoKeys.class, DefaultWorklogCell.class, ServerTimeKeys.class, VersionFields.class, WorklogKeys.class};
    for (Class aClass : classes) {
      unusedId += aClass.hashCode();
      for (Field f : aClass.getDeclaredFields()) {
        if ((f.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC)) == (Modifier.PUBLIC | Modifier.STATIC)) {
          try {
            Object value = f.get(null);
            unusedId += (value == null) ? 0 : value.hashCode();
          } catch (Exception e) {
            // ignore
          }
        }
      }
    }
    Log.debug("loaded key classes (" + unusedId + ")");
  }

  /**
   * Indexes into the units array of normalizeDuration; UNIT_COUNT equals the five slots.
   */
  static final int UNIT_MINUTE = 0;
  static final int UNIT_HOUR = 1;
  static final int UNIT_DAY = 2;
  static final int UNIT_WEEK = 3;
  static final int UNIT_YEAR = 4;
  static final int UNIT_COUNT = 5;

  /**
   * Row i maps to unit index i, so the row order must match UNIT_MINUTE through UNIT_YEAR.
   */
  public static final Map UNIT_ALIASES = buildUnitMap( new String[][] {
    new String[] {"min", "mins", "minute", "minutes"}, new String[] {"hour", "hr", "hours", "hrs"},
    new String[] {"day", "days"}, new String[] {"week", "weeks"},
    new String[] {"year", "years"} });

  /**
   * Aliases are stored in lower case; a duplicate alias in a later row overwrites the earlier unit
   * index.
   */
  public static Map buildUnitMap(String[][] aliases) {
    Map result = Collections15.hashMap();
    for (int i = 0; i < aliases.length; i++) {
      String[] ss = aliases[i];
      for (int j = 0; j < ss.length; j++) {
        result.put(Util.lower(ss[j]), i);
      }
    }
    return result;
  }

  /**
   * Parses amount-unit pairs into the short week, day, hour and minute form. For "1 year 2 days, 3
   * hrs" the tokens give years 1, days 2 and hours 3, which produces "52w 2d 3h". A null input
   * returns null, and a blank input returns "".
   */
  public static String normalizeDuration(String orig) {
    if (orig == null)
      return null;
    String trimmed = orig.trim();
    if (trimmed.length() == 0)
      return "";
    String[] parts = trimmed.split("[\\s,;]+");
    int[] units = new int[] {0, 0, 0, 0, 0};
    int unit = -1;
    int amount = 0;
    for (int i = 0; i < parts.length; i++) {
      String part = parts[i];
      Integer u = (Integer) UNIT_ALIASES.get(Util.lower(part));
      if (u != null) {
        // should be just after amount
        if (unit >= 0 || amount <= 0) {
          Log.warn("cannot parse duration [" + trimmed + "]");
          return trimmed;
        }
        unit = u.intValue();
        // Repeated units add up, so "1 hour 2 hours" gives 3 hours.
        units[unit] += amount;
        amount = 0;
      } else {
        try {
          int value = Integer.valueOf(part).intValue();
          if (value <= 0 || amount > 0) {
            Log.warn("cannot parse duration [" + trimmed + "]");
            return trimmed;
          }
          amount = value;
          unit = -1;
        } catch (NumberFormatException e) {
          Log.warn("cannot parse duration [" + trimmed + "]");
          return trimmed;
        }
      }
    }

    StringBuilder result = new StringBuilder();
    // Years fold into weeks at 52 each, and no other carrying happens, so "90 minutes" stays
    // "90m".
    appendUnit(result, units[UNIT_YEAR] * 52 + units[UNIT_WEEK], 'w');
    appendUnit(result, units[UNIT_DAY], 'd');
    appendUnit(result, units[UNIT_HOUR], 'h');
    appendUnit(result, units[UNIT_MINUTE], 'm');
    return result.toString();
  }

  /**
   * Values of zero or less are skipped, and a space separates each part after the first.
   */
  public static void appendUnit(StringBuilder result, long value, char unit) {
    if (value > 0) {
      if (result.length() > 0)
        result.append(' ');
      result.append(value).append(unit);
    }
  }

  /**
   * Returns true for ids that start with "customfield_" or equal "labels"; null gives false.
   */
  public static boolean isCustomOrLabelField(String id) {
    if (id == null)
      return false;
    else
      return id.startsWith(customFieldPrefix) || labelsField.equals(id);
  }
}
