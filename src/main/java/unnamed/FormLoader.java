/*
 * Loads the starting form on its own thread. The first launch argument is the URL, stored as the
 * form's base URL. load must be called before the thread starts, or form is null in run.
 */
package unnamed;

/**
 * 開始フォームを取得するスレッドです。取得したフォームはLoadThreadが組み立てて開始します。
 */
public final class FormLoader extends Thread {
	private AppCanvas canvas;
	private FormModel form;

	public FormLoader(AppCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * 取得が終わるまで表示するフォームを設定します。
	 */
	public final void load(FormModel form) {
		this.form = form;
	}

	public final void run() {
		String url = this.canvas.app.getArgs()[0];
		this.form.baseUrl = url;
		this.form.canvas = this.canvas;
		this.canvas.setForm(this.form);
		this.canvas.execute(this.canvas.createFormRequest(url));
	}
}
