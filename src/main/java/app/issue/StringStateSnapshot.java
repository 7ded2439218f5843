/*
 * Extends a version snapshot with a name string. Each hook handles the name before calling super,
 * so readState and writeState follow the same order: name first, then the inherited state.
 * Changing one side alone would break reading. reset clears the name, and snapshot builds a new
 * NamedVersion from the inherited id, owner id and sequence plus the name.
 */
package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

public class StringStateSnapshot extends VersionSnapshot<NamedVersion> {

	private String value;

	@Override
	protected void reset() {
		value = null;
		super.reset();
	}

	@Override
	protected void readState(DataInput in) {
		value = StringIo.readString(in);
		super.readState(in);
	}

	@Override
	protected void setState(NamedVersion state) {
		value = state.getName();
		super.setState(state);
	}

	@Override
	protected void writeState(DataOutput snapshot) {
		StringIo.writeString(snapshot, value);
		super.writeState(snapshot);
	}

	protected NamedVersion createState() {
		return new NamedVersion(id, ownerId, value, sequence);
	}

	@Override
	protected Object snapshot() {
		return createState();
	}
}
