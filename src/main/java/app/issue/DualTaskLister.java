/*
 * Picks the link directions to list for a link. Link number -100 yields only its secondary
 * direction; any other link yields both primary and secondary when both exist, and an empty list
 * otherwise.
 */
package app.issue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

class DualTaskLister extends AbstractTaskLister {
	public DualTaskLister(ItemViewer sorter) {
		super(sorter);
	}

	@Override
	protected List collectItems(ArtifactLink link, int index, boolean flag) {
		if (link.getNumber() == -100)
			return Collections.singletonList(link.getSecondaryLink());
		LinkDirection secondary = link.getSecondaryLink();
		LinkDirection primary = link.getPrimaryLink();
		if (primary != null && secondary != null)
			return Arrays.asList(primary, secondary);
		return Collections15.emptyList();
	}
}
