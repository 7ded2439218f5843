/*
 * Turns a filter expression into sets of search constraints for a JIRA connection. resolveAll
 * first extends the expression through a fixed chain of combine steps. It then splits the result
 * into subfilter groups and resolves each group with resolveOne. resolveOne unions the
 * per-subgroup constraints produced by resolveFor, then narrows any project constraint to the
 * connection's monitored keys. A null from resolveFor means the part adds no constraint. An
 * AbortException means the group can match nothing, so that group is dropped.
 */
package app.issue;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class ConflictResolver {
  /**
   * The PRIMARY and SECONDARY constraints, combined into every expression first.
   */
  private static final List defaultFields = Collections15
    .unmodifiableArrayList(new Constraint[]{Constraints.PRIMARY, Constraints.SECONDARY});

  public static List resolveAll(FilterResult exp, JiraConnection jira) {
    // combine returns the builder to use next, so b is reassigned after every step.
    FilterBuilder b = FilterBuilder.of(exp);
    b = FilterOps.combine(b, defaultFields);
    b = FilterOps.combine(b, new Constraint[]{new ProjectVisibilityFilter(jira)});
    b = FilterOps.combine(b, FilterOps.EXCLUDE);
    IssueFields f = jira.getContainer().fieldBindings;
    b = FilterOps.combine(b, FieldMapper.forFields(f.getDefaultFields()));
    b = FilterOps.combine(b, FieldMapper.DEFAULT);
    b = FilterOps.combine(b, new Constraint[]{jira.getRequestState().getPrimaryFilter()});
    b = FilterOps.combine(b, new Constraint[]{jira.getRequestState().getSecondaryFilter()});
    b = FilterOps.combine(b, new Constraint[]{new ValueConstraint(f.getFieldKeys())});
    b = FilterOps.combine(b, FilterOps.EXCLUDE);
    b = FilterOps.combine(b, new Constraint[]{new ExcludeConstraint(f.getFieldKeys())});
    b = FilterOps.combine(b, DateKeys.SORTED);
    b = FilterOps.combine(b, FilterOps.INCLUDE);

    FilterResult filter = b.build();
    // break filter into subfilters
    FilterGroup subfilters = (FilterGroup) Lookup.get(FilterGroup.GROUP_KEY, filter);
    // With no group split, the whole filter is resolved as one unit, and an abort gives an empty
    // list.
    if (subfilters == null) {
      try {
        return Collections.singletonList(resolveOne(filter, jira));
      } catch (AbortException e) {
        return Collections15.emptyList();
      }
    }
    // Aborted children are skipped, so the list can be shorter than the number of children, or
    // empty.
    List matchers = Collections15.arrayList();
    for (Iterator ii = subfilters.getChildren().iterator(); ii.hasNext();) {
      FilterResult child = (FilterResult) ii.next();
      try {
        matchers.add(resolveOne(child, jira));
      } catch (AbortException e) {
        // skip this filter
      }
    }
    return matchers;
  }

  private static Set resolveOne(FilterResult filter, JiraConnection jira) throws AbortException {
    FilterGroup groups = (FilterGroup) Lookup.get(FilterGroup.SUBGROUP_KEY, filter);
    Set result;
    // Without subgroups, a null from resolveFor becomes an empty set. With subgroups, null parts
    // are skipped and the rest are unioned.
    if (groups == null) {
      result = resolveFor(filter, (JiraContext) jira);
      if (result == null)
        result = Collections15.emptySet();
    } else {
      result = Collections15.hashSet();
      for (Iterator ii = groups.getChildren().iterator(); ii.hasNext();) {
        FilterResult child = (FilterResult) ii.next();
        Set part = resolveFor(child, (JiraContext) jira);
        if (part != null) {
          result.addAll(part);
        }
      }
    }
    // resolve scope
    Set scope = jira.getMonitoredKeys();
    // With no monitored keys, the constraints are returned without a scope restriction.
    if (scope == null) {
      return result;
    }
    HashSet newResult = Collections15.hashSet();
    boolean hasProjectFilter = false;
    for (Iterator it = result.iterator(); it.hasNext();) {
      BaseMarker marker = (BaseMarker) it.next();
      if (marker instanceof ItemCollectionResult) {
        ItemCollectionResult esr = (ItemCollectionResult) marker;
        // A project constraint keeps only the projects inside scope. Items {A,B} with scope {B,C}
        // become an In filter on {B}, while items {A} with scope {B} leave nothing and abort the
        // group.
        if (IssueField.PROJECT_ID == esr.getResult()) {
          Set projects = Collections15.hashSet(esr.getItems());
          projects.retainAll(scope);
          if (projects.isEmpty()) {
            throw new AbortException();
          }
          marker = FilterFactory.createInFilter(projects);
          hasProjectFilter = true;
        }
      }
      newResult.add(marker);
    }
    // If no project constraint was present, the result is limited to the whole monitored scope.
    if (!hasProjectFilter) {
      newResult.add(FilterFactory.createInFilter(scope));
    }
    return newResult;
  }

  private static Set resolveFor(FilterResult filter, JiraContext jira) throws AbortException {
    AliasRef aliasRef = (AliasRef) Lookup.get(AliasRef.ALIAS_KEY, filter);
    CustomFieldManager cf = jira.getRequestState();
    // An alias marks the filter as negated, and its target is what gets resolved. Each branch
    // below then either drops the constraint (returns null) or aborts when it cannot express the
    // negation.
    boolean negative = aliasRef != null;
    if (aliasRef != null)
      filter = aliasRef.getTarget();
    if (Lookup.get(FilterResult.NOT_APPLICABLE, filter) != null) {
      if (negative)
        throw new AbortException();
      return null;
    }
    IssueFields f = jira.getContainer().fieldBindings;
    ListRef listRef = (ListRef) Lookup.get(ListRef.KEY, filter);
    // Under negation, the listed values are replaced by what the container's sorter returns for a
    // fresh selection built for the current user.
    if (listRef != null) {
      Artifact field = listRef.getField();
      List values = listRef.getValues();
      if (negative) {
        SearchContext sc = new SearchContext();
        IssueSelection ef = SelectionFactory.create(sc, jira.getUser());
        values = jira.getContainer().getSorter(field, values, ef);
      }
      return toSet(f.buildFieldValue(field, values));
    }
    FieldRef fieldRef = (FieldRef) Lookup.get(FieldRef.KEY, filter);
    if (fieldRef != null) {
      Artifact field = fieldRef.getField();
      // The NONE field yields no constraint, but its negation aborts the group.
      if (field.equals(Defaults.get(IssueAttributes.NONE))) {
        if (negative)
          throw new AbortException();
        return null;
      }
      if (negative)
        return null;
      // The field bindings are tried first, and the custom-field search is the fallback.
      BaseMarker fv = f.findFieldValue(field, fieldRef.getValue());
      return toSet(fv != null
        ? fv
        : cf.searchByValue(field, fieldRef.getValue()));
    }
    ValueRef valueRef = (ValueRef) Lookup.get(ValueRef.KEY, filter);
    if (valueRef != null) {
      if (negative)
        return null;
      BaseMarker baseMarker = f.findFieldValue(valueRef.getField(), valueRef.getValue());
      if (baseMarker == null) {
        baseMarker = cf.searchByValue(valueRef.getField(), (Artifact) valueRef.getValue());
      }
      return toSet(baseMarker);
    }
    DateRef fd = (DateRef) Lookup.get(DateRef.FIRST, filter);
    DateRef sd = (DateRef) Lookup.get(DateRef.SECOND, filter);
    // Only one of FIRST and SECOND is used: FIRST wins, and the flag passed on says whether FIRST
    // was the one found.
    if (fd != null || sd != null) {
      if (negative)
        return null;
      DateRef curDate = fd != null ? fd : sd;
      BaseMarker baseMarker = f.buildDateValue(curDate.getField(), curDate.getDate(), fd != null);
      if (baseMarker == null) {
        if (negative)
          throw new AbortException();
        return null;
      }
      return toSet(baseMarker);
    } else {
      DateKeys fk = (DateKeys) Lookup.get(DateKeys.NEWER, filter);
      DateKeys sk = (DateKeys) Lookup.get(DateKeys.OLDER, filter);
      if (fk != null || sk != null) {
        // At most one of NEWER and OLDER may be present.
        assert fk == null || sk == null : fk + " " + sk;
        boolean newer = fk != null;
        DateKeys k = newer ? fk : sk;
        Date date = k.getDate();
        Artifact df = k.getField();
        assert !negative;
        // Negation moves the date one day and flips the direction. Newer than day D becomes older
        // than D minus one day, and older than D becomes newer than D plus one day.
        if (negative) {
          Calendar calendar = Calendar.getInstance();
          calendar.setTime(date);
          calendar.add(Calendar.DAY_OF_YEAR, newer ? -1 : 1);
          newer = !newer;
          date = calendar.getTime();
        }
        BaseMarker baseMarker = f.buildDateValue(df, date, newer);
        return toSet(baseMarker != null
          ? baseMarker
          : cf.searchDate(df, date, newer));
      } else {
        if (filter instanceof SearchOptions2) {
          SearchOptions2 o = (SearchOptions2) filter;
          Artifact field = o.getField();
          // A search on the description field adds no constraint.
          if (field.equals(jira.getContainer().fieldBindings.descriptionField.getKey2())) {
            return null;
          }
          String value = o.getValue();

          BaseMarker bi = negative
            ? null
            : cf.searchList(field, Collections.singletonList(value), o.getFlag());
          return toSet(bi);
        }
        assert Lookup.get(Placeholders.KEY, filter) == null;
        SelectionRef exact = (SelectionRef) Lookup.get(SelectionRef.EXACT, filter);
        SelectionRef below = (SelectionRef) Lookup.get(SelectionRef.BELOW, filter);
        SelectionRef above = (SelectionRef) Lookup.get(SelectionRef.ABOVE, filter);
        if (exact != null) {
          if (negative) {
            return null;
          }
        }
        // Negation swaps the lower and upper bounds before the value is picked.
        if (negative) {
          SelectionRef tmp = below;
          below = above;
          above = tmp;
        }
        // When no selection reference is present, no constraint is produced.
        if (exact == null && below == null && above == null) {
          assert filter == Empty.KEY || filter instanceof Unresolved
            : filter;
          return null;
        }
        return toSet(pickValue(exact, below, above, cf));
      }
    }
  }

  private static Set toSet(BaseMarker filterRef) {
    // Maps null to null, so callers can tell "no constraint" apart from an empty set.
    return filterRef != null ? Collections.singleton(filterRef) : null;
  }

  /**
   * Picks exact, then below, then above. Exact alone uses searchDecimal, otherwise searchNumber;
   * the flag is true whenever above is set, even when exact is the picked value.
   */
  private static BaseMarker pickValue(SelectionRef exact, SelectionRef below, SelectionRef above,
    CustomFieldManager mgr)
  {
    SelectionRef square = exact != null ? exact : below != null ? below : above;
    if (square == null)
      return null;
    if (above == null && below == null) {
      assert exact != null;
      return mgr.searchDecimal(exact.getField(), exact.getValue());
    }
    return mgr.searchNumber(square.getField(), square.getValue(), above != null);
  }

}
