/*
 * Shows the form on a canvas and paints it shifted by a scroll offset. Key, timer and IME events
 * become form events, and a held key scrolls with an accelerating timer. Handlers only set the
 * repaint and activate flags, which processEvent applies once at its end. The class also builds
 * the network requests for forms, submissions and instances, and wraps the camera, the code reader
 * and dialogs.
 */
package unnamed;

import com.nttdocomo.device.Camera;
import com.nttdocomo.device.CodeReader;
import com.nttdocomo.system.InterruptedOperationException;
import com.nttdocomo.ui.Canvas;
import com.nttdocomo.ui.Dialog;
import com.nttdocomo.ui.Display;
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.ShortTimer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

import jp.grain.sprout.platform.doja.GrainApp;

public final class AppCanvas extends Canvas {
    /**
     * Indexed by event type: only types 0 and 1 are forwarded to the form, and the entry becomes
     * the forwarded event's first code.
     */
    public static final int[] KEY_EVENTS = new int[] {
            0,
            1,
    };

	private static int cameraId = 0;

	public FormModel form;

    private int scrollY = 0;

    private ShortTimer timer;

    private int lastKey;

    /**
     * Step of the current hold-scroll; it stays 0 until timer 0 first fires, so a nonzero value on
     * release means the hold scrolled.
     */
    private int scrollDelta;

    /**
     * Cleared on each processEvent; FormModel compares it with the focused value to skip commits
     * that change nothing.
     */
    public String imeText;

	public byte[] cameraData;

	public GrainApp app;

    private boolean repaintPending = true;

    private boolean activatePending = true;

	/**
	 * Stays true until FormModel.construct finishes; meanwhile paint draws nothing and timer 2
	 * does not request activation.
	 */
	public boolean loading = true;

	public LoadThread loader;

    public AppCanvas(GrainApp app) {
        this.app = app;
    }

    /**
     * The Painter's negative y offset shifts the form up by scrollY, and drawing happens between
     * lock and unlock.
     */
    public final void paint(Graphics g) {
		if(loading) {
			return;
		}

        if(form == null) {
        	return;
        }
        g.lock();
        Painter p = new Painter(g, 0, -scrollY);
        form.render(p);
        g.unlock(true);
    }

	public final void startForm() throws IOException {
		if(timer != null) {
			timer.dispose();
			timer = null;
		}
		form.construct(this);

		// register soft-key
		setSoftLabel(1, "MENU");
	}

	/**
	 * 再描画が要求されていれば、画面を表示して再描画する。
	 */
	public final void repaintIfPending() {
		// Several repaint requests made while one event is handled collapse into this single
		// repaint.
		if(!repaintPending) return;
		repaintPending = false;

		Display.setCurrent(this);
		repaint();
	}

	/**
	 * Activate form
	 */
	public final void activateForm() {
		if(!activatePending) return;
		activatePending = false;
		if(form == null) return;
		form.activate();
	}

	public final void setForm(FormModel form) {
		if(form != null) {
			form.getRoot().width = getWidth();
		}
		this.form = form;
	}

    public final void processEvent(int type, int key) {
    	try {
		imeText = null;
		if(type == 1) {
			// Releasing stops the hold timer; if the hold already scrolled, the release ends here
			// and is neither forwarded nor followed by activation or repaint. Otherwise key 22
			// opens the app menu, and the release is forwarded as well.
			if(timer != null) {
				timer.stop();
				timer.dispose();
				timer = null;
				if(scrollDelta != 0) return;
			}

			if(key == 22) {
				app.showMenu();
			}
		} else if(type == 0) {
			// Holding key 19 or 17 arms timer 0 (400) before any scrolling starts; the press is
			// still forwarded to the form below.
			if(key == 19 || key == 17) {
				lastKey = key;
				scrollDelta = 0;
				if(timer != null) {
					timer.stop();
					timer.dispose();
					timer = null;
				}
				timer= ShortTimer.getShortTimer(this, 0, 400, false);
				timer.start();
			}
		} else if(type == 7) {
			// タイマーイベント（keyはタイマーID）
			if(key == 0) {
				// Timer 0 sets the first step, +3 for key 19 or -3 for key 17, scrolls once, then
				// replaces itself with timer 1 (80), created with the repeat flag set.
				if(lastKey == 19) {
					scrollDelta = 3;
				} else if(lastKey == 17) {
					scrollDelta = -3;
				}
				scroll(scrollDelta);
				requestRepaint();

				timer.dispose();
				timer= ShortTimer.getShortTimer(this, 1, 80, true);
				timer.start();
			} else if(key == 1) {
				// Each timer 1 fire doubles the step while it is under 30: 3, 6, 12, 24, then 48
				// is kept.
				if(Math.abs(scrollDelta) < 30) {
					scrollDelta *= 2;
				}
				scroll(scrollDelta);
				requestRepaint();
			} else if(key == 2) {
				if(loading) {
					return;
				}
				requestActivate();
			}
		}
		// The form gets the event type and the mapped key, with -1 when no mapping exists.
		if(type < KEY_EVENTS.length && form != null) {
			int orig = KEY_EVENTS[type];
			int code = mapKeyCode(key);
			form.dispatchEvent(UiEvent.create(this, orig, code));
		}
		activateForm();
        repaintIfPending();
    	} catch(RuntimeException e) {
    		e.printStackTrace();
    		app.handleError(e.getMessage());
    	}
    }

