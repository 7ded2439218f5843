/*
 * Caches values by typed key, creating missing ones on demand from suppliers registered per key,
 * and can hold values through weak references. Every method locks the instance, so a supplier runs
 * while the lock is held.
 */
package app.issue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public abstract class TypedValueCache {
  protected final Map values = new HashMap();
  private final Map suppliers = Collections15.hashMap();

  public synchronized Object get(TypedKey key) {
    Object result = key.getFrom(values);
    if (result == null) {
      ClientFactory supplier = (ClientFactory) suppliers.get(key);
      if (supplier != null) {
        result = supplier.create();
        // A null result is not stored, so the supplier is asked again on the next get.
        if (result != null) {
          key.putTo(values, result);
        }
      }
    }
    return result;
  }

  public synchronized Object getCached(TypedKey key) {
    return key.getFrom(values);
  }

  public synchronized Object put(TypedKey key, Object inst) {
    return key.putTo(values, inst);
  }

  public synchronized Object putWeak(TypedKey key, Object inst) {
    WeakReference old = (WeakReference) put(key, inst != null ? new WeakReference(inst) : null);
    return old != null ? old.get() : null;
  }

  public synchronized Object getWeak(TypedKey key) {
    WeakReference ref = (WeakReference) get(key);
    if (ref == null) {
      return null;
    }
    Object result = ref.get();
    // Once the referent is collected the entry is dropped and null is returned.
    if (result == null) {
      values.remove(key);
    }
    return result;
  }

  public synchronized void setSupplier(TypedKey key, ClientFactory supplier) {
    suppliers.put(key, supplier);
  }

  public synchronized void clear() {
    // Suppliers are removed too, so get creates nothing until setSupplier is called again.
    suppliers.clear();
    values.clear();
  }
}
