/*
 * Keeps a user list, its count and a flag for the current user as three bindings on an issue,
 * created in the constructor under the field key with the suffixes .list, .count and .me. apply
 * loads server values into a sink, and writeTo and syncValues send the changes found in edited
 * values. matches detects those changes, and applyTo copies the three values from the issue's
 * VALUES version. setupDefaults keeps the three configs consistent with each other, and the two
 * build methods assemble sort and boolean specs around the list and flag configs.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class UserListField implements FieldChange {
  private final String fieldKey;
  final UserGroupField fieldType;
  /**
   * When false, syncValues only logs the users it would add or remove.
   */
  private final boolean writable;
  /**
   * Issue field under which syncValues sends removed and added users.
   */
  private final IssueField listKey;
  private final IssueField countKey;
  /**
   * Issue field through which writeTo sends the current-user flag.
   */
  private final IssueField meKey;
  /**
   * The issue field of the count, such as the votes.
   */
  public IssueField getDescriptor() {
    return countKey;
  }

  public final FieldBinding listField;
  public final FieldBinding countField;
  public final FieldBinding meField;

  public UserListField(FieldBuilder fb, String fieldKey, UserGroupField fieldType, IssueField entryKeys, IssueField countField, IssueField meKey, String listName, String countName, String meName, boolean writable) {
    this.fieldKey = fieldKey;
    this.fieldType = fieldType;
    listKey = entryKeys;
    countKey = countField;
    this.meKey = meKey;
    this.writable = writable;
    listField = fb.addArrayField(fieldKey + ".list", listName, fieldType.getDefaultValue(), true);
    this.countField = fb.addIntegerField(fieldKey + ".count", countName, true);
    meField = fb.addBooleanField(fieldKey + ".me", meName, true);
  }

  @Override
  public String getKey() {
    return fieldKey;
  }

  @Override
  public void apply(ArtifactSink sink, IssueBuilder builder, IssueProvider provider) {
    // Any one of the three values is enough to go on; with none of them, the sink is left as it
    // is.
    List list = builder.has(listKey) ? (List)builder.get(listKey) : null;
    Integer count = (Integer)builder.get(countKey);
    Boolean me = (Boolean)builder.get(meKey);
    if(me == null && count == null && list == null)
      return;
    // A count of 0 takes precedence over the other values: the list is emptied, the count is set
    // to 0 and the flag to false.
    if(count != null && count.intValue() == 0) {
      assert list == null || list.isEmpty() : list;
      countField.setValue(sink, Integer.valueOf(0));
      listField.setOrUnsetValue(sink, Artifact.EMPTY_ARRAY);
      meField.setValue(sink, Boolean.FALSE);
    }
    else if(list != null) {
      List users = Collections15.arrayList();
      Iterator iterator = list.iterator();
      while(iterator.hasNext()) {
        String login = (String)iterator.next();
        // Logins that findUser cannot resolve are dropped; with logins a, b and x, where x is
        // unknown and no count is given, the list holds two users and the count is 2.
        FieldValue user = fieldType.findUser(login, provider);
        if(user != null)
          users.add(user);
      }
      int i = users.size();
      Artifact[] userArray = i == 0 ? Artifact.EMPTY_ARRAY : (Artifact[])users.toArray(new FieldValue[i]);
      listField.setValue(sink, userArray);
      countField.setValue(sink, Integer.valueOf(count != null ? count.intValue() : i));
      // Without an explicit flag, the flag is true when the resolved users contain the artifact
      // from the prototype context's getCurrentIssue.
      IssuePrototypeContext issuePrototypeContext = (IssuePrototypeContext)provider.fetchValue(IssuePrototypeContext.PRIVATE_METADATA_KEY);
      Artifact artifact = issuePrototypeContext.getCurrentIssue();
      meField.setValue(sink, Boolean.valueOf(me != null ? me.booleanValue() : users.contains(artifact)));
    }
    else {
      // only the count or the "me" flag is known: reset the list when they changed
      Integer oldCount = (Integer)countField.loadValue((Artifact)sink);
      Boolean oldMe = (Boolean)meField.loadValue((Artifact)sink);
      // Nothing changes when each given value equals the stored one; otherwise the list is unset
      // and the count and flag take the given values, or are unset where null.
      if((count == null || Util.equals(count, oldCount)) && (me == null || Util.equals(me, oldMe)))
        return;
      listField.unset(sink);
      countField.setOrUnsetValue(sink, count);
      meField.setOrUnsetValue(sink, me);
    }
  }

  @Override
  public void writeTo(IssueRequestParams req, Map values, ArtifactValue issue) {
    Artifact artifact = null;
    // The flag is sent only when the edited values hold it, and only then is the current user
    // looked up, from the root context of the issue's source.
    Boolean me = (Boolean)meField.readFromMap(values);
    if(me != null) {
      req.setValue(meKey, me);
      IssueSource issueSource = IssueSource.resolveFor(issue, (WorkspaceService)ServiceLocator.get(WorkspaceService.class));
      if(issueSource != null) {
        JiraContext coreContext = issueSource.getCoreContext();
        IssueContext issueContext = coreContext.getRoot();
        artifact = issueContext.getArtifact();
      }
    }
    syncValues(req, values, issue, artifact);
  }

  // uploads the users added and removed against the stored list, skipping the current user
  private void syncValues(IssueRequestParams req, Map values, ArtifactValue issue, Artifact current) {
    // Without edited users, a history or a stored state, nothing is sent.
    Artifact newUsers[] = (Artifact[])listField.readFromMap(values);
    if(newUsers == null)
      return;
    ItemHistory resolver = issue.getHistory();
    if(resolver == null)
      return;
    ArtifactValue stored = resolver.getState(false);
    if(stored == null)
      return;
    Artifact oldUsers[] = (Artifact[])Util.NN(listField.get(stored), Artifact.EMPTY_ARRAY);
    Set newset = Collections15.linkedHashSet(newUsers);
    // Stored users missing from the new set are sent with addLabel, and what remains in newset
    // afterwards is the added users, sent with addTag; for stored [A, B] and new [B, C], A goes
    // through addLabel and C through addTag.
    for(Artifact oldUser : oldUsers) {
      if(newset.remove(oldUser) || current != null && FieldUtils.equal(oldUser, current))
        continue;
      String s = fieldType.toDisplayName(oldUser);
      // Users without a display name are not sent.
      if(s == null)
        continue;
      if(!writable)
        Log.warn(this + ": cannot upload removing [" + s + "]");
      else
        req.addLabel(listKey, s);
    }

    Iterator iterator = newset.iterator();
    do {
      if(!iterator.hasNext())
        break;
      Artifact newUser = (Artifact)iterator.next();
      // current is non-null only when writeTo sent the flag, so that user is left out of the list
      // changes in both loops.
      if(current != null && FieldUtils.equal(newUser, current))
        continue;
      String login = fieldType.toDisplayName(newUser);
      if(login != null)
        if(!writable)
          Log.warn(this + ": cannot upload adding [" + login + "]");
        else
          req.addTag(listKey, login);
    } while(true);
  }

  @Override
  public boolean matches(FieldValue issue, Map values) {
    ArtifactValue orig = issue.getVersion(Flags.VALUES);
    // Returns true when the edited values differ from the VALUES version, comparing the list in
    // order first and otherwise the flag; with neither edited, it returns false.
    Artifact users[] = (Artifact[])listField.readFromMap(values);
    if(users != null)
      return !Util.arraysOrderEqual(users, (Object[])listField.get(orig));
    Boolean me = (Boolean)meField.readFromMap(values);
    if(me != null)
      return !Util.equals(me, meField.get(orig));
    else
      return false;
  }

  @Override
  public void applyTo(SyncState context, ArtifactSink sink, IssueSession session) {
    // Copies all three values from the VALUES version and unsets the ones it lacks.
    ArtifactValue issue = sink.getHistory().getVersion(Flags.VALUES);
    listField.setOrUnsetValue(sink, listField.get(issue));
    countField.setOrUnsetValue(sink, countField.get(issue));
    meField.setOrUnsetValue(sink, meField.get(issue));
  }

  public void setupDefaults(DefaultsContext context) {
    // When the context contains neither the flag nor the list config, all three are added, and
    // when notContains is false for both, all three are removed; only in the other cases are the
    // two list defaults compared.
    if(!context.contains(meField.getFieldConfig()) && !context.contains(listField.getFieldConfig())) {
      context.addValues(new Artifact[] {
        meField.getFieldConfig(), countField.getFieldConfig(), listField.getFieldConfig()
      });
      return;
    }
    if(!context.notContains(meField.getFieldConfig()) && !context.notContains(listField.getFieldConfig())) {
      context.removeValues(new Artifact[] {
        meField.getFieldConfig(), countField.getFieldConfig(), listField.getFieldConfig()
      });
      return;
    }

    ArtifactValue schemeDefaults1 = context.getValue1();
    ArtifactValue schemeDefaults2 = context.getValue2();
    ArtifactValue added = context.getValue3();

    IssueSource source = IssueSource.resolveFor(context.getSource(), (WorkspaceService)ServiceLocator.get(WorkspaceService.class));
    if(source == null) {
      assert false;
      return;
    }
    Artifact defaultUser = source.getCoreContext().getIssue();
    Artifact doers1[] = (Artifact[])listField.get(schemeDefaults1);
    Artifact doers2[] = (Artifact[])listField.get(schemeDefaults2);
    if(doers1 != null) {
      if(doers2 != null)
        normalizeSelection(context);
      else
        applyAddedUser(context, schemeDefaults2, added, defaultUser, doers1);
    } else if(doers2 != null) {
      context.removeValues(new Artifact[] {
        meField.getFieldConfig(), countField.getFieldConfig(), listField.getFieldConfig()
      });
    } else
      applyDefaultsFromIds(context, schemeDefaults1, schemeDefaults2, added);
  }

  private void applyDefaultsFromIds(DefaultsContext context, ArtifactValue schemeDefaults1, ArtifactValue schemeDefaults2, ArtifactValue added) {
    // Without the flag config, the flag and count are added; otherwise a non-null first flag that
    // differs from the second stops here, and if not, the flag is removed and the count config
    // follows whether the first defaults hold a count.
    if(!context.contains(meField.getFieldConfig()))
      context.addValues(new Artifact[] {
        meField.getFieldConfig(), countField.getFieldConfig()
      });
    else {
      Boolean me1 = (Boolean)meField.get(schemeDefaults1);
      Boolean me2 = (Boolean)meField.get(schemeDefaults2);
      if(me1 != null && !me1.equals(me2))
        return;
      context.removeValues(new Artifact[] {
        meField.getFieldConfig()
      });
      Integer count = (Integer)countField.get(schemeDefaults1);
      if(count == null)
        context.removeValues(new Artifact[] {
          countField.getFieldConfig()
        });
      else
        context.addValues(new Artifact[] {
          countField.getFieldConfig()
        });
    }
  }

  // keeps the default user in or out of the list as the "me" flag says, unless the user change already decided it
  private void applyAddedUser(DefaultsContext context, ArtifactValue schemeDefaults2, ArtifactValue added, Artifact defaultUser, Artifact doers1[]) {
    // Starts from the first list; for example, with doers1 [A], a true flag in schemeDefaults2 and
    // defaultUser U absent from the diff's second part, the result is [A, U] with count 2 and flag
    // true.
    Artifact result[] = doers1;
    if(defaultUser != null && context.contains(meField.getFieldConfig())) {
      ComponentPair listDiff = ListHelpers.diff(toList((Artifact[])listField.get(added)), toList(doers1));
      Boolean me = (Boolean)meField.get(schemeDefaults2);
      boolean addMe = me != null && me.booleanValue();
      if(addMe) {
        // Returning here sets nothing in the context, so the three values keep what they had.
        if(FieldUtils.containsItem((Collection)listDiff.getSecond(), defaultUser))
          return;
        if(!FieldUtils.containsItem(toList(result), defaultUser)) {
          List list = Collections15.arrayList(result);
          list.add(defaultUser);
          result = (Artifact[])list.toArray(new Artifact[list.size()]);
        }
      } else {
        if(FieldUtils.containsItem((Collection)listDiff.getFirst(), defaultUser))
          return;
        if(FieldUtils.containsItem(toList(result), defaultUser)) {
          List list = Collections15.arrayList(result);
          list.remove(defaultUser);
          result = (Artifact[])list.toArray(new Artifact[list.size()]);
        }
      }
    }
    context.setValue(listField.getFieldConfig(), result);
    context.setValue(countField.getFieldConfig(), Integer.valueOf(result.length));
    // The count always matches the stored array length, and the flag is recomputed from that
    // array, false without a default user.
    context.setValue(meField.getFieldConfig(), Boolean.valueOf(defaultUser != null ? FieldUtils.containsItem(toList(result), defaultUser) : false));
  }

  private List toList(Artifact artifactValue[]) {
    // A null array is treated as an empty list.
    return artifactValue != null ? Arrays.asList(artifactValue) : Collections.emptyList();
  }

  private void normalizeSelection(DefaultsContext context) {
    // Acts only when isSet reports the list as not set; the value must be a FieldValue[] or
    // convert to one, and the count becomes its length, so three users give 3.
    if(DefaultsUtils.isSet(context, listField.getFieldConfig()))
      return;
    Object value = context.getValue(listField.getFieldConfig());
    Object unused = null;
    FieldValue users[];
    if(value instanceof FieldValue[])
      users = (FieldValue[])value;
    else if(value instanceof ConvertibleValue)
      users = (FieldValue[])((ConvertibleValue)value).getValue(FieldValue[].class);
    else {
      assert false;
      return;
    }
    if(users == null) {
      assert false;
      return;
    }
    context.setValue(countField.getFieldConfig(), Integer.valueOf(users.length));
    // The flag config is toggled: removed when present, added when absent.
    if(context.contains(meField.getFieldConfig())) {
      context.removeValues(new Artifact[] {
        meField.getFieldConfig()
      });
    } else
      context.addValues(new Artifact[] {
        meField.getFieldConfig()
      });
  }

  /**
   * Parts are added in a fixed order: sort key, ascending order, group key, SortDefaults.NONE,
   * Joiners.join("", ","), then the list provider bound to this field.
   */
  public SpecBuilder buildSortOrder(IssueValues2 connector) {
    SpecBuilder result = SpecBuilder.create();
    result.addPart(listField.getFieldConfig().getSortKey());
    result.addPart(ListHelpers.ascending());
    result.setPart(listField.getFieldConfig().getGroupKey());
    result.addPart(SortDefaults.NONE);
    result.setPart(Joiners.join("", ","));
    result.addPart(new IssueListProvider(this, listField.getFieldConfig(), fieldType.getFieldType(), fieldType.getNullValue(), connector, null, false));
    return result;
  }

  private Artifact toUser(SourceRef userRef) {
    if(userRef == null)
      return null;
    Artifact item = null;
    try {
      IssueSource issueRef = (IssueSource)userRef;
      JiraContext coreContext = issueRef.getCoreContext();
      IssueContext issueContext = coreContext.getRoot();
      item = issueContext.getArtifact();
    } catch(ClassCastException e) {
      return null;
    }
    return item;
  }

  /**
   * Built like buildSortOrder but for the flag, in descending order, with the default join and
   * FilterDefaults.NONE and Defaults.NONE parts.
   */
  public SpecBuilder buildBooleanSpec(IssueFilter filter) {
    SpecBuilder result = SpecBuilder.create();
    result.addPart(meField.getFieldConfig().getSortKey());
    result.setPart(meField.getFieldConfig().getGroupKey());
    result.addPart(ListHelpers.descending());
    result.addPart(SortDefaults.NONE);
    result.setPart(Joiners.defaultJoin());
    result.addPart(new FlagFieldDelegate(this, meField.getFieldConfig(), Boolean.class, filter));
    result.addPart(FilterDefaults.NONE);
    result.addPart(Defaults.NONE);
    return result;
  }

  @Override
  public String toString() {
    // Used as the prefix of the warnings logged from syncValues.
    return "ULTL[" + fieldKey + "]";
  }

  /**
   * Adds the attributes that the field keeps on an issue: the user list, its count and the
   * current user's flag.
   */
  public void collect(AttributeCollector target) {
    // The list attribute goes through addReferences, while the count and the flag go through add.
    target.addReferences(listField.getKey2());
    target.add(countField.getKey2(), meField.getKey2());
  }
}
