/*
 * A runnable that clears the given issue store's cache when run.
 */
package app.issue;

class BackgroundTask implements Runnable {
    final IssueStore cache;

    BackgroundTask(IssueStore cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        cache.clearCache();
    }
}
