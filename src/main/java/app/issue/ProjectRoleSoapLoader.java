/*
 * Gathers groups and project roles from two places into one map keyed by id string: role entries
 * already fetched over SOAP, then options of the commentLevel select in a sample add-comment HTML
 * page. A later entry with the same id updates the earlier record. If anything was found, the
 * records are stored as server info in a ProjectGroup of the groups-and-project-roles type.
 */
package app.issue;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

class ProjectRoleSoapLoader {
  static void addProjectRoles(DocumentSource docs) {
    // A linked map keeps SOAP roles first and comment-form entries in page order.
    Map roles = Collections15.linkedHashMap();
    // project roles
    collectSoapRoles(roles, docs);

    // project roles from comments submit form
    collectCommentLevelRoles(roles, docs);
    if (!roles.isEmpty()) {
      ProjectGroup pr = new ProjectGroup(ServerDataType.GROUPS_AND_PROJECT_ROLES);
      for (Iterator ii = roles.values().iterator(); ii.hasNext();) {
        FieldValues r = (FieldValues) ii.next();
        pr.addEntry(r);
      }
      docs.setServerInfo(pr);
    }
  }

  private static void collectSoapRoles(Map roles, DocumentSource docs) {
    FieldValues[] existing = docs.getFieldsFor((Object) ServerDataType.GROUPS_AND_PROJECT_ROLES);
    if (existing != null) {
      for (int i = 0; i < existing.length; i++) {
        FieldValues role = existing[i];
        Long id = (Long) role.get(ProjectRoleFields.longIdKey);
        if (id == null) {
          Log.warn("bad project role from soap: " + role);
        } else {
          String idStr = id.toString();
          // The long id is replaced by its string form under ID, so SOAP roles share map keys with
          // the comment form's role ids.
          role.remove(ProjectRoleFields.longIdKey);
          role.put(ProjectRoleFields.ID, idStr);
          role.put(ProjectRoleFields.isProjectRole, true);
          roles.put(idStr, role);
        }
      }
    }
  }

  private static void collectCommentLevelRoles(Map roles, DocumentSource docs) {
    Document html = docs.getSampleAddCommentDocument();
    if (html == null)
      return;
    Element lvl = XmlHelper.findElement(html.getRootElement(), "select", "name", "commentLevel");
    if (lvl == null)
      return;
    for (Iterator ii = XmlHelper.descendants(lvl, "option"); ii.hasNext();) {
      Element option = (Element) ii.next();
      String id = XmlHelper.getAttribute(option, "value", "", true);
      if (id.length() == 0)
        continue;
      String name = XmlHelper.getText(option);
      FieldValues role = null;
      // A value such as role:10 becomes id 10 and must pass the Util.toInt check; group:dev
      // becomes id dev and is only warned about when it differs from the option text ignoring
      // case.
      if (id.startsWith("role:")) {
        id = id.substring(5);
        if (Util.toInt(id, -1) == -1) {
          Log.warn("bad project role id [" + id + "] in " + option);
          continue;
        }
        role = getOrCreateRole(roles, id);
        role.put(ProjectRoleFields.isProjectRole, true);
      } else if (id.startsWith("group:")) {
        id = id.substring(6);
        if (!id.equalsIgnoreCase(name))
          Log.warn("suspicious group id [" + id + "][" + name + "]");
        role = getOrCreateRole(roles, id);
        role.put(ProjectRoleFields.isProjectRole, false);
      }
      // Options with any other prefix produce no entry.
      if (role == null)
        continue;
      // An option with empty text is skipped, and its entry is dropped only if no earlier source
      // gave it a name.
      if (name.length() <= 0) {
        Log.warn("skipping " + option + " as group / project role");
        if (role.get(ProjectRoleFields.NAME) == null)
          roles.remove(id);
        continue;
      }
      role.put(ProjectRoleFields.NAME, name);
    }
  }

  private static FieldValues getOrCreateRole(Map roles, String id) {
    FieldValues role = (FieldValues) roles.get(id);
    if (role == null) {
      role = new ProjectRoleFields();
      role.put(ProjectRoleFields.ID, id);
      roles.put(id, role);
    }
    return role;
  }
}
