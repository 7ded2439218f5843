/*
 * Tree structure for nested items. Values are kept as given, a value's parent is read from the
 * item itself with null staying null, and wrapping goes through WrappedItem.of.
 */
package app.issue;

class NestedItemStructure implements TreeStructure {
	@Override
	public NestedItem normalize(NestedItem value) {
		return value;
	}

	@Override
	public NestedItem toParent(NestedItem value) {
		return value == null ? null : value.getParent();
	}

	@Override
	public WrappedItem wrap(NestedItem value) {
		return WrappedItem.of(value);
	}
}
