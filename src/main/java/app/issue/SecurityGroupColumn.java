/*
 * Reads security-group values for an issue column. It keys each group by its name and writes a
 * group through the provider. initialize and applyChanges both call writeGroup, and applyChanges
 * also reports success.
 */
package app.issue;

import org.almworks.util.Log;

class SecurityGroupColumn extends ArtifactReader {
  final SecurityGroupProvider provider;

  public SecurityGroupColumn(SecurityGroupProvider provider) {
    // The base reader gets the provider's group key and id field.
    super(provider.groupKey, provider.idField);
    this.provider = provider;
  }

  /**
   * A group without a name is logged, and "" is used so that getKey never returns null.
   */
  public String getSecurityGroupName(FieldValues group) {
    String name = (String) group.get(ProjectRoleFields.nameKey);
    if (name == null) {
      Log.warn("bad security group " + group);
      name = "";
    }
    return name;
  }

  public void writeValue(ArtifactSink sink, FieldValues group, IssueProvider provider) {
    this.provider.writeGroup(sink, group);
  }

  public boolean checkValue(ArtifactSink sink, FieldValues group, IssueProvider provider) {
    // True only when the sink holds no errors after the write, so errors already in the sink also
    // yield false.
    this.provider.writeGroup(sink, group);
    return !sink.hasErrors();
  }

  @Override
  public void initialize(ArtifactSink sink, Object value, IssueProvider provider) {
    writeValue(sink, (FieldValues) value, provider);
  }

  @Override
  public Object getKey(Object value) {
    return getSecurityGroupName((FieldValues) value);
  }

  @Override
  public boolean applyChanges(ArtifactSink sink, Object value, IssueProvider provider) {
    return checkValue(sink, (FieldValues) value, provider);
  }
}
