/*
 * Holder of a label, a list of values and five Boolean flags, each returned by its own getter. The
 * flags are boxed, so any of them may be null. The list is stored as passed, not copied.
 */
package app.issue;

import java.util.List;

public class SearchOptions {
	private final String label;
	private final List values;
	private final Boolean firstFlag;
	private final Boolean secondFlag;
	private final Boolean thirdFlag;
	private final Boolean fourthFlag;
	private final Boolean fifthFlag;

	public SearchOptions(String label, List values, Boolean firstFlag, Boolean secondFlag, Boolean thirdFlag, Boolean fourthFlag, Boolean fifthFlag) {
		this.label = label;
		this.values = values;
		this.firstFlag = firstFlag;
		this.secondFlag = secondFlag;
		this.thirdFlag = thirdFlag;
		this.fourthFlag = fourthFlag;
		this.fifthFlag = fifthFlag;
	}

	public String getLabel() {
		return label;
	}

	public Boolean getFirstFlag() {
		return firstFlag;
	}

	public List getValues() {
		return values;
	}

	public Boolean getSecondFlag() {
		return secondFlag;
	}

	public Boolean getThirdFlag() {
		return thirdFlag;
	}

	public Boolean getFourthFlag() {
		return fourthFlag;
	}

	public Boolean getFifthFlag() {
		return fifthFlag;
	}
}
