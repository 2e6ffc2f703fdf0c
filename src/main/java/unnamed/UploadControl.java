/*
 * Bevelled control that, when activated, takes a camera picture, stores its bytes as a binary
 * value under the bound node and then reports the input as committed.
 */
package unnamed;

public final class UploadControl extends FormControl {
	private boolean pressed;

	public UploadControl() {
		super("upload");
		border = 1;
		padding = 1;
		margin = 2;
	}

	/**
	 * サイズ計算を行う。
	 */
	public final void measure(FormModel form) {
		super.measure(form);
		// The content's size sets a minimum; the width is at least 4, and a height that is still
		// negative becomes 15.
		if(content != null && contentWidth < 0) {
			contentWidth = content.getOuterWidth();
		}
		if(contentWidth < 4) {
			contentWidth = 4;
		}
		if(content != null && contentHeight < content.getOuterHeight()) {
			contentHeight = content.getOuterHeight();
		}
		if(contentHeight < 0) {
			contentHeight = 15;
		}
		if(contentWidth < 0) {
			contentWidth = 15;
		}
    }

    /**
     * 描画を行う。
     */
    public final void paint(Painter p) {
        // Nothing is drawn when the box lies wholly above or below the canvas.
        if(p.getOffsetY() + getOuterHeight() < 0
			|| p.getOffsetY() > getDocument().canvas.getHeight()) {
            return;
        }
        p.setBorder(padding, 0x999999, 0xcccccc, 0x333333, pressed);
		// The bevel spans the content plus margin and padding on both sides, offset by the border.
		p.drawBevel(border, border,
			contentWidth + (margin + padding) * 2,
			contentHeight + (margin + padding) * 2);

		// focus
		FormModel model = getDocument();
		if(model.isFocused(this)) {
	        p.setColor(0xff6666);
	        p.drawRect(0, 0, getOuterWidth() - 1, getOuterHeight() - 1);
        }

        p.setColor(0);
        p.setClip(getLeftInset(), getTopInset(), contentWidth, getContentHeight());
		if(content != null) {
			p.setFont(content.font);
			p.drawText(content.getText(),
				getLeftInset(), getTopInset());
		}

		// clear
		p.clearClip();
	}

	/**
	 * DOMActivateで写真を撮り、その画像データをバインド先に設定する。
	 */
	public final boolean processEvent(UiEvent e) {
		if(super.processEvent(e)) return true;
		if(e.type == "DOMActivate") {
			e.context.takePicture();
			if(e.context.cameraData == null) return true; // no picture: the node keeps what it had

			BindItem bi = getBoundBinding();
			BinaryValue value = new BinaryValue();
			Node node = value;
			value.data = e.context.cameraData;
			if(bi.getChildCount() != 0) {
				// Children are removed from the last index down so the remaining indices stay
				// valid, which leaves the picture as the only child.
				for(int i = bi.getChildCount() - 1; i >= 0; i--) {
					bi.removeChildAt(i);
				}
			}
			node.parent = bi;
			bi.appendChild(node);

			FormModel model = (FormModel)getModel();
			// The commit event makes the model recalculate, revalidate and refresh.
			model.dispatchEvent(new UiEvent("grain-input-commited", this, e));

			e.context.requestRepaint();
			return true;
		}
		return false;
	}

	public final boolean requiresChild() {
		return false;
	}
}
