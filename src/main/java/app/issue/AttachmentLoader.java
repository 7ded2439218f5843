package app.issue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;

/**
 * The download of one attachment: the factory's method is run on the connection's HTTP client
 * when the file is asked for, and the response body is written to the given file.
 */
public class AttachmentLoader {
  private final String id;
  private final HttpClient client;
  private final HttpMethodFactory factory;

  public AttachmentLoader(String id, HttpClient client, HttpMethodFactory factory) {
    this.id = id;
    this.client = client;
    this.factory = factory;
  }

  /**
   * Writes the attachment to the target file; a status other than 200 fails with
   * HttpStatusException and leaves no file behind.
   */
  public File download(File target) throws IOException {
    HttpMethodBase method = factory.createMethod();
    try {
      int status = client.executeMethod(method);
      if (status != HttpStatus.SC_OK)
        throw new HttpStatusException(status, method.getStatusText(), id);
      InputStream in = method.getResponseBodyAsStream();
      OutputStream out = new FileOutputStream(target);
      try {
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) > 0;)
          out.write(buffer, 0, n);
      } catch (IOException e) {
        out.close();
        target.delete();
        throw e;
      }
      out.close();
      return target;
    } finally {
      method.releaseConnection();
    }
  }
}
