/*
 * Loads each project's security levels by opening its create-issue form and reading the options of
 * the select named security. Each project that gets through, whether or not a form came back, has
 * a ProjectGroup of levels stored through setServerInfo. Parse and auth failures are logged and
 * skip only that project. If no project gets through, the data type is only marked as loaded.
 */
package app.issue;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Element;

class SecurityLevelLoader {
  static void loadSecurityLevels(DocumentSource loader, List projects,
      List fetchers)
  {
    boolean success = false;
    for (Iterator it = projects.iterator(); it.hasNext();) {
      FieldValues record = (FieldValues)it.next();
      String projectId = (String)record.get(ProjectFields.ID);
      // A project without an id or key is skipped and does not count as a success.
      if(projectId == null) continue;
      String projectKey = (String)record.get(ProjectFields.PROJECT_KEY);
      if(projectKey == null) continue;
      try {
        HtmlForm submitForm = loader.openCreateIssueSession(projectId, fetchers);
        ProjectGroup resultSet = new ProjectGroup(ServerDataType.SECURITY_LEVELS,
          projectKey);
        // A null form, or a form without a security select, still stores an empty group and counts
        // as a success.
        if(submitForm != null) {
          Element securitySelect = FieldKind.SELECT.find(submitForm.getElement(), "security");
          if(securitySelect != null) {
            Iterator it2 = XmlHelper.descendants(securitySelect, "option");
            int order = 0;
            while(it2.hasNext()) {
              Element option = (Element)it2.next();
              int optionId = Util.toInt(XmlHelper.getAttribute(option, "value", null, true), Integer
                  .MIN_VALUE);
              // Integer.MIN_VALUE is the fallback given to Util.toInt; an option whose value reads
              // as it is skipped.
              if (optionId == Integer.MIN_VALUE) {
                Log.warn("unknown format for security level: " + option);
                continue;
              }
              String optionName = XmlHelper.getText(option);
              if (optionName.trim().length() == 0) {
                Log.warn("unknown format (2) for security level: " + option);
                continue;
              }
              FieldValues entry = new FieldValues();
              entry.put(IconPreferenceKeys.ID, String.valueOf(optionId));
              entry.put(IconPreferenceKeys.NAME, optionName.trim());
              // Order numbers start at 1 and count only the options kept, so skipped options leave
              // no gaps.
              entry.put(IconPreferenceKeys.FIELD_KEY, ++order);
              resultSet.addEntry(entry);
            }
          }
        }
        loader.setServerInfo(resultSet);
        success = true;
      } catch (IssueParseException e) {
        Log.warn("cannot load submit page for project " + projectKey, e);
      } catch (AuthException e) {
        Log.warn("cannot load submit page for project " + projectKey, e);
      }
    }
    if(!success) {
      loader.markLoaded(ServerDataType.SECURITY_LEVELS);
    }

  }
}