	/**
	 * キーコードをイベント用のコードに変換する。
	 * @param key キーコード
	 * @return 変換後のコード。対応するものがなければ-1
	 */
	private int mapKeyCode(int key) {
		switch(key) {
			case 16:
				return 7;
			case 17:
				return 5;
			case 18:
				return 6;
			case 19:
				return 4;
			case 20:
				return 0;
			case 32:
				return 8;
		}
		return -1;
	}

	public final void processIMEEvent(int type, String text) {
		imeText = text;
 		// IME type 1 becomes code 3 and any other type becomes code 2; the form reads the text
 		// from imeText, and form must already be set.
 		int code = type == 1 ? 3 : 2;
		form.dispatchEvent(UiEvent.create(this, 2, code));
	}

	private void scroll(int delta) {
		// Example: root height 300, display 240, scrollY 50, delta 24 gives 74, which is clamped
		// to 60; at either end nothing moves.
		int scrollYMax = form.getRoot().getOuterHeight();
		if(delta > 0 && scrollY + Display.getHeight() < scrollYMax) {
			scrollY += delta;
			if(scrollY + Display.getHeight() > scrollYMax) {
				scrollY = scrollYMax - Display.getHeight();
			}
		} else if(delta < 0 && scrollY > 0) {
			scrollY += delta;
			if(scrollY < 0) {
				scrollY = 0;
			}
		}
    }

    /**
     * 指定した範囲を含むようにスクロールする。
     * @param x 未使用
     * @param y 座標
     * @param height 高さ
     */
    public final void ensureVisible(int x, int y, int height) {
		// Aligns the top when the range starts above the view, otherwise the bottom: with view
		// height 240, scrollY 0, y 230 and height 20, scrollY becomes 10.
		if(scrollY > y) {
			scrollY = y;
		} else if(y + height > scrollY + getHeight()) {
			scrollY = y + height - getHeight();
		}
    }

    public final void setImeMode(String text, String mode, boolean secret) {
    	int fieldMode;
		if(mode == "latin") {
			fieldMode = 0;
		} else if(mode == "digits") {
			fieldMode = 0;
		} else {
			fieldMode = 2;
		}
		imeOn(text, secret ? 1 : 0, fieldMode);
    }

