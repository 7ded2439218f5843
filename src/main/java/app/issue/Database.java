package app.issue;

import java.util.Collections;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Stand-in for the host program's database handle: the schema of the local store, which records
 * under each plug-in's name the form in which that plug-in's items are stored. The program
 * registers it under KEY.
 */
public class Database {
  public static final TypedKey KEY = TypedKey.create("database", Database.class);

  private final Map schema = Collections.synchronizedMap(Collections15.hashMap());

  public Map getSchema() {
    return schema;
  }
}
