package app.issue;

class MinutesFormatter extends FieldSetSource<Integer, String> {
  final JiraClientBase owner;

  MinutesFormatter(JiraClientBase owner) {
    this.owner = owner;
  }

  @Override
  public String convert(Integer seconds) {
    // Null and negative give an empty string. Minutes truncate, e.g. 150 seconds gives "2m"
    // and 59 gives "0m".
    if (seconds == null || seconds.intValue() < 0)
      return "";
    int minutes = seconds.intValue() / 60;
    return minutes + "m";
  }
}
