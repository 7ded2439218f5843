/*
 * Keeps a comment text component in step with the connection settings of the issue it shows.
 * install makes one decorator per component, binds its settings selector to the comment text area,
 * then registers it so that attach runs with a lifespan and the issue handle. attach initializes
 * the selector from the issue's connection, then listens to text changes through a
 * CommentTextSync, and ties both to that lifespan.
 */
package app.issue;

import javax.swing.text.JTextComponent;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

class CommentEditorDecorator implements ViewListener<JTextComponent> {
  static final TypedKey EDITING_COMMENT_KEY = TypedKey.create("EditingComment");
  final FilterOperator issueHolder;
  final ValueSelector settingsBinding = new ValueSelector();
  private final IssueFieldContext beanSource;

  private CommentEditorDecorator(FilterOperator issueHolder, IssueFieldContext beanSource) {
    this.issueHolder = issueHolder;
    this.beanSource = beanSource;
  }

  @Override
  public void attach(Lifespan lifespan, ObservableHandle issueHandle, JTextComponent comment) {
    IssueFields2 fields = (IssueFields2) issueHandle.getValue(IssueFields2.KEY);
    // When the handle holds no IssueFields2, settings stays null and the selector is initialized
    // without a connection.
    Connection settings = fields == null ? null : fields.getConnection();
    settingsBinding.initialize(lifespan, beanSource, LinkSource.DEFAULT, "noSetting", settings);

    CommentTextSync sync = new CommentTextSync(this, comment, issueHandle);
    lifespan.add(ComponentUtils.listenText(comment, sync));
    settingsBinding.bindValues(lifespan, sync);
  }
  
  public static void install(JTextComponent comment, CommentTextArea commentTextArea, FilterOperator issueHolder, IssueFieldContext beanSource) {
    CommentEditorDecorator instance = new CommentEditorDecorator(issueHolder, beanSource);
    instance.settingsBinding.bind(commentTextArea);
    ViewListener.DEFAULT.attach(comment, instance);
  }
}
