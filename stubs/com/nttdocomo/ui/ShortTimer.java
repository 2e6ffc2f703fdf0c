// Stand-in for the DoJa phone platform: a timer that posts processEvent(7, id) onto the event thread.
package com.nttdocomo.ui;

import java.util.Timer;
import java.util.TimerTask;

import phone.Runner;

public final class ShortTimer {
	private static final Timer timer = new Timer("ShortTimer", true);
	private final Canvas canvas;
	private final int id, time;
	private final boolean repeat;
	private TimerTask task;
	private int runs;

	private ShortTimer(Canvas canvas, int id, int time, boolean repeat) {
		this.canvas = canvas;
		this.id = id;
		this.time = Math.max(1, time);
		this.repeat = repeat;
	}

	public static ShortTimer getShortTimer(Canvas c, int id, int time, boolean repeat) {
		return new ShortTimer(c, id, time, repeat);
	}

	public synchronized void start() {
		if (task != null)
			return;
		final int run = ++runs;
		task = new TimerTask() {
			public void run() {
				Runner.post(new Runnable() {
					public void run() {
						fire(run);
					}
				});
			}
		};
		if (repeat)
			timer.schedule(task, time, time);
		else
			timer.schedule(task, time);
	}

	private void fire(int run) {
		synchronized (this) {
			if (task == null || run != runs)
				return;
			if (!repeat)
				task = null;
		}
		canvas.processEvent(7, id);
	}

	public synchronized void stop() {
		if (task != null)
			task.cancel();
		task = null;
	}

	public void dispose() {
		stop();
	}
}
