package app.issue;

import java.net.URL;

/**
 * What the program's "add a server" step asks of a connector: its prompt, how an address is read,
 * and a quick test of a server.
 */
public interface ServerAddressModel {
  String getPrompt(int addressCount);

  URL toUrl(String address);

  /**
   * Null when the server answers, else the error to show.
   */
  String testConnection(String url, ContentSource listener);
}
