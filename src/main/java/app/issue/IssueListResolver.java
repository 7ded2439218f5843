package app.issue;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Reads the issues that stored pointers name: their latest stored values, in order.
 */
public class IssueListResolver {
  public List resolve(FieldValue[] issues) {
    List result = Collections15.arrayList(issues.length);
    for (int i = 0; i < issues.length; i++) {
      ArtifactValue value = issues[i].getArtifactValue();
      if (value != null)
        result.add(value);
    }
    return result;
  }
}
