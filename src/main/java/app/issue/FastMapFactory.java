/*
 * Supplies a new, empty javolution FastMap on each create call.
 */
package app.issue;

import java.util.Map;

import javolution.util.FastMap;

final class FastMapFactory implements ClientFactory {
	public Map newMap() {
		return new FastMap();
	}

	@Override
	public Object create() {
		return newMap();
	}
}