	public final void takePicture() {
		// Cleared first so that a failed capture leaves null, which UploadControl checks.
		cameraData = null;
		try {
			Camera camera = Camera.getCamera(cameraId);
			camera.takePicture();
			camera.setAttribute(0, 1);
			InputStream in = camera.getInputStream(0);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// The picture is copied in 1024-byte chunks until the stream ends, and the stream
				// is closed even when reading fails.
				byte[] buf = new byte[1024];
				int count;
				while((count = in.read(buf)) != -1) {
					out.write(buf, 0, count);
				}
				cameraData = out.toByteArray();
			} finally {
				in.close();
			}
		} catch(RuntimeException e) {
			showError("CAMERA データ読み取り中にRuntimeエラーが発生しました。", e);
		} catch(InterruptedOperationException e) {
			showError("CAMERA データ読み取り中に割り込みが発生しました。", e);
		} catch(IOException e) {
			showError("CAMERA データ読み取り中にIOエラーが発生しました。", e);
		}
	}

	public final void readQrCode() {
		try {
			CodeReader reader = CodeReader.getCodeReader(cameraId);
			reader.getAvailableCodes();
			reader.read();
			// The code's bytes reach the form as IME text through processIMEEvent with type 0, so
			// they arrive as code 2.
			processIMEEvent(0, new String(reader.getBytes()));
		} catch(RuntimeException e) {
			showError("QRコード読み取り中にエラーが発生しました。", e);
		} catch(InterruptedOperationException e) {
			showError("QRコード読み取り中に割り込みが発生しました。", e);
		}
	}

	public final Transfer createFormRequest(String url) {
		return new GbxmlRequest(this, url, null);
	}

	public final Transfer createSubmissionRequest(Submission submission) {
		// The action is resolved against the form's base URL; with no primary node, the root of
		// the enclosing model's default instance is sent.
		String uri = form.resolveUrl(submission.getAction());

		String replace = submission.getAttribute("replace");
		Node ref = submission.primaryNode();
		InstanceElement doc = null;
		if(ref == null) {
			if((doc = ((ModelElement)submission.parent).getDefaultInstance()) != null) {
				ref = doc.instanceRoot.root;
			}
		}

		GbxmlRequest request = null;
		// When replace is instance, the request also carries the instance document, looked up from
		// the node when it did not come from the default instance.
		if(replace != null && replace.equals("instance")) {
			ModelElement page = (ModelElement)submission.getParentBlock();
			if(doc == null) {
				doc = page.findInstance(ref);
			}
			request = new GbxmlRequest(this, doc, uri, ref);
		} else {
			request = new GbxmlRequest(this, uri, ref);
		}
		request.listener = submission;
		return request;
	}

	public final Transfer createInstanceRequest(InstanceElement target) {
		String uri = form.resolveUrl(target.getSrc());
		return new GbxmlRequest(this, target, uri, null);
	}

	public final Transfer createXmlRequest(String uri, StreamConsumer consumer) {
		return new XmlRequest(uri, consumer);
	}

	/**
	 * 再描画リクエストを発行する。
	 */
    public final void requestRepaint() {
        repaintPending = true;
    }

	public final void requestActivate() {
		activatePending = true;
	}

	public final Connection openConnection(Transfer t) throws IOException {
		// A null URL gives no connection; URLs starting with http: use DivideConnection, and all
		// others, https: included, go through Connector with the transfer's access mode.
		if(t.getUrl() == null) {
			return null;
		} else if(t.getUrl().startsWith("http:")) {
			return new DivideConnection(t.getUrl());
		}

		return Connector.open(t.getUrl(), t.getAccessMode());
	}

    public final void execute(Transfer t) {
		t.perform(this);
	}

    public final void start() {
		// Starts from an empty form with a fresh Block root; the FormLoader thread receives the
		// form before it is started.
		FormModel form = new FormModel();
		Block block = new Block();
		form.attachRoot(block);

		FormLoader loader = new FormLoader(this);
		Thread thread = loader;
		loader.load(form);
		thread.start();
    }

	public final void showError(String message, Throwable e) {
		if(e != null) e.printStackTrace();
		Dialog dialog = new Dialog(2, "エラー");
		StringBuffer sb = new StringBuffer();
		sb.append(message).append("\n").append(e != null && e.getMessage() != null ? e.getMessage() : "");
		dialog.setText(sb.toString());
		dialog.show();
	}

	public final void showMessage(String message) {
		Dialog dialog = new Dialog(0, "message");
		dialog.setText(message);
		dialog.show();
	}

	public final void showList(String title, StringList list) {
		Dialog dialog = new Dialog(1, title);
		StringBuffer sb = new StringBuffer();
		for(Enumeration e = list.elements(); e.hasMoreElements();) {
			sb.append("・").append(e.nextElement()).append("\n");
		}
		dialog.setText(sb.toString());
		dialog.show();
	}

    public final void showFailure(int order, Exception e) {
    	if(order == 0) {
    		showError("初期化中にエラーが発生しました。", e);
    	} else if(order == 1) {
    		showError("取得したフォームデータの形式が不正です。", e);
    	}
    }
}
