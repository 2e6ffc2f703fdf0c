/*
 * TabBar is a tab container whose children are Blocks; each child's content box serves as its
 * header and the Block itself as its page. With tab="upper", measure lays out the headers, records
 * each tab's cumulative right edge and registers the bar for focus. place positions only the
 * selected page below the header strip. paint draws headers from firstVisible onward, then the
 * body and the selected page. Left and right events move the selection and recompute the scroll
 * start.
 */
package unnamed;

public final class TabBar extends Block implements SelectableItem {

  private boolean focused;

  /**
   * -1 means no tab has been chosen yet; measure replaces it with 0 if nothing selects a tab.
   */
  private int selectedIndex = -1;
  private int itemWidth, itemHeight;
  private int firstVisible = 0;
  /**
   * Holds the cumulative right edge of each header, indexed by child; entries before firstVisible
   * stay 0.
   */
  private int[] tabOffsets;
  /**
   * The height of the header strip, used by getTopInset and by ensureVisible on focus.
   */
  private int barHeight = 0;
  /**
   * Passed to model.insertFocusable to place this bar in the focus order.
   */
  public int focusSerial = -1;

  public TabBar() {
    super("tab-bar");
    // defaults
    this.border = 0;
    this.padding = 1;
    this.margin = 2;
  }

  public final void measure(FormModel model) {
    // The array is reallocated on every measure so that it always matches the current child count.
    this.tabOffsets = new int[getChildCount()];
    super.measure(model);
    String headerAttr = getAttribute("tab");
    if (("upper").equals(headerAttr)) {
      model.insertFocusable(focusSerial, this);
      this.itemHeight = AbstractFont.getInstance().getFontHeight();
      int offset = padding;
      for (int i = firstVisible; i < getChildCount(); i++) {
        Block container = (Block) getChildElement(i);
        LayoutBox tab = container.content;
        // The "selected" attribute is consulted only while no tab is chosen, so the first marked
        // child wins and later measures keep the current choice.
        if (selectedIndex < 0) {
          if ("true".equals(container.getAttribute("selected"))) {
            selectedIndex = i;
          }
        }
        tab.layout(model);
        // Offsets accumulate from padding. With padding 1, margin 2 and headers 30 and 20 wide,
        // the offsets become 36 and 61.
        offset += tab.getOuterWidth() + margin * 2 + padding;
        this.tabOffsets[i] = offset;
        if (tab.getOuterHeight() > itemHeight) {
          itemHeight = tab.getOuterHeight();
        }
      }
      // The header row adds the item height plus three margins and two paddings; itemHeight 12
      // with the defaults adds 20. barHeight then excludes one padding and one margin.
      contentHeight += itemHeight + margin * 2 + padding + padding + margin;
      barHeight = contentHeight - padding - margin;
    }
    if (selectedIndex < 0) {
      selectedIndex = 0;
    }
  }

  /**
   * Only the selected child is positioned and laid out, directly below the current height, and its
   * height is added; the loop acts on one index only.
   */
  public final void place(FormModel model) {
    for (int i = 0; i < children.size(); i++) {
      LayoutBox tab = (LayoutBox) children.elementAt(selectedIndex);
      if (i == selectedIndex) {
        tab.setPosition(0, contentHeight);
        tab.layout(model);
        contentHeight += tab.getOuterHeight();
      }
    }
  }

  /**
   * Moving forward, the scroll start advances until the target's right edge lies within
   * contentWidth of the edge before firstVisible. With offsets 36, 61, 90, contentWidth 60 and
   * target 2 from 0, it becomes 1, since 90-36=54 fits. A target past index 1 that is wider than
   * the bar on its own becomes the start itself. Moving back returns the smaller of target and
   * firstVisible.
   */
  private int computeVisible(boolean next, int firstVisible, int target) {
    if (next) {
      if (target > 1) {
        if (tabOffsets[target] - tabOffsets[target - 1] > this.contentWidth) {
          return target;
        } else if (tabOffsets[target] > contentWidth) {
          firstVisible++;
          while ((tabOffsets[target] - tabOffsets[firstVisible - 1]) > contentWidth) {
            firstVisible++;
          }
        }
      } else if (tabOffsets[target] > contentWidth) {
        firstVisible++;
        while ((tabOffsets[target] - tabOffsets[firstVisible - 1]) > contentWidth) {
          firstVisible++;
        }
      }
    } else {
      if (target > firstVisible) {
        return firstVisible;
      } else {
        return target;
      }
    }
    return firstVisible;
  }

