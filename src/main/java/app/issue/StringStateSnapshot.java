package app.issue;

import java.io.DataInput;
import java.io.DataOutput;

public class StringStateSnapshot extends VersionSnapshot {

	private String value;

	@Override
	protected void reset() {
		value = null;
		super.reset();
	}

	@Override
	protected void readState(DataInput in) {
		// Own state is read before super's, the same order writeState uses. Changing one order
		// without the other misreads the stream.
		value = StreamUtils.readString(in);
		super.readState(in);
	}

	@Override
	protected void restore(NamedVersion state) {
		value = state.getName();
		super.restore(state);
	}

	@Override
	protected void writeState(DataOutput snapshot) {
		StreamUtils.writeString(snapshot, value);
		super.writeState(snapshot);
	}

	protected NamedVersion createState() {
		// The stored string becomes the version name.
		return new NamedVersion(id, ownerId, value, sequence);
	}

	@Override
	protected Object createCopy() {
		return createState();
	}
}
