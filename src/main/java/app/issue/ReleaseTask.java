/*
 * Runnable that first attaches the registration to the current link types and then releases the
 * registry's state source, both for the lifespan FOREVER.
 */
package app.issue;

import org.almworks.util.detach.Lifespan;

class ReleaseTask implements Runnable {
  final Registration registration;
  final LinkTypeRegistry controller;

  ReleaseTask(LinkTypeRegistry controller, Registration registration) {
    this.controller = controller;
    this.registration = registration;
  }

  @Override
  public void run() {
    registration.attach(Lifespan.FOREVER, controller.linkTypesModel.getValue());
    controller.stateSource.release(Lifespan.FOREVER);
  }
}
