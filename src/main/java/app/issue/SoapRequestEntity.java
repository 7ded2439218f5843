/*
 * Adapts a SOAP transport message into an HTTP client request entity. The message body is written
 * from the message, and its length and content type are read from it too.
 */
package app.issue;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.soap.transport.TransportMessage;

public class SoapRequestEntity implements RequestEntity {
  private final TransportMessage message;

  public SoapRequestEntity(TransportMessage message) {
    this.message = message;
  }

  public boolean isRepeatable() {
    // The entity reports itself as repeatable, so the HTTP client may write the message more than
    // once, e.g. when it retries.
    return true;
  }

  public void writeRequest(OutputStream outputStream) throws IOException {
    message.writeTo(outputStream);
  }

  public long getContentLength() {
    return message.getContentLength();
  }

  public String getContentType() {
    String contentType = message.getContentType();
    assert contentType != null;
    return contentType;
  }
}
