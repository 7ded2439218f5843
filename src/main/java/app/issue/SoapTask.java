package app.issue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;

/**
 * A remote task that calls the server's SOAP interface. execute runs prepare, then perform; perform
 * makes its calls with invoke, which passes the session token before the arguments, or with
 * invokeRaw.
 */
public abstract class SoapTask extends AbstractRemoteTask {
  public static final String SOAP_PATH = "/rpc/soap/jirasoapservice-v2";
  private static final String SERVICE_NAMESPACE = "http://soap.rpc.jira.atlassian.com";

  protected SoapTask(ProjectContext context, AbortGuard session) {
    this(context, session, true);
  }

  protected SoapTask(ProjectContext context, AbortGuard session, boolean persistent) {
    super(context, session, persistent);
  }

  protected abstract void prepare();

  protected abstract void perform();

  public void execute() {
    prepare();
    perform();
  }

  /**
   * Calls the method with the session token before the arguments.
   */
  protected Object invoke(String method, Class resultType, Object... args) {
    return invokeRaw(method, resultType, false, true, false, args);
  }

  /**
   * Calls the method. The server's fault, a disabled remote API and a failed exchange are raised
   * as SoapExceptions.
   * @param withoutToken the arguments go as they are; else the session token goes first, and with
   * no token credentials are required
   * @param masked the request is logged with its secrets masked
   */
  protected Object invokeRaw(String method, Class resultType, boolean withoutToken, boolean keepAlive, boolean masked,
    Object[] args)
  {
    if (!withoutToken) {
      String token = SoapFieldMapping.getToken(getContext());
      if (token == null || token.length() == 0)
        throw new CredentialsRequiredException();
      Object[] params = new Object[args.length + 1];
      params[0] = token;
      System.arraycopy(args, 0, params, 1, args.length);
      args = params;
    }
    getSession().check();
    Call call = new Call();
    SOAPMappingRegistry registry = (SOAPMappingRegistry) getContext().get(SoapFieldMapping.SOAP_MAPPING_KEY);
    call.setSOAPMappingRegistry(registry != null ? registry : SoapRequestFactory.buildRegistry());
    call.setTargetObjectURI(SERVICE_NAMESPACE);
    call.setMethodName(method);
    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
    Vector params = new Vector();
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      params.add(new Parameter("in" + i, arg == null ? String.class : arg.getClass(), arg, null));
    }
    call.setParams(params);
    call.setSOAPTransport(new HttpSoapTransport(getClient(), method, masked, keepAlive));
    Response response;
    try {
      response = call.invoke(new URL(getBaseUrl() + SOAP_PATH), "");
    } catch (MalformedURLException e) {
      throw new SoapException("bad server address " + getBaseUrl(), e, e.toString(), UploadError.COMPATIBILITY);
    } catch (SOAPException e) {
      Throwable target = e.getTargetException();
      if (target != null && String.valueOf(target.getMessage()).startsWith("HTTP 404"))
        throw new RemoteApiDisabledException(e);
      // The failed exchange becomes the cause, where the connection test looks for the host or
      // connection error.
      if (target != null && e.getCause() == null)
        e.initCause(target);
      throw new SoapProblemException(e, method);
    }
    if (response.generatedFault())
      throw SoapFaultException.fromSoapFault(response.getFault());
    Parameter result = response.getReturnValue();
    Object value = result == null ? null : result.getValue();
    if (value != null && resultType != Object.class && !resultType.isInstance(value))
      throw new SoapException(method + " returned " + value.getClass().getName(), value.toString(), UploadError.COMPATIBILITY);
    return value;
  }

  /**
   * Stops the task when its session was aborted.
   */
  protected void checkCancelled() {
    getSession().check();
  }

  /**
   * Loads the issue that the tracker uploads and checks that the server copy was not updated
   * since the tracker's timestamp; a concurrent change raises UploadConflictException.
   */
  protected IssueValues getIssue(ChangeTracker tracker, BackgroundTask2 request) throws InterruptedException {
    if (Thread.interrupted())
      throw new InterruptedException();
    IssueValues issue = (IssueValues) invoke("getIssue", IssueValues.class, tracker.getToken());
    if (issue == null)
      throw new UploadNoResultException(request, tracker.getToken(), "issue");
    SyncUtil.checkUpdateConflict(tracker.getTimestamp(), (Date) issue.get(IssueValues.updatedKey), tracker, request);
    return issue;
  }

  /**
   * Loads the issue again and keeps its update time and values in the tracker.
   */
  protected void refreshIssue(String key, ChangeTracker tracker) {
    IssueValues issue = (IssueValues) invoke("getIssue", IssueValues.class, key);
    if (issue == null)
      return;
    Date updated = (Date) issue.get(IssueValues.updatedKey);
    if (updated != null)
      tracker.setTimestamp(updated);
    tracker.setContext(issue);
  }

  /**
   * Sends each new comment and takes it out of the params, and out of the tracker's change set and
   * waiting steps (a workflow step's comment is there too, and in the steps chosen after it), once
   * sent; returns how many were sent.
   */
  protected int addComments(ChangeTracker tracker, IssueRequestParams params, String key, List comments)
    throws InterruptedException
  {
    int count = 0;
    if (comments == null)
      return count;
    for (Iterator ii = comments.iterator(); ii.hasNext();) {
      if (Thread.interrupted())
        throw new InterruptedException();
      CommentData comment = (CommentData) ii.next();
      invoke("addComment", Object.class, key, toRemoteComment(comment, false));
      params.removeAttachment(comment);
      tracker.getChangeSet().removeAttachment(comment);
      for (Iterator jj = tracker.getAttachments().iterator(); jj.hasNext();)
        ((ModelHolder) jj.next()).getModel().removeAttachment(comment);
      count++;
    }
    return count;
  }

  /**
   * Sends each edited comment and takes it out of the params once sent; returns whether any was
   * sent.
   */
  protected boolean editComments(ChangeTracker tracker, IssueRequestParams params, String key, List comments) {
    boolean edited = false;
    if (comments == null)
      return edited;
    for (Iterator ii = comments.iterator(); ii.hasNext();) {
      CommentData comment = (CommentData) ii.next();
      invoke("editComment", Object.class, toRemoteComment(comment, true));
      params.removeAttachment(comment);
      edited = true;
    }
    return edited;
  }

  private static Worklog toRemoteComment(CommentData comment, boolean withId) {
    Worklog bean = new Worklog();
    if (withId)
      bean.put(Worklog.idKey, String.valueOf(comment.getId()));
    bean.put(Worklog.bodyKey, comment.getText());
    if (comment.getLevel() != null)
      bean.put(Worklog.levelKey, comment.getLevel());
    if (comment.getRoleLevel() != null)
      bean.put(Worklog.roleLevelKey, comment.getRoleLevel());
    return bean;
  }

  /**
   * Adds a remote field value for each field of the params that the remote API knows, except the
   * excluded ones, and notes its key in sentKeys. With a converter list, a check of the value that
   * the server returns is added for each. The issue's own params are not read here.
   */
  protected void updateFields(IssueRequestParams params, IssueRequestParams issueParams, List updates, Set sentKeys,
    List converters, TypedKey... excluded)
  {
    FieldValues values = params.getValues();
    if (values == null)
      return;
    List skip = Arrays.asList(excluded);
    for (Iterator ii = values.keys().iterator(); ii.hasNext();) {
      TypedKey key = (TypedKey) ii.next();
      String soapName = SoapFieldMapping.getSoapName(key);
      if (soapName == null || skip.contains(key))
        continue;
      Object value = values.get(key);
      // The estimate is sent in minutes, as the web form sends it; the server reads a bare number
      // as minutes.
      if (key == IssueField.ESTIMATE_SECONDS_ALIAS && value instanceof Integer)
        value = new MinutesFormatter(null).convert((Integer) value);
      String[] fieldValues = toStrings(value);
      updates.add(remoteFieldValue(soapName, fieldValues));
      sentKeys.add(key);
      if (converters != null)
        converters.add(new FieldMatchValidator(key, fieldValues));
    }
  }

  /**
   * Adds a remote field value for each custom field param and notes its id in sentKeys. With a
   * converter list, a check of the values that the server returns is added for each.
   */
  protected void updateProperties(IssueRequestParams params, IssueRequestParams issueParams, List updates, Set sentKeys,
    List converters)
  {
    Map properties = params.getParamsCopy();
    if (properties == null)
      return;
    for (Iterator ii = properties.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      String id = (String) e.getKey();
      String[] fieldValues = toStrings(e.getValue());
      updates.add(remoteFieldValue(id, fieldValues));
      sentKeys.add(id);
      if (converters != null)
        converters.add(new UniqueValueRule(id, Arrays.asList(fieldValues)));
    }
  }

  private static RemoteFieldValue remoteFieldValue(String id, String[] values) {
    RemoteFieldValue value = new RemoteFieldValue();
    value.put(RemoteFieldValue.FIELD_ID, id);
    value.put(RemoteFieldValue.FIELD_VALUES, values);
    return value;
  }

  /**
   * A list gives one string per element, a date the server's date form, null no string.
   */
  private String[] toStrings(Object value) {
    if (value == null)
      return new String[0];
    if (value instanceof Collection) {
      List result = Collections15.arrayList();
      for (Iterator ii = ((Collection) value).iterator(); ii.hasNext();)
        result.add(String.valueOf(ii.next()));
      return (String[]) result.toArray(new String[result.size()]);
    }
    if (value instanceof Date)
      return new String[] {getDateFormat().format((Date) value)};
    return new String[] {String.valueOf(value)};
  }
}
