/*
 * Provides time tracking on top of issue field contexts. Getters read user name, user color,
 * estimates and worklogs for a request through its IssueFieldContext fields and session context,
 * falling back to a placeholder name, a default color or null when the request or context is
 * missing. syncWorklogs turns per-issue maps of new entries, estimate changes and time-spent
 * deltas into parallel lists. writeWorklogs stores those lists in an edit session's worklog or
 * remaining-estimate field and queues a commit task only when the session has changes.
 */
package app.issue;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.almworks.util.detach.Lifespan;

public class TimeTrackingProvider implements TimeTrackingSupport {
  /**
   * Placeholder returned whenever no user name can be read.
   */
  private static final String UNKNOWN_USER = "???-???";
  private static final Comparator TIME_ORDER = new UserNameComparator();


  /**
   * A null request, a missing field context or a null field value all give UNKNOWN_USER.
   */
  static String getUserName(CreateRequest prototypeGetter) {
    if(prototypeGetter == null) {
      return UNKNOWN_USER;
    }
    String userName = null;
    IssueFieldContext context = IssueFieldContext.of(prototypeGetter);
    if(context != null) {
      userName = (String) context.getFields().userName.get(prototypeGetter.getSessionContext());
    }
    return userName != null ? userName : UNKNOWN_USER;
  }


  public String userNameOf(CreateRequest prototypeGetter) {
    return getUserName(prototypeGetter);
  }


  /**
   * Same lookup for the user color, falling back to UserColor.DEFAULT in each missing case.
   */
  public UserColor getUserInfo(CreateRequest prototypeGetter) {
    if(prototypeGetter == null) {
      return UserColor.DEFAULT;
    }
    IssueFieldContext context = IssueFieldContext.of(prototypeGetter);
    return context == null ? UserColor.DEFAULT :
      (UserColor) Util.NN(context.getFields().userInfo.get(prototypeGetter.getSessionContext()), UserColor.DEFAULT);
  }


  /**
   * Combines the two lookups above with a single context lookup and the same fallbacks.
   */
  public Pair getUserAndColor(CreateRequest prototypeGetter) {
    String userName = null;
    UserColor userInfo = null;
    if(prototypeGetter != null) {
      IssueFieldContext context = IssueFieldContext.of(prototypeGetter);
      if(context != null) {
        SessionContext ctx = prototypeGetter.getSessionContext();
        IssueFieldSet fields = context.getFields();
        userName = (String) fields.userName.get(ctx);
        userInfo = (UserColor) fields.userInfo.get(ctx);
      }
    }
    userName = userName != null ? userName : UNKNOWN_USER;
    userInfo = userInfo != null ? userInfo : UserColor.DEFAULT;
    return Pair.create(userName, userInfo);
  }


  /**
   * Both estimate getters return null for a null request or a missing context, otherwise the raw
   * field value.
   */
  public Integer getOriginalEstimate(CreateRequest prototypeGetter) {
    if(prototypeGetter == null) {
      return null;
    }
    IssueFieldContext context = IssueFieldContext.of(prototypeGetter);
    if(context != null) {
      return (Integer) context.getFields().originalEstimate.get(prototypeGetter.getSessionContext());
    }
    return null;
  }


  public Integer getRemainingEstimate(CreateRequest prototypeGetter) {
    if(prototypeGetter == null) {
      return null;
    }
    IssueFieldContext context = IssueFieldContext.of(prototypeGetter);
    if(context != null) {
      return (Integer) context.getFields().remainingEstimate.get(prototypeGetter.getSessionContext());
    }
    return null;
  }


