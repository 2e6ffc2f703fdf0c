/*
 * A push button sized from its label content and drawn as a bevelled box, with the label clipped
 * to the content area. It consumes DOMActivate in addition to whatever FormControl.processEvent
 * handles.
 */
package unnamed;

public final class ButtonControl extends FormControl {

  private boolean shadow;

  public ButtonControl() {
    // defaults
    super("button");
    this.border = 1;
    this.padding = 1;
    this.margin = 2;
  }

  public final void measure(FormModel model) {
    super.measure(model);
    // if element has no width-attr we set it
    if (contentWidth < 0) {
      contentWidth = this.content.getOuterWidth();
    }
    // min size
    if (contentWidth < 4) {
      // The width is clamped to a minimum; for example, an empty label measuring 0 wide ends up 4
      // wide.
      contentWidth = 4;
    }
    // correct height
    if (contentHeight < this.content.getOuterHeight()) {
      // The height only ever grows to fit the label and is never reduced.
      contentHeight = this.content.getOuterHeight();
    }
  }

  public final boolean requiresChild() {
    return false;
  }

  public final boolean processEvent(UiEvent event) {
    if (super.processEvent(event)) {
      return true;
    }
    // Types are compared by reference, which matches the interned literals assigned in
    // UiEvent.create.
    if (event.type == "DOMActivate") {
      return true;
    }
    return false;
  }

  public final void paint(Painter painter) {

    // Painting is skipped when the button lies wholly above the canvas or starts below its bottom
    // edge.
    if (painter.getOffsetY() + getOuterHeight() < 0
        || painter.getOffsetY() > getDocument().canvas.getHeight()) {
      return;
    }

    painter.setBorder(padding, 0x999999, 0xcccccc, 0x333333, shadow);
    // The bevel spans the content plus margin and padding on both sides. With the defaults (margin
    // 2, padding 1), a 40x12 content area gives a 46x18 bevel drawn at (1,1).
    painter.drawBevel(border, border,
        contentWidth + (margin + padding) * 2,
        contentHeight + (margin + padding) * 2);

    if (getDocument().isFocused(this)) {
      painter.setColor(0xff6666);
      painter.drawRect(0, 0, getOuterWidth() - 1, getOuterHeight() - 1);
    }

    painter.setColor(0x000000);
    painter.setClip(getLeftInset(), getTopInset(), contentWidth,
        getContentHeight());
    painter.setFont(this.content.font);
    painter.drawText(this.content.getText(), getLeftInset(), getTopInset());
    painter.clearClip();
  }

}
