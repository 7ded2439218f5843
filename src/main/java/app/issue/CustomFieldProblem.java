/*
 * Describes the result of checking custom fields against a project and issue type as an integer
 * problem code plus the fields involved, and turns it into a user message. Code 0 means no
 * problem, getMessage builds text for codes 1 to 4 from the stored sets and the project and type
 * names, and isSameProblem lets callers treat two results as one problem.
 */
package app.issue;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.almworks.util.StringUtil;

class CustomFieldProblem {
  private final int problemType;
  private final FieldValue2 project;
  private final FieldValue2 issueType;
  private final Set invalidFields;
  private final Set unconfiguredFields;

  /**
   * The sets are kept as given, not copied; invalidFields feeds codes 1 and 3, and
   * unconfiguredFields feeds code 4.
   */
  CustomFieldProblem(int problemType, FieldValue2 project, FieldValue2 issueType, Set invalidFields, Set unconfiguredFields) {
    this.problemType = problemType;
    this.project = project;
    this.issueType = issueType;
    this.invalidFields = invalidFields;
    this.unconfiguredFields = unconfiguredFields;
  }

  public boolean isValid() {
    return problemType == 0;
  }

  public String getMessage() {
    StringBuilder s;
    switch (problemType) {
      case 0:
        return null;
      case 1:
        // Project is checked first, so with project null and fields {A, B} the text starts
        // "Project is not specified"; an empty invalid set gives null, meaning no message.
        return invalidFields.isEmpty() ? null : ((project == null ? "Project" : "Type") + " is not specified, following custom fields are invalid: " + joinFieldNames(invalidFields));
      case 2:
        return "Issue type is invalid, cannot verify custom fields";
      case 3:
        s = StringUtils2.append((StringBuilder) null, (CharSequence) "No custom fields are configured for ");
        s = appendProjectAndType(s, project, issueType);
        s.append(". ");
        // Both nouns get the same count, invalidFields.size(), so they agree with each other.
        s.append(Grammar.plural("Value", invalidFields.size()));
        s.append(" you have specified for custom ");
        s.append(Grammar.plural("field", invalidFields.size()));
        s.append(' ');
        s.append(joinFieldNames(invalidFields));
        s.append(" may be lost on upload");
        return s.toString();
      case 4:
        return describeUnconfiguredFields();
      default:
        assert false : problemType;
        return null;
    }
  }

  private static String joinFieldNames(Collection fields) {
    Collection names = FilterOperator.NAME.collectList(fields);
    return StringUtil.implode(names, ", ");
  }

  private static StringBuilder appendProjectAndType(StringBuilder builder, FieldValue2 project, FieldValue2 type) {
    builder = StringUtils2.append(builder, "");
    // Project and type must be non-null here, since getName is called on both without a check.
    builder.append("project ").append(project.getName());
    builder.append(" and type ").append(type.getName());
    return builder;
  }

  private String describeUnconfiguredFields() {
    // Code 4 requires at least one unconfigured field; an empty set returns null.
    if (unconfiguredFields.isEmpty()) {
      assert (false);
      return null;
    }
    StringBuilder b = new StringBuilder();
    Iterator it = unconfiguredFields.iterator();
    // The first name is read before branching so a single field gets its own sentence; with two or
    // more, the names follow a colon, joined by commas.
    String firstName = ((FilterOperator) it.next()).getName();
    if (!it.hasNext()) {
      b.append("Custom field ").append(firstName).append(" is not configured for ");
      appendProjectAndType(b, project, issueType);
      b.append(". Value for this field may be lost during upload");
    } else {
      b.append("Following custom fields are not allowed for ");
      appendProjectAndType(b, project, issueType);
      b.append(": ").append(firstName);
      while (it.hasNext())
        b.append(", ").append(((FilterOperator) it.next()).getName());
      b.append(". Values for these fields may be lost during upload");
    }
    return b.toString();
  }

  public boolean isSameProblem(CustomFieldProblem other) {
    // For codes other than 4, matching codes are enough even if the field sets differ; for code 4
    // the unconfigured sets must hold the same members in any order, so {A, B} and {B, A} count as
    // the same.
    if (problemType != 4 && problemType == other.problemType)
      return true;
    if (problemType == 4 && other.problemType == 4) {
      ComponentPair diff = CollectionUtil.diff(unconfiguredFields, other.unconfiguredFields);
      return ((Collection) diff.getFirst()).isEmpty() && ((Collection) diff.getSecond()).isEmpty();
    }
    return false;
  }
}
