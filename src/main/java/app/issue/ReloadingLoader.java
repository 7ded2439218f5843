/*
 * Wraps a loading view so it loads an issue's parent issues and reloads them when the session
 * reports the requested item changed. The state reference holds null, the installed IssueLoader2,
 * or this object once released, and compare-and-set lets a new loader replace only the one it
 * expected. Other view calls pass straight to the delegate.
 */
package app.issue;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.DetachComposite;

class ReloadingLoader extends SessionChangeAdapter implements LoadingView {
  private final LoadingView delegate;
  private final AtomicReference/*<Loader | ReloadingLoader.this>*/ state = new AtomicReference(null);
  private final AtomicReference lastRequest = new AtomicReference(null);
  private final DetachComposite detachments = new DetachComposite();

  /**
   * Never null.
   */
  final SubTasksTree context;

  public ReloadingLoader(SubTasksTree context, LoadingView delegate) {
    this.context = context;
    this.delegate = delegate;
  }

  @Override
  public void startLoading(FieldValue item) {
    // After release the detachments have ended, so requests are ignored.
    if (detachments.isEnded())
      return;
    lastRequest.set(item);
    context.changeNotifier.addListener(detachments, this);
    delegate.startLoading(item);
    // loadNew expects an empty state here, so with no parent keys, or with a loader already
    // installed, nothing new is kept and the display is cleared.
    Loader s = loadNew(item, null);
    if (s == null) {
      context.getLoadingDisplay(delegate).clear();
    } else {
      LoadedData data = s.getData(delegate);
      context.getLoadingDisplay(delegate).show(data, 0.8999999761581421);
    }
  }

  private Loader loadNew(FieldValue item, Loader expected) {
    Collection keys = ParentTaskUtil.getParentKeys(item, context.source.getIssueContext());
    if (keys != null && !keys.isEmpty()) {
      IssueLoader2 s = new IssueLoader2((String[]) keys.toArray(new String[keys.size()]), context.source);
      s.load(delegate);
      // The new loader is kept only if state still holds expected, otherwise it is unloaded at
      // once; on success the replaced loader is unloaded.
      if (!state.compareAndSet(expected, s)) {
        s.unload(delegate);
        return null;
      } else {
        if (expected != null)
          expected.unload(delegate);
        return s;
      }
    }
    return null;
  }

  @Override
  public void stopLoading(FieldValue item) {
    delegate.stopLoading(item);
  }

  @Override
  public Object getAttribute(TypedKey key) {
    return delegate.getAttribute(key);
  }

  @Override
  public Object setAttribute(TypedKey key, Object value) {
    return delegate.setAttribute(key, value);
  }

  @Override
  public void setLabel(String label) {
    delegate.setLabel(label);
  }

  public void onChanged(IssueSession session, Set keys, ChangeOperation op) {
    FieldValue lastRequest = (FieldValue) this.lastRequest.get();
    if (lastRequest == null) {
      assert false;
      return;
    }
    if (!keys.contains(lastRequest))
      return;
    if (detachments.isEnded())
      return;
    Object s = state.get();
    // Reloads only while state holds a loader, replacing that exact one.
    if (!(s instanceof Loader))
      return;
    loadNew(lastRequest, (Loader) s);
  }

  public void release() {
    detachments.detach();
    // Listening ends first; state is then marked with this, directly when nothing was loaded, or
    // after unloading the installed loader.
    if (state.get() == this)
      return;
    if (state.compareAndSet(null, this))
      return;
    Object r = state.get();
    if (!(r instanceof Loader)) {
      assert false: r;
      return;
    }
    ((Loader) r).unload(delegate);
    state.set(this);
  }
}
