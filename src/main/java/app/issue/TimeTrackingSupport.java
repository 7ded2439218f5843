package app.issue;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

/**
 * What the time tracker asks of a connector about the issues it tracks time on: who the user is,
 * the estimates and time spent, whether time can be tracked, and writing the tracked work back as
 * work logs. Registered under ROLE.
 */
public interface TimeTrackingSupport {
  TypedKey ROLE = TypedKey.create("timeTracking", TimeTrackingSupport.class);

  String userNameOf(CreateRequest item);

  UserColor getUserInfo(CreateRequest item);

  /**
   * The user's name and color together.
   */
  Pair getUserAndColor(CreateRequest item);

  Integer getOriginalEstimate(CreateRequest item);

  Integer getRemainingEstimate(CreateRequest item);

  Integer getTimeSpent(CreateRequest item);

  List getLoaders();

  Comparator getComparator();

  boolean isTimeTrackable(CreateRequest item);

  /**
   * Writes the work tracked per issue: new entries, new remaining estimates and time spent.
   */
  void syncWorklogs(Map toAdd, Map remainingUpdates, Map timeSpent, boolean isBulk, ClientFactory initializer);

  JComponent createUserLabel(Lifespan life, CreateRequest item);
}
