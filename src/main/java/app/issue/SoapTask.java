package app.issue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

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
}
