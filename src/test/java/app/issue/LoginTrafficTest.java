package app.issue;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.URI;
import org.junit.Test;

/**
 * Log in: the SOAP login password never reaches the traffic log, and a redirect to the
 * login page is seen as a lost session.
 */
public class LoginTrafficTest {
  @Test
  public void passwordOfSoapLoginIsMaskedAcrossChunks() {
    SensitiveDataMasker masker = new SensitiveDataMasker();
    assertEquals("<ns1:login a=\"b\"><in0>joe</in0><in1 x=\"s\">******</in1>",
      masker.mask("<ns1:login a=\"b\"><in0>joe</in0><in1 x=\"s\">secret</in1>"));
    // the login element goes on in the next chunk: still masked, then no more after its end
    assertEquals("<in1>**</in1></ns1:login>", masker.mask("<in1>pw</in1></ns1:login>"));
    assertEquals("<in1>visible</in1>", masker.mask("<in1>visible</in1>"));
  }

  @Test
  public void redirectToLoginPageIsDetected() throws Exception {
    LoginRedirectHandler handler = new LoginRedirectHandler();
    URI base = new URI("http://localhost/secure/Dashboard.jspa", true);
    assertNull(handler.filterRedirect(base, new URI("http://localhost/browse/A-1", true)));
    assertFalse(handler.isLoginDetected());
    try {
      handler.filterRedirect(base, new URI("http://localhost/login.jsp?os_destination=x", true));
      fail();
    } catch (ConflictException e) {
      assertTrue(handler.isLoginDetected());
    }
  }

  @Test
  public void manageLinksRedirectWithoutLinkTypeAbortsWithoutLogin() throws Exception {
    LoginRedirectHandler handler = new LoginRedirectHandler();
    URI base = new URI("http://localhost/", true);
    assertNull(handler.filterRedirect(base, new URI("http://localhost/secure/ManageLinks.jspa?linkType=1", true)));
    try {
      handler.filterRedirect(base, new URI("http://localhost/secure/ManageLinks.jspa?id=1", true));
      fail();
    } catch (ConflictException e) {
      assertFalse(handler.isLoginDetected());
    }
  }
}
