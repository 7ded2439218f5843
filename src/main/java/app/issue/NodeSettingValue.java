/*
 * Persists a server endpoint as three strings: URL, label and the formatted credentials node.
 * Reading parses them back into a ServerEntry.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

import org.almworks.util.Log;

class NodeSettingValue extends Persistable<Endpoint> {
  private Endpoint endpoint;

  protected void clearValue() {
    endpoint = null;
  }

  protected Endpoint getValue() {
    return endpoint;
  }

  protected Endpoint getValue2() {
    return endpoint;
  }

  protected void readValue(DataInput in)
  {
    // The value is cleared first, so a missing string or an unparsable node leaves it null instead
    // of keeping the previous endpoint.
    endpoint = null;
    String url = StringIo.readString(in);
    String server = StringIo.readString(in);
    String node = StringIo.readString(in);
    if (url == null || server == null || node == null)
      return;
    try {
      Credentials auth = NodeParser.parse(node);
      if (auth == null) {
        // A null result without an exception trips the assertion when assertions are on; otherwise
        // it only logs a warning.
        assert false : node;
        Log.warn("null node: " + node);
      } else
        endpoint = new ServerEntry(url, server, auth);
    } catch (NodeParseException e) {
      Log.debug("cannot parse " + node);
    }
  }

  @Override
  protected void setValue(Endpoint value) {
    endpoint = value;
  }

  protected void writeValue(DataOutput out)
  {
    // With no endpoint, nothing is written, and the assertion fails when assertions are enabled.
    if (endpoint == null) {
      assert false : this;
      return;
    }
    StringIo.writeString(out, endpoint.getUrl());
    StringIo.writeString(out, endpoint.getLabel());
    StringIo.writeString(out, NodeFormatter.format(endpoint.getAuth()));
  }

  @Override
  protected Object getValue2Object() {
    return getValue2();
  }

  protected Object getValueObject() {
    return getValue();
  }
}
