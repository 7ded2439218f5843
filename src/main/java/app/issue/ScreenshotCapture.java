package app.issue;

import java.awt.AWTException;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.almworks.util.Log;

/**
 * Takes a picture of the whole screen, saves it as a PNG file and hands the file to the handler,
 * with no comment (an empty one) to go with it.
 */
public class ScreenshotCapture {
  private ScreenshotCapture() {
  }

  public static void start(ActionContext context, ActionHandler<File, String> handler) {
    try {
      Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
      BufferedImage image = new Robot().createScreenCapture(screen);
      File file = File.createTempFile("screenshot", ".png");
      ImageIO.write(image, "png", file);
      handler.handle(file, "");
    } catch (AWTException | IOException | SecurityException e) {
      Log.warn("cannot take a screenshot", e);
      throw new ActionException("Cannot take a screenshot: " + e.getMessage());
    }
  }
}
