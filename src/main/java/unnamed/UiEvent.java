/*
 * UiEvent is an event record holding a type, target, optional data, bubble and cancel flags, a
 * stop flag, a canvas context and an optional original event that it wraps. The wrapping
 * constructors copy the context, and sometimes the flags, from the original. create maps input
 * category and command codes onto one shared frozen event, rewriting its fields on each call, and
 * returns a new wrapper whose original is that shared event. Frozen events ignore setType,
 * setBubbles and setCancelable, although their public fields remain writable.
 */
package unnamed;

public final class UiEvent {

  /**
   * Only frozen has an explicit initializer; the other three flags start false by default.
   */
  public boolean bubbles, cancelable, stopped, frozen = false;
  public Node target;
  public UiEvent original;
  public AppCanvas context;
  public String type, data;

  public UiEvent(String type, Node target, String data, boolean bubbles,
      boolean cancelable, AppCanvas context) {
    this.type = type;
    this.target = target;
    this.data = data;
    this.bubbles = bubbles;
    this.cancelable = cancelable;
    this.context = context;
  }

  /**
   * Target, data and context all stay null with this constructor.
   */
  public UiEvent(String type, boolean bubbles, boolean cancelable) {
    this.type = type;
    this.target = null;
    this.data = null;
    this.bubbles = bubbles;
    this.cancelable = cancelable;
  }

  /**
   * original must be non-null, or reading its fields throws NullPointerException.
   */
  public UiEvent(String type, Node target, UiEvent original) {
    this.type = type;
    this.target = target;
    this.original = original;
    this.bubbles = original.bubbles;
    this.cancelable = original.cancelable;
    this.context = original.context;
    this.data = null;
  }

  public UiEvent(String type, Node target, UiEvent original, String data,
      boolean bubbles, boolean cancelable) {
    this.type = type;
    this.target = target;
    this.original = original;
    this.bubbles = bubbles;
    this.cancelable = cancelable;
    this.context = original.context;
    this.data = data;
  }

  /**
   * On a frozen event the change is dropped silently, and the same holds for the two setters
   * below.
   */
  public final void setType(String type) {
    if (frozen) {
      return;
    }
    this.type = type;
  }

  public final void setBubbles(boolean bubbles) {
    if (frozen) {
      return;
    }
    this.bubbles = bubbles;
  }

  public final void setCancelable(boolean cancelable) {
    if (frozen) {
      return;
    }
    this.cancelable = cancelable;
  }

  /**
   * Every call to create rewrites this single instance, so a wrapper returned earlier sees the
   * values of the latest call through its original.
   */
  private static UiEvent sharedEvent = new UiEvent(true); // immutable

  /**
   * Builds the shared instance with null and false fields, then sets the frozen flag.
   */
  private UiEvent(boolean frozen) {
    this(null, null, null, false, false, null);
    this.frozen = frozen;
  }

  // the shared event is frozen, so its fields are written directly
  public final static UiEvent create(AppCanvas context, int category, int cmd) {
    // Category 1 accepts commands 8, 4, 5, 6, 7 and 0, and any other command returns null. For
    // example, create(c, 1, 6) yields a wrapper whose original type is "grain-right".
    if (category == 1) {
      if (cmd == 8) {
        sharedEvent.context = context;
        sharedEvent.type = "grain-cancel";
        sharedEvent.bubbles = false;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else if (cmd == 4) {
        sharedEvent.context = context;
        sharedEvent.type = "xforms-next";
        sharedEvent.bubbles = false;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else if (cmd == 5) {
        sharedEvent.context = context;
        sharedEvent.type = "xforms-previous";
        sharedEvent.bubbles = false;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else if (cmd == 6) {
        sharedEvent.context = context;
        sharedEvent.type = "grain-right";
        sharedEvent.bubbles = false;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else if (cmd == 7) {
        sharedEvent.context = context;
        sharedEvent.type = "grain-left";
        sharedEvent.bubbles = false;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else if (cmd == 0) {
        sharedEvent.context = context;
        sharedEvent.type = "DOMActivate";
        sharedEvent.bubbles = false;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else {
        return null;
      }
      // The wrapper copies bubbles=false, cancelable=true and the context from the shared event,
      // and is then frozen itself.
      UiEvent action = new UiEvent("grain-action-event", null, sharedEvent);
      action.frozen = true;
      return action;

    } else if (category == 2) {
      // Category 2 events bubble and accept only commands 2 and 3. Their wrapper is left unfrozen,
      // so its setters still work.
      if (cmd == 2) {
        sharedEvent.context = context;
        sharedEvent.type = "grain-ime-commited";
        sharedEvent.bubbles = true;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else if (cmd == 3) {
        sharedEvent.context = context;
        sharedEvent.type = "grain-cancel";
        sharedEvent.bubbles = true;
        sharedEvent.cancelable = true;
        sharedEvent.data = null;
      } else {
        return null;
      }
      UiEvent commit = new UiEvent("grain-input-commited", null, sharedEvent);
      return commit;

    } else {
      return null;
    }
  }

}
