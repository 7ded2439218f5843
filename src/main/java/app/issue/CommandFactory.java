package app.issue;

import org.almworks.util.Util;

/**
 * Builds the conditions of queries over stored issue values. In and and or, a missing or EMPTY
 * operand leaves the other one alone.
 */
public class CommandFactory {
  /**
   * The value under the attribute equals the given one. The flag tells whether the attribute holds
   * a reference to an item or a plain value; an item is matched by a version or sink of it too.
   */
  public Constraint equalTo(final Object attribute, final Object value, boolean reference) {
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return FieldUtils.equal(item.get(attribute), value);
      }
    });
  }

  /**
   * The item has a value under the attribute.
   */
  public Constraint createFieldTerm(final Object attribute, boolean reference) {
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return item.get(attribute) != null;
      }
    });
  }

  /**
   * The value under the attribute in the item's version at hand.
   */
  public FieldSetSource ref(final Object attribute, boolean reference) {
    return new FieldSetSource<ArtifactValue, Object>() {
      public Object convert(ArtifactValue item) {
        return item.get(attribute);
      }
    };
  }

  /**
   * The value under the attribute in the given version of the item, or null when the item has no
   * such version.
   */
  public FieldSetSource ref(final Object attribute, final Flags version, boolean reference) {
    return new FieldSetSource<ArtifactValue, Object>() {
      public Object convert(ArtifactValue item) {
        FieldValue handle = item.getFieldValue();
        ArtifactValue other = handle instanceof StoreItem ? ((StoreItem) handle).getVersion(version) : item;
        return other == null ? null : other.get(attribute);
      }
    };
  }

  /**
   * The value as an operand of compare; alone it matches the items that have a value.
   */
  public Expression wrap(FieldSetSource value) {
    return new Operand(value);
  }

  /**
   * The items where the operand's value equals the other value.
   */
  public Constraint compare(Expression operand, final FieldSetSource value) {
    final FieldSetSource left = ((Operand) operand).value;
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return Util.equals(left.convert(item), value.convert(item));
      }
    });
  }

  public Constraint and(final Expression first, final Expression second) {
    if (isEmpty(first) || isEmpty(second))
      return new Constraint(isEmpty(first) ? orEmpty(second) : first);
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return first.matches(item) && second.matches(item);
      }
    });
  }

  public Constraint or(final Expression first, final Expression second) {
    if (isEmpty(first) || isEmpty(second))
      return new Constraint(isEmpty(first) ? orEmpty(second) : first);
    return new Constraint(new Expression() {
      public boolean matches(ArtifactValue item) {
        return first.matches(item) || second.matches(item);
      }
    });
  }

  public Constraint negate(Expression expression) {
    Constraint negated = new Constraint(orEmpty(expression));
    negated.negate();
    return negated;
  }

  private static boolean isEmpty(Expression expression) {
    return expression == null || expression == Expression.EMPTY;
  }

  private static Expression orEmpty(Expression expression) {
    return expression == null ? Expression.EMPTY : expression;
  }

  private static class Operand implements Expression {
    final FieldSetSource value;

    Operand(FieldSetSource value) {
      this.value = value;
    }

    public boolean matches(ArtifactValue item) {
      return value.convert(item) != null;
    }
  }
}
