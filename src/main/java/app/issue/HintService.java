package app.issue;

import java.util.List;

/**
 * The host program's hints for the user, found by topic and kind.
 */
public interface HintService {
  List findHints(String topic, HintKind kind) throws HintException;
}
