/*
 * Base for leaf form controls: never a container, it takes its font on binding and attaches itself
 * to a parent according to that parent's type.
 */
package unnamed;

public abstract class AbstractControl extends LayoutBox {
	public AbstractFont font;


	public AbstractControl(String name) {
		super(name);
	}

	public boolean accept(Row row) {
		return row.tryAddCell(this);
	}

	/**
	 * Subtracts the outer height, so y 50 with an outer height of 20 gives 30.
	 */
	public int toLocal(int y) {
		return y - getOuterHeight();
	}

	public boolean isBreaking() {
		return "true".equals(getAttribute("break"));
	}

	public boolean isContainer() {
		return false;
	}

	public void bindModel(FormModel model) {
		font = AbstractFont.forControl(this);
		super.bindModel(model);
	}

	public void bindContent(FormModel model) {
		if(content == null) {
			return;
		}
		content.bindModel(model);
	}

	public void place(FormModel model) {
	}

	/**
	 * InlineBlock and InlineGroup take it as a child, and any other LayoutBox takes it as its
	 * single content; other nodes leave it unattached.
	 */
	public void accept(Node node) {
		if(node instanceof InlineBlock) {
			((InlineBlock)node).appendChild(this);
		} else if(node instanceof InlineGroup) {
			((InlineGroup)node).appendChild(this);
		} else if(node instanceof LayoutBox) {
			((LayoutBox)node).setContent(this);
		}
	}

	public void onChildChanged(Node node) {
	}
}
