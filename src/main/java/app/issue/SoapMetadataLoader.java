/*
 * Loads server metadata over SOAP in a fixed sequence and reports progress to the loader model
 * between steps. It covers server info and configuration, projects, priorities, resolutions,
 * statuses, custom fields, saved filters and project roles, then versions for each project. Each
 * step runs only when the model's isLoaded check for that data type returns true, and results are
 * wrapped in frozen ProjectGroups handed back to the model. callRemote turns most failures into
 * null so that step is skipped, while authentication errors, a disabled remote API and unknown
 * hosts stop the load.
 */
package app.issue;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.ExceptionUtil;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.soap.SOAPException;

class SoapMetadataLoader extends SoapTask {
  private final MetadataLoader4 progress;

  public SoapMetadataLoader(ProjectContext soapData, MetadataLoader4 model) {
    super(soapData, model.getContext());
    progress = model;
  }

  @Override
  protected void perform() {
    // The session check comes before any remote call.
    getSession().check();

    progress.setProgress(0.05F, "Loading server info");
    getEndpointUrl();

    progress.setProgress(0.1F, "Loading projects");
    List projectValues = loadProjects();

    progress.setProgress(0.2F, "Loading priorities");
    loadList(ServerDataType.PRIORITIES, "getPriorities");

    progress.setProgress(0.25F, "Loading resolutions");
    loadList(ServerDataType.RESOLUTIONS, "getResolutions");

    progress.setProgress(0.3F, "Loading statuses");
    loadList(ServerDataType.STATUSES, "getStatuses");

    if (progress.isLoaded(ServerDataType.CUSTOM_FIELDS, true)) {
      progress.setProgress(0.35F, "Loading custom fields");
      FieldValues[] customFields = (FieldValues[])callRemote("getCustomFields", FieldValues[].class);
      if (customFields != null) {
        progress.setValues(ServerDataType.CUSTOM_FIELDS, customFields);
      }
    }

    progress.setProgress(0.4F, "Loading saved filters");
    loadList(ServerDataType.SAVED_FILTERS, "getSavedFilters");

    if (progress.isLoaded(ServerDataType.GROUPS_AND_PROJECT_ROLES, true)) {
      progress.setProgress(0.45F, "Loading project roles");
      FieldValues[] projectRoles = (FieldValues[])callRemote("getProjectRoles", FieldValues[].class);
      if (projectRoles != null) {
        progress.setValues(ServerDataType.GROUPS_AND_PROJECT_ROLES, projectRoles);
      }
    }

    // Versions need the project list loaded earlier, so they are skipped when projects were not
    // loaded.
    if (projectValues != null && progress.isLoaded(ServerDataType.VERSIONS, true)) {
      progress.setProgress(0.75F, "Loading versions");
      for (Iterator iterator = projectValues.iterator(); iterator.hasNext();) {
        FieldValues project = (FieldValues)iterator.next();
        String projectKey = (String)project.get(ProjectFields.PROJECT_KEY);
        if (projectKey != null) {
          FieldValues[] versions = (FieldValues[])callRemote("getVersions", FieldValues[].class, projectKey);
          if (versions == null) {
            Log.debug("cannot load version for project " + projectKey);
            continue;
          }
          // The project id is parsed as a number, with 0 when it is missing or not numeric, and
          // then sequences are left unchanged.
          int keyHash = Util.toInt((String)project.get(ProjectFields.ID), 0);
          if (keyHash > 0) applyIdOffset(versions, keyHash);
          ProjectGroup result = buildResult(ServerDataType.VERSIONS, projectKey, versions, false);
          storeResult(result);
        }
      }
    }
  }

  /**
   * Adds (id mod 10000) times 10000 to each sequence in [0, 1000). For example, project id 10123
   * gives an offset of 1230000, so sequence 5 becomes 1230005. Null versions, missing sequences
   * and values outside that range stay as they are.
   */
  private void applyIdOffset(FieldValues[] versions, int hash) {
    // moves small sequence numbers into a range derived from the project id
    int chunk = hash % 10000;
    int offset = chunk * 10000;
    for (int i = 0; i < versions.length; i++) {
      FieldValues v = versions[i];
      if (v == null) continue;
      Long sequence = (Long)v.get(VersionFields.SEQUENCE);
      if (sequence == null) continue;
      if (sequence < 1000 && sequence >= 0)
        v.put(VersionFields.SEQUENCE, sequence + offset);
    }
  }

