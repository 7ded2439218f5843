package app.issue;

import org.almworks.util.detach.Lifespan;

/**
 * Fills a links tree from a list of links and keeps it up to date while the lifespan lasts. The
 * binder of a tree is kept on the tree under MODEL_ROLE.
 */
interface TreeBinder {
  ComponentKey MODEL_ROLE = ComponentKey.create("treeBinder");

  void bind(Lifespan lifespan, ModelState value, LinkTree tree);
}
