/*
 * Shared column keys plus the contract a field type offers: its default and source artifacts,
 * collecting updates for a project, its sort order, a value per column key, the value list and the
 * field type.
 */
package app.issue;

import java.util.List;

import org.almworks.util.TypedKey;

public interface ColumnKeys {
  TypedKey idColumn = TypedKey.create("ID");

  TypedKey constOrderColumn = TypedKey.create("CONST_ORDER");

  TypedKey idStringColumn = TypedKey.create("ID_STRING");

  TypedKey queryIdColumn = TypedKey.create("QUERY_ID");

  TypedKey displayStringColumn = TypedKey.create("DISPLAY_STRING");

  TypedKey iconColumn = TypedKey.create("ICON");

  TypedKey fullNameKey = TypedKey.create("FULL_NAME");

  Artifact getDefaultValue();

  Artifact getSourceArtifact();

  UpdateResult collectUpdates(IssueStore issueStore, ProjectGroup project);

  SortOrder getSortOrder();

  Object getValue(TypedKey columnId, ArtifactValue issue);

  List getValues();

  FieldType3 getFieldType();
}