  /**
   * Sums duration seconds of worklog records whose issue equals the current user and whose scope
   * isn't 3. It returns null when there are no records, no prototype context or no current user,
   * but 0 when records exist and none qualify. E.g. qualifying records of 600 and 1200 seconds
   * plus a scope-3 record of 300 give 1800.
   */
  public Integer getTimeSpent(CreateRequest prototypeGetter) {
    if(prototypeGetter == null) {
      return null;
    }
    IssueFieldContext context = IssueFieldContext.of(prototypeGetter);
    if(context == null) {
      return null;
    }
    List records = (List) context.getFields().worklogs.get(prototypeGetter.getSessionContext());
    if(records != null && !records.isEmpty()) {
      IssuePrototypeContext ic = IssuePrototypeContext.of(prototypeGetter);
      if(ic == null) {
        return null;
      }
      ColumnValue currentUser = ic.getCurrentUser();
      if(currentUser == null) {
        return null;
      }
      int sum = 0;
      for(Iterator it = records.iterator(); it.hasNext();) {
        WorklogRecord value = (WorklogRecord) it.next();
        if(currentUser.equals(value.getIssue()) && value.getScope() != 3) {
          int duration = value.getDurationSeconds();
          sum += duration;
        }
      }
      return sum;
    } else {
      return null;
    }
  }


  /**
   * Returns a fresh list on each call: the WorklogMath loader followed by an IssueResolver bound
   * to this provider.
   */
  public List getLoaders() {
    List loaders = Collections15.arrayList();
    loaders.add(WorklogMath.createLoader());
    loaders.add(new IssueResolver(this));
    return loaders;
  }


  public Comparator getComparator() {
    return TIME_ORDER;
  }


  /**
   * True only when the request maps to an issue source that allows WORKLOG, whose connection isn't
   * offline, and for which WorklogManager.hasPermission passes with these arguments.
   */
  public boolean isTimeTrackable(CreateRequest extractor) {
    if(extractor == null) {
      return false;
    } else {
      IssueSource src = IssueSource.fromRequest(extractor);
      if(src == null) {
        return false;
      } else if(!src.isAllowed(ActionRule.WORKLOG)) {
        return false;
      } else {
        JiraContext cc = (JiraContext) src.getContext();
        if(cc.getConnectionState().isOffline()) {
          return false;
        }
        return WorklogManager.hasPermission(extractor, 1, 256, true);
      }
    }
  }


  public void syncWorklogs(Map toAdd, Map remainingUpdates, Map timeSpent, boolean isBulk, ClientFactory initializer) {
    // Handles each issue that appears as a key in any of the three maps, whether or not it has new
    // entries.
    Set issues = (Set) SetUtil.union(new Collection[]{toAdd.keySet(), remainingUpdates.keySet(), timeSpent.keySet()});
    for(Iterator it = issues.iterator(); it.hasNext();) {
      Issue issue = (Issue) it.next();
      List records = (List) toAdd.get(issue);
      List times = Collections15.arrayList();
      List amounts = Collections15.arrayList();
      List comments = Collections15.arrayList();
      if(records != null) {
        // Sorting happens in place, so the caller's list in toAdd is reordered.
        Collections.sort(records);
        for(Iterator it2 = records.iterator(); it2.hasNext();) {
          WorklogEntry w = (WorklogEntry) it2.next();
          times.add(Long.valueOf(w.getTime()));
          amounts.add(Integer.valueOf(w.getAmount()));
          comments.add(w.getComment());
        }
      }
      Integer deltaToAdd = (Integer) timeSpent.get(issue);
      // A nonzero delta is spread over existing amounts; with no entries, a positive delta becomes
      // one entry and a negative one is dropped.
      if(deltaToAdd != null && deltaToAdd.intValue() != 0) {
        if(times.isEmpty()) {
          if(deltaToAdd.intValue() > 0) {
            // The new entry's time is set WorklogMath.toMillis(delta) before the current time, and
            // it has no comment.
            times.add(System.currentTimeMillis() - WorklogMath.toMillis(deltaToAdd.intValue()));
            amounts.add(deltaToAdd);
            comments.add(null);
          }
        } else {
          WorklogMath.distribute(amounts, deltaToAdd.intValue());
        }
      }
      EstimateChange newEstimate = (EstimateChange) remainingUpdates.get(issue);
      // When time was spent but no estimate change was given, the issue's original estimate
      // becomes the new estimate; with neither, timeSpentDelta stays null.
      if(newEstimate == null && deltaToAdd != null && deltaToAdd.intValue() != 0) {
        Integer oldRemaining = getOriginalEstimate(issue);
        if(oldRemaining != null) {
          newEstimate = EstimateChange.of(oldRemaining);
        }
      }
      Integer timeSpentDelta =
        newEstimate != null ? WorklogMath.computeDelta(records, newEstimate, false) : null;
      writeWorklogs(issue, times, amounts, comments, timeSpentDelta, isBulk, initializer);
    }
  }