  @Override
  protected void prepare() {
  }


  /**
   * A NoSuchOperationException from the configuration call is ignored. Server info is loaded outside
   * the try block.
   */
  private void getEndpointUrl() {
    if (progress.isLoaded(ServerDataType.SERVER_INFO, true)) {
      FieldValues serverInfo = (FieldValues)callRemote("getServerInfo", FieldValues.class);
      ProjectGroup result = toResult(ServerDataType.SERVER_INFO, false, serverInfo);
      storeResult(result);
    }
    try {
      if (progress.isLoaded(ServerDataType.SERVER_CONFIGURATION, true)) {
        FieldValues config = (FieldValues)callRemote("getConfiguration", FieldValues.class);
        ProjectGroup result = toResult(ServerDataType.SERVER_CONFIGURATION, false, config);
        storeResult(result);
      }
    } catch (NoSuchOperationException e) {
      // configuration is optional
    }
  }

  private void storeResult(ProjectGroup result) {
    if (result != null)
      progress.storeResult(result);
  }

  /**
   * Tries getProjectsNoSchemes first and falls back to getProjects when it returns null. The list
   * returned is whatever the model's loadProjects produces from the array.
   */
  private List loadProjects() {
    if (progress.isLoaded(ServerDataType.PROJECTS, true)) {
      FieldValues[] projects = (FieldValues[])callRemote("getProjectsNoSchemes", FieldValues[].class);
      if (projects == null)
        projects = (FieldValues[])callRemote("getProjects", FieldValues[].class);
      if (projects != null)
        return progress.loadProjects(Arrays.asList(projects));
    }
    return null;
  }


  /**
   * Returns the raw array even after storing it, and null when the step is off or the call failed.
   */
  private FieldValues[] loadList(ServerDataType loadType, String fnName) {
    if (progress.isLoaded(loadType, true)) {
      FieldValues[] result = (FieldValues[])callRemote(fnName, FieldValues[].class);
      if (result != null)
        storeResult(toResult(loadType, true, result));
      return result;
    }
    return null;
  }

  /**
   * No values, or a single null value, give no result, and storeResult then does nothing.
   */
  private ProjectGroup toResult(ServerDataType type, boolean addIndexField, FieldValues ... values) {
    if (values == null || values.length == 0)
      return null;
    if (values.length == 1 && values[0] == null)
      return null;
    return buildResult(type, null, values, addIndexField);
  }

  private ProjectGroup buildResult(ServerDataType type, String projectId, FieldValues[] values, boolean addIndexField) {
    ProjectGroup result = new ProjectGroup(type, projectId);
    int counter = 0;
    for (int i = 0; i < values.length; i++) {
      FieldValues v = values[i];
      // Entries get a 1-based position, so the third entry gets 3.
      if (addIndexField) v.put(IconPreferenceKeys.FIELD_KEY, (counter++) + 1);
      result.addEntry(v);
    }
    result.freeze();
    return result;
  }

  /**
   * Authentication failures and a disabled remote API are rethrown, and missing credentials return
   * null after a debug log.
   */
  private Object callRemote(String functionName, Class returnType, Object ... params) {
    try {
      return invoke(functionName, returnType, params);
    } catch (AuthenticationException e) {
      throw e;
    } catch (CredentialsRequiredException e) {
      Log.debug("cannot call " + functionName + ": no credentials or token");
      return null;
    } catch (RemoteApiDisabledException e) {
      throw e;
    } catch (SoapException e) {
      Log.debug("cannot call " + functionName + ": " + e);
      Throwable cause = e.getCause();
      // For other SOAP failures the underlying target exception is unwrapped and translated. Only
      // an unknown host becomes an EndpointSetupException that stops the load; anything else
      // returns null.
      if (cause instanceof SOAPException) {
        Throwable targetException = ((SOAPException) cause).getTargetException();
        targetException = ExceptionUtil.unwrapCause(targetException);
        AuthException authError = translateError(targetException);
        if (authError != null)
          throw authError;
      }
      return null;
    }
  }

  private AuthException translateError(Throwable error) {
    if (error instanceof UnknownHostException) {
      return new EndpointSetupException("", error.getMessage(), error);
    }
    return null;
  }
}
