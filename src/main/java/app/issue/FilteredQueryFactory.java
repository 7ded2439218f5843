/*
 * Turns query arguments into a composite filter. The composite joins a FieldMatch of the given
 * filters against the argument values with substring matches on the item fields, so a value
 * matches if any of them does, or none of them when inverted.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.TypedKey;

class FilteredQueryFactory extends QueryFactory {
  final Collection filters;
  final Collection items;
  final CustomFieldManager owner;

  FilteredQueryFactory(CustomFieldManager owner, TypedKey key, Collection filters, Collection items) {
    super(key);
    this.owner = owner;
    this.filters = filters;
    this.items = items;
  }

  /**
   * With invert, OR becomes AND and each constraint, the FieldMatch constraint included, is
   * negated. Only textual fields that support any-substring search get a
   * substring constraint.
   */
  protected FilterResult createFilter(QueryArguments artifact, boolean invert) {
    List refs = artifact.getValues();
    CompositeFilter coll = new CompositeFilter();
    // The operator goes into the composite before any constraint.
    coll.add(invert ? BoolOperator.AND : BoolOperator.OR);
    Constraint match = new Constraint(new FieldMatch(filters, refs, FieldMatch.MATCH_ANY));
    if (invert)
      match.negate();
    coll.add(match);
    for (Iterator ii = items.iterator(); ii.hasNext();) {
      ConfiguredField field = (ConfiguredField) ii.next();
      // Fields are skipped unless their label is textual and their handler has a store for the
      // any-substring operator.
      if (!JiraFieldTypes.isTextual(field.getLabel()) || field.getHandler().getStore(SearchOperators.anySubstringKey) == null)
        continue;
      Constraint constraint = new Constraint(SubstringMatch.create(field.getArtifact(), refs));
      if (invert)
        constraint.negate();
      coll.add(constraint);
    }
    return coll;
  }
}
