/*
 * LabelElement carries a text, and what accept does with it depends on its own local name. "label"
 * wraps the text in a TextRun content for a FormControl or ChoicesControl. "name", "value" and
 * "copy" register this element as the matching reference on an Item or ItemSet. getText prefers
 * the value of the bound node over the stored text.
 */
package unnamed;

public final class LabelElement extends BindingControl {

  private String text;

  public LabelElement(final String localName) {
    super(localName);
  }

  public final void onChildChanged(final Node node) {}

  /**
   * Only the stored text changes here; the children are left untouched.
   */
  public final ContainerNode setText(final String value) {
    this.text = value;
    return this;
  }

  /**
   * There is nothing beneath a label to bind, so bindModel amounts to evaluating the ref.
   */
  public final void bindContent(final FormModel model) {}

  public final void accept(final Node node) {
    if ("label".equals(localName)) {
      // FormControl is tested first, so a node matching both FormControl and ChoicesControl takes
      // this branch.
      if (node instanceof FormControl) {
        TextRun label = new TextRun(text);
        ((FormControl) node).setContent(label);
      } else if (node instanceof TextRun) {
        new TextRun(text);
      } else if (node instanceof ChoicesControl) {
        TextRun label = new TextRun(text);
        ((ChoicesControl) node).setContent(label);
      }
    } else if ("name".equals(localName)) {
      if (node instanceof Item) {
        Item item = (Item) node;
        item.nameRef = this;
      } else if (node instanceof ItemSet) {
        ItemSet itemset = (ItemSet) node;
        itemset.nameRef = this;
      }
    } else if ("value".equals(localName)) {
      if (node instanceof Item) {
        Item item = (Item) node;
        item.valueRef = this;
      } else if (node instanceof ItemSet) {
        ItemSet itemset = (ItemSet) node;
        itemset.setValueRef(this);
      }
    } else if ("copy".equals(localName)) {
      if (node instanceof ItemSet) {
        ItemSet itemset = (ItemSet) node;
        itemset.setCopyRef(this);
      }
    }
  }

  public final int kind() {
    return 0;
  }

  /**
   * A bound node always wins, even when its value is empty. Unbound, the result is the stored
   * text, which is null if setText was never called.
   */
  public final String getText() {
    if (primaryNode() == null) {
      return text;
    } else {
      return primaryNode().getValue();
    }
  }

}
