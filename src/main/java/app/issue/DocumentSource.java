package app.issue;

import java.util.Collection;
import java.util.List;

import org.jdom.Document;

/**
 * Creates requests and loads server documents, pages and forms. setProject and setDataType
 * configure what is loaded.
 */
interface DocumentSource {
  void setProject(ProjectGroup project);

  void setDataType(ServerDataType serverDataType);

  FieldValues[] loadFieldValues(Object modulesOrProject);

  void progress(float progress, String message);

  void collectResults(Collection resultsToFillIn);

  String getBaseUrl();

  HttpRequest createRequest(String url, boolean expectHtml, String referer);

  Document loadPage(Integer beginIndex, Integer maxResults);

  Document loadDocument();

  Document loadFieldsDocument();

  HtmlForm loadForm(String url, List post);
}
