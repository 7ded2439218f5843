/*
 * Fixed enumeration of four type attributes: ID, NAME, DESCRIPTION and ICON. The private
 * constructor keeps other classes from adding instances, and allKeys asks EnumBase.allOf for the
 * instances of this class.
 */
package jira;

import app.issue.*;

import java.util.Collection;

public final class TypeAttribute extends EnumBase {
  public static final TypeAttribute ID = new TypeAttribute("ID");
  public static final TypeAttribute NAME = new TypeAttribute("NAME");
  public static final TypeAttribute DESCRIPTION = new TypeAttribute("DESCRIPTION");
  public static final TypeAttribute ICON = new TypeAttribute("ICON");

  private TypeAttribute(String name) {
    super(name);
  }

  public static Collection allKeys() {
    return allOf(TypeAttribute.class);
  }
}
