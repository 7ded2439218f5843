/*
 * Apache SOAP transport that sends each envelope through the application's HttpRequest. send
 * serializes the envelope, adds the SOAPAction header, posts the message, and stores the response
 * reader, headers and SOAP context. receive, getHeaders and getResponseSOAPContext then return
 * those values, so they only make sense after a send, which clears them at its start. A second
 * constructor takes a file and runs executeDummy instead of a real request. IllegalArgument,
 * messaging and IO failures in send all become client-fault SOAPExceptions.
 */
package app.issue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.mail.MessagingException;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.transport.SOAPTransport;
import org.apache.soap.transport.TransportMessage;

public class HttpSoapTransport implements SOAPTransport {
  private final Output session;
  private final String clientName;
  private final boolean tracing;
  private final boolean keepAlive;
  /**
   * When set, requests go through executeDummy, the content type is fixed to text/xml and response
   * headers are ignored.
   */
  private File dummyFile;

  /**
   * Results of the most recent send, overwritten by each call.
   */
  private BufferedReader reader;
  private Hashtable headers;
  private SOAPContext soapContext;

  private static final String CONTENT_TYPE = "text/xml;charset=utf-8";
  private static final AbstractFilter SERIALIZER = new NotServerErrorFilter();

  public HttpSoapTransport(Output session, String clientName, boolean tracing, boolean keepAlive) {
    this.session = session;
    this.clientName = clientName;
    this.tracing = tracing;
    this.keepAlive = keepAlive;
  }

  /**
   * File-backed constructor: session output goes through a TextWriter to a NoOpSink, tracing is
   * off and keep-alive stays on.
   */
  public HttpSoapTransport(File dummyFile) {
    this.session = new TextWriter(FormatSettings.DEFAULT, new NoOpSink());
    this.clientName = "whatever";
    this.tracing = false;
    this.dummyFile = dummyFile;
    this.keepAlive = true;
  }

  public void send(URL url, String requestUrn, Hashtable optHTTPHeaders, Envelope requestEnvelope,
    SOAPMappingRegistry smr, SOAPContext context) throws SOAPException {
    try {
      // Clears the previous response first, so a failed send leaves the getters returning null
      // rather than the last exchange's data.
      reset();
      String requestBody = serialize(requestEnvelope, smr, context);
      TransportMessage response = postRequest(url, addSoapActionHeader(optHTTPHeaders, requestUrn), requestBody, context);
      storeResponse(response);
    } catch (IllegalArgumentException e) {
      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
    } catch (MessagingException e) {
      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
    } catch (IOException e) {
      throw new SOAPException(Constants.FAULT_CODE_CLIENT, e.getMessage(), e);
    }
  }

  private void reset() {
    headers = null;
    reader = null;
    soapContext = null;
  }

  private TransportMessage postRequest(URL destination, Hashtable header, String entity, SOAPContext context)
    throws IOException, MessagingException, SOAPException {
    TransportMessage request;
    // save() encodes the message before it is sent. Encoding errors are rethrown as IOException,
    // which send then wraps as a client fault.
    try {
      request = new TransportMessage(entity, context, header);
      request.save();
      return exchange(destination, request);
    } catch (MessagingException ex) {
      throw new IOException("Failed to encode mime multipart: " + ex);
    } catch (UnsupportedEncodingException ex) {
      throw new IOException("Failed to encode mime multipart: " + ex);
    }
  }

  private TransportMessage exchange(URL destination, TransportMessage request) throws IOException, SOAPException {
    // Records any failure so the finally block can report it on the request before releasing it.
    Exception error = null;
    HttpRequest httpRequest = openTransport(destination);
    httpRequest.setTag("soap." + clientName);
    httpRequest.addFilter(SERIALIZER);
    if (tracing)
      httpRequest.setMasker(SensitiveDataMasker.INSTANCE);
    if (!keepAlive)
      httpRequest.disableKeepAlive();
    try {
      if (dummyFile == null)
        httpRequest.execute(request.getHeaders(), new SoapRequestEntity(request));
      else
        httpRequest.executeDummy();
      byte[] data = httpRequest.getResponseBytes();
      String contentType = null;
      if (dummyFile != null) {
        contentType = CONTENT_TYPE;
      } else {
        contentType = httpRequest.getContentType();
        // A missing or empty content type falls back to text/xml;charset=utf-8, so the response
        // can still be parsed.
        if (contentType == null || contentType.length() == 0)
          contentType = CONTENT_TYPE;
      }
      // Response headers are copied into a Hashtable for TransportMessage. With a dummy file, or
      // when the server gives none, an empty map is used.
      Map headers = dummyFile != null ? null : httpRequest.getResponseHeaders();
      if (headers == null)
        headers = Collections15.emptyMap();
      int contentLength = data.length;
      final ByteArrayInputStream is = new ByteArrayInputStream(data);
      final SOAPContext context = new SOAPContext();
      TransportMessage response = new TransportMessage(is, contentLength, contentType, context, new Hashtable(headers));
      response.read();
      return response;
    } catch (IOException ex) {
      error = ex;
      throw ex;
    } catch (SOAPException ex) {
      error = ex;
      throw ex;
    } catch (AuthException ex) {
      error = ex;
      Throwable cause = ex.getCause();
      if (cause instanceof IOException)
        throw (IOException) cause;
      throw new IOException(ex.getUserMessage());
    } catch (MessagingException ex) {
      error = ex;
      throw new IllegalArgumentException("Error parsing response: " + ex);
    } finally {
      // Errors while reporting the outcome or releasing the request are only logged, so the
      // response or the original exception still reaches the caller.
      try {
        if (error != null)
          httpRequest.setError(error);
        httpRequest.setSuccess(error == null);
        httpRequest.release();
      } catch (Exception ex) {
        Log.error(ex);
      }
    }
  }

  private HttpRequest openTransport(URL destination) {
    if (dummyFile != null) {
      Log.warn("creating dummy response to " + destination);
      return new HttpRequest(session, dummyFile);
    } else
      return new HttpRequest(session, destination.toExternalForm(), ConnectionDefaults.getConnectTimeout(), ConnectionDefaults.getReadTimeout());
  }

  private void storeResponse(TransportMessage responseMessage) throws MessagingException, IOException {
    Reader responseStream = responseMessage.getEnvelopeReader();

    if (responseStream != null)
      reader = new BufferedReader(responseStream);
    else
      reader = null;

    soapContext = responseMessage.getSOAPContext();
    headers = responseMessage.getHeaders();
  }

  private Hashtable addSoapActionHeader(Hashtable httpHeaders, String requestURN) {
    if (httpHeaders == null)
      httpHeaders = new Hashtable();

    // The action is sent in double quotes, so urn:x becomes "urn:x", and a null URN sends an empty
    // value. The caller's table is changed in place when one is given.
    httpHeaders.put("SOAPAction", (requestURN == null) ? "" : '"' + requestURN + '"');
    return httpHeaders;
  }

  private static String serialize(Envelope envelope, SOAPMappingRegistry smr, SOAPContext context) throws IOException {
    String entity = null;

    // A null envelope gives a null body.
    if (envelope != null) {
      StringWriter sw = new StringWriter();
      envelope.marshall(sw, smr, context);
      entity = sw.toString();
    }

    return entity;
  }


  public BufferedReader receive() {
    return reader;
  }

  public Hashtable getHeaders() {
    return headers;
  }

  public SOAPContext getResponseSOAPContext() {
    return soapContext;
  }
}