  /**
   * Returns without writing when the issue has no field context, no prototype context or no
   * current user; the missing-user case is logged as a warning. Otherwise it opens an edit session
   * and either appends worklog records or, when there are no new entries, sets the remaining
   * estimate field to timeSpentDelta.
   */
  private void writeWorklogs(Issue extractor, List createdTimes, List deltas, List comments,
    Integer timeSpentDelta, boolean isBulk, ClientFactory initializer) {
    // The three lists are parallel: index i in each describes the same entry.
    assert createdTimes.size() == deltas.size() && deltas.size() == comments.size();
    IssueFieldContext context = IssueFieldContext.of(extractor);
    if(context == null) {
      return;
    }
    IssueFieldSet fields = context.getFields();
    IssuePrototypeContext cc = IssuePrototypeContext.of(extractor);
    if(cc == null) {
      return;
    }
    ColumnValue authorId = cc.getCurrentUser();
    if(authorId == null) {
      Log.warn("no user for connection " + cc + " artifact " + extractor);
      return;
    }
    EditSession reporter = EditSession.open(extractor);
    ObservableHandle reporterSrc = reporter.getHandle();
    // One SessionContext is reused and cleared before each load.
    SessionContext ctx = new SessionContext();
    if(!createdTimes.isEmpty()) {
      // A computed delta selects NEW_ESTIMATE mode for the added records; otherwise AUTO_ESTIMATE
      // is used.
      Long mode = timeSpentDelta != null ? WorklogModes.NEW_ESTIMATE : WorklogModes.AUTO_ESTIMATE;
      FilterOperator field = fields.worklogs;
      ctx.clear();
      field.load(ctx, reporterSrc);
      List records = Collections15.arrayList((Collection) field.getValue(ctx));
      for(int i = 0; i < createdTimes.size(); i++) {
        Integer amount = (Integer) deltas.get(i);
        // Amounts below WorklogMath.MIN_AMOUNT produce no record at all.
        if(amount.intValue() < WorklogMath.MIN_AMOUNT) {
          continue;
        }
        records.add(new WorklogRecord(null, authorId, ((Long) createdTimes.get(i)).longValue(),
          amount.intValue(), TextValue.create((String) comments.get(i)), null, null, mode, 1, 1));
      }
      // With a delta, the last record in the list is replaced with withSequence(toMillis(delta),
      // 1). That record is the last new one if any was added, otherwise the last loaded one.
      if(timeSpentDelta != null && !records.isEmpty()) {
        int lastIndex = records.size() - 1;
        WorklogRecord changed = ((WorklogRecord) records.get(lastIndex))
          .withSequence(Long.valueOf(WorklogMath.toMillis(timeSpentDelta.intValue())), 1);
        records.set(lastIndex, changed);
      }
      field.setValue(ctx, records);
      field.save(reporterSrc, ctx);
    } else if(timeSpentDelta != null) {
      FilterOperator field = fields.remainingEstimate;
      ctx.clear();
      field.load(ctx, reporterSrc);
      field.setValue(ctx, timeSpentDelta);
      field.save(reporterSrc, ctx);
    }
    // The commit runs later on BackgroundExecutor.QUEUE rather than on the calling thread.
    if(reporter.hasChanges()) {
      BackgroundExecutor.QUEUE.submit(new CommitTask(this, reporter, isBulk, initializer));
    }
  }


  /**
   * Returns null for a null request or a missing context; otherwise it builds a label from the
   * user name and user info fields, passing the default FieldSetSource for two builder arguments.
   */
  public JComponent createUserLabel(Lifespan life, CreateRequest extractor) {
    if(extractor == null) {
      return null;
    }
    IssueFieldContext context = IssueFieldContext.of(extractor);
    if(context != null) {
      IssueFieldSet fields = context.getFields();
      FieldSetSource values = FieldSetSource.getDefault();
      UserLabelBuilder controller =
        new UserLabelBuilder(life, fields.userName, values, values, fields.userInfo, extractor.getSessionContext());
      return controller.build();
    }
    return null;
  }
}
