/*
 * Background task for the CHANGE_WATCH_VOTE method that only carries its inputs: the vote count,
 * the watch and vote flags, and the watcher and voter collections, each returned unchanged by a
 * getter. releaseContext returns the watch flag, closeSafely the watchers and collectItems the
 * voters.
 */
package app.issue;

import java.util.Collection;

public class WatchVoteChange extends BackgroundTask2 {
  private final int voteCount;
  private final Boolean watchFlag;
  private final Collection watchers;
  private final Collection voters;
  private final Boolean voteFlag;


  public WatchVoteChange(ContextProviderSet pcs, int voteCount, Boolean watchFlag, Collection watchers,
    Collection voters, Boolean voteFlag, ContentSource cs)
  {
    super(SoapMethod.CHANGE_WATCH_VOTE, pcs, cs);
    this.voteCount = voteCount;
    this.watchFlag = watchFlag;
    this.watchers = watchers;
    this.voters = voters;
    this.voteFlag = voteFlag;
  }

  public int getVoteCount() {
    return voteCount;
  }

  public Boolean releaseContext() {
    return watchFlag;
  }

  public Collection closeSafely() {
    return watchers;
  }

  public Collection collectItems() {
    return voters;
  }

  public Boolean getVoteFlag() {
    return voteFlag;
  }
}
