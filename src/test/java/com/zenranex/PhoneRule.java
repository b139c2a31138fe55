package com.zenranex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenranex.host.Phone;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts IamMT on a phone that passes its start checks, and keeps the lines that the native game
 * stand-in prints, which is what the game was told.
 */
public class PhoneRule extends ExternalResource {
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream original;

	@Override
	protected void before() {
		original = System.out;
		// Each byte goes both to the buffer and to the real stream, so test output still shows it.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				original.write(b);
			}
		}, true));
	}

	@Override
	protected void after() {
		// Puts back the stream that before() replaced, so later tests do not write into this
		// buffer.
		System.setOut(original);
	}

	public ActivityController<? extends Activity> start() throws Exception {
		Phone.setUp(RuntimeEnvironment.getApplication());
		return Phone.launch(RuntimeEnvironment.getApplication());
	}

	/** The arguments of each line the game was told through the named native, oldest first. */
	public List<String> told(String name) {
		List<String> lines = new ArrayList<String>();
		// A line counts when it starts with the name and one space, and the rest is its arguments:
		// for the name SendMail, "SendMail {...}" gives "{...}".
		for (String line : printed.toString().split("\n")) {
			if (line.startsWith(name + " ")) {
				lines.add(line.substring(name.length() + 1));
			}
		}
		return lines;
	}

	public static void idle() {
		// Runs only the tasks already posted to the main looper; work that other threads post
		// later needs idleUntil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under the tag, oldest first. */
	public static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** Runs the main looper until the condition holds, for work that other threads hand to it. */
	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Checks every 20 ms and fails with "timed out" after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}
}
