package app.issue;

import java.util.Collection;
import java.util.List;

import org.jdom.Document;

/**
 * Creates requests and loads server documents, pages and forms. setServerInfo stores a loaded
 * group and markLoaded marks a kind as done.
 */
interface DocumentSource {
  void setServerInfo(ProjectGroup project);

  void markLoaded(ServerDataType serverDataType);

  FieldValues[] getFieldsFor(Object modulesOrProject);

  void setProgress(float progress, String message);

  void reportCollection(Collection resultsToFillIn);

  String getBaseUrl();

  HttpRequest lookupScoped(String url, boolean expectHtml, String referer);

  Document getNavigatorDocument(Integer projectId, Integer issueTypeId);

  Document getBrowseProjectsDocument();

  Document getSampleAddCommentDocument();

  HtmlForm openCreateIssueSession(String projectId, List issueTypeIds);
}
