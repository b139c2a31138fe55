/*
 * Robolectric tests for the controller that adds a promotion strip, a ViewFlipper, to a parent
 * layout, fills it from PromotionManager's list and reacts to taps and horizontal flings. Each
 * test gets a fresh activity whose content is a bare FrameLayout, plus an empty promotion list.
 * The tests call layoutTo and load, run the main looper with idle, then take the strip as the
 * parent's last child. What the strip asks of PromotionManager is read back as messages under that
 * log tag.
 */
package com.nd.commplatform;

import static com.zenranex.PhoneRule.idle;
import static com.zenranex.PhoneRule.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nd.commplatform.activity1.R;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.internal.core.PromotionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NdAppPromotionFlipperWindowControllerTest {
	private Activity screen;
	private FrameLayout frame;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(Activity.class).setup().get();
		frame = new FrameLayout(screen);
		screen.setContentView(frame);
		// Resets the list held by the manager that getInstance returns, so a load here can't pick
		// up promotions set by an earlier test.
		PromotionManager.getInstance().setPromotions(Collections.<NdAppPromotion>emptyList());
	}

	/**
	 * For id 3 this gives name "Game 3", description "About game 3" and package com.example.game3.
	 * The item checks compare against these texts, and the launch test registers the package for
	 * id 1.
	 */
	private static NdAppPromotion promotion(int id) {
		return new NdAppPromotion(id, "Game " + id, "About game " + id, "c" + id, "com.example.game" + id);
	}

	/**
	 * Relies on layoutTo appending the strip after the parent's existing children, so after
	 * several layoutTo calls this returns the latest strip.
	 */
	private ViewFlipper strip(ViewGroup parent) {
		return (ViewFlipper) parent.getChildAt(parent.getChildCount() - 1);
	}

	/**
	 * Lays out a new strip for promotions 1 to count and loads them. load(0) sets an empty list,
	 * which the no-promotion case uses.
	 */
	private ViewFlipper load(int count) {
		List<NdAppPromotion> promotions = new ArrayList<NdAppPromotion>();
		for (int id = 1; id <= count; id++) {
			promotions.add(promotion(id));
		}
		PromotionManager.getInstance().setPromotions(promotions);
		NdAppPromotionFlipperWindowController.layoutTo(frame).load();
		// Runs what load handed to the main looper, so the strip's visibility and items are final
		// when they are read.
		idle();
		return strip(frame);
	}

	@Test
	public void layoutToAddsAHiddenStripAtTheBottomThatMovesToTopAndBack() {
		NdAppPromotionFlipperWindowController inFrame = NdAppPromotionFlipperWindowController.layoutTo(frame);
		ViewFlipper strip = strip(frame);
		// These params are kept and read again after layoutToTop and layoutToBottom, so those
		// calls must change them in place rather than set new ones.
		FrameLayout.LayoutParams framed = (FrameLayout.LayoutParams) strip.getLayoutParams();
		assertEquals(View.GONE, strip.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, framed.width);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, framed.gravity);
		inFrame.layoutToTop();
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, framed.gravity);
		inFrame.layoutToBottom();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, framed.gravity);

		RelativeLayout relative = new RelativeLayout(screen);
		NdAppPromotionFlipperWindowController inRelative = NdAppPromotionFlipperWindowController.layoutTo(relative);
		RelativeLayout.LayoutParams related = (RelativeLayout.LayoutParams) strip(relative).getLayoutParams();
		assertEquals(View.GONE, strip(relative).getVisibility());
		assertEquals(RelativeLayout.TRUE, related.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		inRelative.layoutToTop();
		assertEquals(RelativeLayout.TRUE, related.getRule(RelativeLayout.ALIGN_PARENT_TOP));
		// Moving up must also drop the bottom rule; with both rules set, RelativeLayout would
		// stretch the strip over the whole parent.
		assertEquals(0, related.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		inRelative.layoutToBottom();
		assertEquals(RelativeLayout.TRUE, related.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(0, related.getRule(RelativeLayout.ALIGN_PARENT_TOP));
	}

	@Test
	public void loadShowsOneFlippingItemForEachPromotionWithItsIcon() {
		ViewFlipper strip = load(2);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertTrue(strip.isFlipping());
		assertEquals(2, strip.getChildCount());
		for (int i = 0; i < 2; i++) {
			View item = strip.getChildAt(i);
			assertEquals("Game " + (i + 1), ((TextView) item.findViewById(R.id.nd_app_name)).getText().toString());
			assertEquals("About game " + (i + 1), ((TextView) item.findViewById(R.id.nd_app_desc)).getText().toString());
			BitmapDrawable icon = (BitmapDrawable) ((ImageView) item.findViewById(R.id.nd_app_icon)).getDrawable();
			// The icon has to be a bitmap whose top-left pixel is exactly this colour.
			assertEquals(0xFF339933, icon.getBitmap().getPixel(0, 0));
		}
	}

	@Test
	public void loadWithNoneOrAFailureToastsAndStaysHidden() {
		ViewFlipper strip = load(0);
		assertEquals(screen.getString(R.string.nd_softpromotion_none), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, strip.getVisibility());

		// With status -1 the same load must report a failure, shown by the other toast text,
		// rather than an empty list.
		PromotionManager.getInstance().setStatus(-1);
		NdAppPromotionFlipperWindowController.layoutTo(frame).load();
		idle();
		assertEquals(screen.getString(R.string.nd_softpromotion_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, strip(frame).getVisibility());
	}

	/** A finger on the laid-out strip, which lands on the shown item, moving from fromX to toX. */
	private static void swipe(ViewFlipper strip, float fromX, float toX) {
		// Measuring and laying out at 480 by 100 gives the strip and its shown item real bounds,
		// so the events at y 10 land on them.
		strip.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		strip.layout(0, 0, 480, 100);
		long down = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		// All three events share the down time and the move sits halfway. Equal fromX and toX
		// therefore make a tap with no travel.
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, toX, 10, 0));
		idle();
	}

	@Test
	public void flingLeftShowsTheNextItemAndRightThePreviousOne() {
		ViewFlipper strip = load(3);
		ShadowLog.clear();
		// A tap on the first item acts as a click on promotion 1 and leaves the shown child at 0.
		swipe(strip, 20, 20);
		assertEquals(0, strip.getDisplayedChild());
		assertEquals(Arrays.asList("reportClick 1", "showAppDetail 1"), logs("PromotionManager"));

		// Moving right by 200 shows the previous item, wrapping from child 0 to child 2 of 3.
		// Moving left then goes from 2 to 0 and from 0 to 1.
		swipe(strip, 20, 220);
		assertEquals(2, strip.getDisplayedChild());
		swipe(strip, 220, 20);
		assertEquals(0, strip.getDisplayedChild());
		swipe(strip, 220, 20);
		assertEquals(1, strip.getDisplayedChild());
		// The flings log nothing, so only the tap's two messages remain.
		assertEquals(2, logs("PromotionManager").size());
	}

	@Test
	public void clickOnAnItemOpensItsDetailAndOnItsButtonLaunchesTheApp() {
		ComponentName game = new ComponentName("com.example.game1", "com.example.game1.Main");
		// Gives com.example.game1, the package of promotion 1, a launcher activity, so launching
		// that package can resolve to it.
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(game);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(game, launcher);
		View item = load(1).getChildAt(0);
		ShadowLog.clear();

		item.performClick();
		assertEquals(Arrays.asList("reportClick 1", "showAppDetail 1"), logs("PromotionManager"));
		assertNull(shadowOf(screen).getNextStartedActivity());

		item.findViewById(R.id.nd_app_download).performClick();
		assertEquals(Arrays.asList("reportClick 1", "showAppDetail 1", "reportClick 1"), logs("PromotionManager"));
		assertEquals(game, shadowOf(screen).getNextStartedActivity().getComponent());
	}

	@Test
	public void dismissHidesTheStripStopsFlippingAndDropsAPendingLoad() {
		NdAppPromotionFlipperWindowController controller = NdAppPromotionFlipperWindowController.layoutTo(frame);
		PromotionManager.getInstance().setPromotions(Arrays.asList(promotion(1), promotion(2)));
		controller.load();
		idle();
		ViewFlipper strip = strip(frame);
		controller.dismiss();
		assertEquals(View.GONE, strip.getVisibility());
		assertFalse(strip.isFlipping());

		// load is followed at once by dismiss, before idle. The posted result then arrives after
		// dismiss and must neither show the strip nor start it flipping.
		controller.load();
		controller.dismiss();
		idle();
		assertEquals(View.GONE, strip.getVisibility());
		assertFalse(strip.isFlipping());
	}
}