  public final void paint(Painter painter) {

    if (painter.getOffsetY() + getOuterHeight() < 0
        || painter.getOffsetY() > getDocument().canvas.getHeight()) {
      return; // boundary check
    }

    // Drawing goes through a copy, so the offsets and clips set below do not leak into the
    // caller's painter.
    Painter tabPainter = painter.copy();

    int background = tabPainter.parseColor(getStyle("background-color"));

    // paint background
    int x = border;
    int y = border;
    tabPainter.setColor(0xffffff);
    tabPainter.fillRect(x, y, getOuterWidth() - (border * 2),
        getOuterHeight() - (border * 2));

    // This local shadows the field and holds margin plus padding on both sides, while this.padding
    // still means the field.
    int padding = (margin + this.padding) * 2;
    for (int i = firstVisible; i < getChildCount(); i++) {
      Block container = (Block) getChildElement(i);
      LayoutBox tab = container.content;
      int contentWidth = itemWidth > 0 ? itemWidth : tab.contentWidth;
      int contentHeight = itemHeight;
      // Unselected tabs sit one pixel lower and one shorter, so the selected tab appears raised. A
      // negative parsed background falls back to white.
      if (i == selectedIndex) {
        tabPainter.setOffset(x, y);
        tabPainter.setColor(background < 0 ? 0xffffff : background);
      } else {
        tabPainter.setColor(0xffffff);
        contentHeight -= 1;
        tabPainter.setOffset(x, y + 1);
      }
      // Unselected tabs after the first clip away their left this.padding pixels, where they
      // overlap the previous tab's right edge.
      int clip = (i > 0)
          ? ((i != selectedIndex) ? this.padding : 0) : 0;
      tabPainter.setClip(clip, 0, contentWidth + padding
          - clip, contentHeight + padding);
      tabPainter.fillRect(0, 0, contentWidth + padding,
          contentHeight + padding);
      tabPainter.setColor(0x000000);

      if (this.padding > 0) {
        tabPainter.setColor(0xcccccc);
        tabPainter.drawLine(0, 0, contentWidth + padding - 1, 0);
        tabPainter.setColor(0x333333);
        tabPainter.drawLine(contentWidth + padding - 1, 0, contentWidth
            + padding - 1, contentHeight + padding - 1);
      }

      if (focused && i == selectedIndex) {
        tabPainter.setColor(0xff6666);
        tabPainter.drawLine(0, this.padding, contentWidth + margin * 2,
            this.padding);
      }
      tabPainter.translate(this.padding, this.padding);
      tabPainter.setClip(0, 0, contentWidth + margin * 2,
          contentHeight + margin * 2);
      tabPainter.translate(this.padding + margin, this.padding + margin);
      tabPainter.setColor(0x000000);
      tab.paint(tabPainter);

      // Adjacent tabs overlap by the field padding, because x advances by less than the full tab
      // width.
      x += contentWidth + padding - this.padding;
      tabPainter.clearClip();
    }

    // paint body
    x = border;
    // The body starts below the header row, at border plus itemHeight plus the doubled margin and
    // padding.
    y = border + itemHeight + padding;
    tabPainter.setOffset(x, y);
    tabPainter.setColor(background < 0 ? 0xffffff : background);
    tabPainter.fillRect(0, 0, getOuterWidth() - x - border,
        getOuterHeight() - y - border);

    if (selectedIndex < 0) {
      return; // nothing selected
    }

    // paint the selected tab's content
    tabPainter.setOffset(0, 0);
    // The selected page is painted at the insets, and its top inset is barHeight plus padding plus
    // margin.
    tabPainter = tabPainter.createSubPainter(getLeftInset(), getTopInset());

    LayoutBox selectedTab = (LayoutBox) children.elementAt(selectedIndex);
    selectedTab.paint(tabPainter);
  }

  public final String[] getEventNames() {
    // Slot 0 stays null, so callers see 14 entries of which 13 are named.
    String[] events = new String[14];
    events[1] = "xforms-help";
    events[2] = "xforms-hint";
    events[3] = "xforms-value-changed";
    events[4] = "xforms-valid";
    events[5] = "xforms-invalid";
    events[6] = "xforms-readonly";
    events[7] = "xforms-readwrite";
    events[8] = "xforms-required";
    events[9] = "xforms-optional";
    events[10] = "xforms-enabled";
    events[11] = "xforms-disabled";
    events[12] = "xforms-in-range";
    events[13] = "xforms-out-of-range";
    return events;
  }

  public final boolean handleEvent(UiEvent e) {
    return processEvent(e);
  }

  public final boolean processEvent(UiEvent e) {

    if (e.type == "xforms-model-construct-done") {
      bindModel((FormModel) e.target);
    } else if (e.type == "grain-right") {
      if ((selectedIndex + 1) < getChildCount()) {
        selectedIndex++;
      }
      firstVisible = computeVisible(true, firstVisible, selectedIndex);
      e.context.requestActivate();
      e.context.requestRepaint();
      return true;
    } else if (e.type == "grain-left") {
      if ((selectedIndex - 1) >= 0) {
        selectedIndex--;
      }
      firstVisible = computeVisible(false, firstVisible, selectedIndex);
      e.context.requestActivate();
      e.context.requestRepaint();
      return true;
    } else {
      // Focus is tracked only for the highlight line and to keep the header strip visible; the
      // event itself is not consumed.
      if (e.type == "DOMFocusIn") {
        focused = true;
        e.context.ensureVisible(0, y, barHeight);
      } else if (e.type == "DOMFocusOut") {
        focused = false;
      }
    }

    return false;
  }

  public final int getTopInset() {
    return barHeight + padding + margin;
  }

  public final int getFocusSerial() {
    return focusSerial;
  }

  public final void setFocusSerial(int serial) {
    focusSerial = serial;
  }

}
