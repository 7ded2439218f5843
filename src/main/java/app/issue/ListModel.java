package app.issue;

import java.util.List;

/**
 * A fixed list of items offered as a collection model, such as the fields that a search can use.
 */
class ListModel extends ModelState implements CollectionModel {
  ListModel(List items) {
    setItems(items);
  }
}
