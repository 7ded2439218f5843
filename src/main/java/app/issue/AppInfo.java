package app.issue;

/**
 * Facts about the program itself.
 */
public class AppInfo {
  private static final String PRODUCT_NAME = "Issue Client";

  public static String getProductName() {
    return PRODUCT_NAME;
  }
}
