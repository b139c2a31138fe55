/*
 * Shows a strip of app promotions docked at the top or bottom of a FrameLayout or RelativeLayout
 * parent. The strip rotates through the items every five seconds and flips on horizontal flings. A
 * caller gets an instance from layoutTo, which adds a hidden flipper to the parent. load then asks
 * PromotionManager for promotions and, on success with a non-empty list, inflates one item view
 * per promotion and starts auto-flipping. dismiss stops flipping, destroys the pending load
 * callback and every registered icon callback, and hides the strip; load calls it first, so a new
 * load starts from a clean state.
 */
package com.nd.commplatform;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.nd.commplatform.internal.core.AppPromotionItem;
import com.nd.commplatform.internal.core.IconLoader;
import com.nd.commplatform.internal.core.PromotionManager;
import com.nd.commplatform.internal.core.Res;
import com.nd.commplatform.entry.NdAppPromotion;
import com.nd.commplatform.entry.NdIcon;

import java.util.ArrayList;
import java.util.List;

public class NdAppPromotionFlipperWindowController {
    /**
     * Auto-flip period in milliseconds, passed to setFlipInterval, so each promotion stays on
     * screen for five seconds.
     */
    private static final int FLIPPER_INTERVAL = 5000;

    private FlipperView mContent;
    /**
     * The forward pair is the default, used by auto-flipping and left swipes; the backward pair is
     * installed only for one right swipe and swapped back when its in-animation ends.
     */
    private Animation animFlipInForeward, animFlipOutForeward,
            animFlipInBackward, animFlipOutBackward;
    private Context mContext;
    private GestureDetector mDetector;

    /**
     * Promotions from the last successful load, rebuilt from scratch on each success and turned
     * into views by buildAppItem in the same order.
     */
    private List<AppPromotionItem> mList = new ArrayList<AppPromotionItem>();
    /**
     * Icon callbacks still waiting for a result; holders add them when requesting and remove them
     * on completion, and cancelIconRequest destroys whatever remains.
     */
    private List<NdCallbackListener<NdIcon>> mIconRequests = new ArrayList<NdCallbackListener<NdIcon>>();

    /**
     * Pending promotion-load callback, kept so dismiss can destroy it; null before the first load,
     * after dismiss and after a failed load.
     */
    private NdCallbackListener<List<NdAppPromotion>> mAppPromotionCallback;

    /**
     * Private constructors force callers through layoutTo; both overloads share initialize, and
     * the parent type decides which LayoutParams subclass ensureLayoutParams later receives.
     */
    private NdAppPromotionFlipperWindowController(FrameLayout anchor) {
        initialize(anchor);
    }

    private NdAppPromotionFlipperWindowController(RelativeLayout anchor) {
        initialize(anchor);
    }

    /**
     * Adds the hidden strip to the parent immediately; nothing is visible until a load succeeds
     * with at least one promotion.
     */
    public static NdAppPromotionFlipperWindowController layoutTo(
            FrameLayout parent) {
        return new NdAppPromotionFlipperWindowController(parent);
    }

    public static NdAppPromotionFlipperWindowController layoutTo(
            RelativeLayout parent) {
        return new NdAppPromotionFlipperWindowController(parent);
    }

    /**
     * A fling toward the left shows the next item with the forward animations; ViewFlipper's
     * showNext wraps from the last child back to the first.
     */
    private void SwipeLeft() {
        mContent.setInAnimation(animFlipInForeward);
        mContent.setOutAnimation(animFlipOutForeward);
        mContent.showNext();

    }

    /**
     * A fling toward the right shows the previous item with the backward pair; the listener
     * restores the forward pair when the in-animation ends, so later auto-flips still slide
     * forward.
     */
    private void SwipeRight() {
        mContent.setInAnimation(animFlipInBackward);
        animFlipInBackward.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mContent.setInAnimation(animFlipInForeward);
                mContent.setOutAnimation(animFlipOutForeward);
            }
        });
        mContent.setOutAnimation(animFlipOutBackward);
        mContent.showPrevious();
    }

    /**
     * Appends one inflated item view per entry of mList in list order, then shows the strip and
     * starts the timer; the load callback empties the flipper first because views are only ever
     * added here. Width and height are overridden after addView, since addView has just given the
     * view the flipper's default params.
     */
    private void buildAppItem() {
        ViewGroup.LayoutParams lp;
        for (int i = 0; i < mList.size(); ++i) {
            AppPromotionItem item = mList.get(i);
            View view = View.inflate(mContext, Res.layout.app_promotion_item, null);
            AppItemHolder holder = new AppItemHolder(view);
            holder.bindItem(item);
            mContent.addView(view);
            lp = view.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.FILL_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(lp);
        }
        mContent.setVisibility(View.VISIBLE);
        mContent.setFlipInterval(FLIPPER_INTERVAL);
        mContent.startFlipping();
    }

    /**
     * Loads the four flip animations, creates the flipper that shares the gesture detector,
     * attaches it to the parent and docks it at the bottom by default, leaving it GONE until
     * buildAppItem shows it.
     */
    private void initialize(ViewGroup parent) {
        mContext = parent.getContext();
        animFlipInForeward = AnimationUtils.loadAnimation(mContext,
                Res.anim.flip_in_forward);
        animFlipOutForeward = AnimationUtils.loadAnimation(mContext,
                Res.anim.flip_out_forward);
        animFlipInBackward = AnimationUtils.loadAnimation(mContext,
                Res.anim.flip_in_backward);
        animFlipOutBackward = AnimationUtils
                .loadAnimation(mContext, Res.anim.flip_out_backward);

        mDetector = new GestureDetector(mContext, new GestureListener());
        mContent = new FlipperView(mContext);
        mContent.setBackgroundResource(Res.drawable.promotion_background);
        mContent.setInAnimation(animFlipInForeward);
        mContent.setOutAnimation(animFlipOutForeward);

        parent.addView(mContent);
        // addView has already given the flipper params of the parent's own type, and
        // ensureLayoutParams edits that object in place, so its return value isn't reapplied here.
        ensureLayoutParams(mContent.getLayoutParams(), true);
        mContent.setVisibility(View.GONE);
    }

    public void layoutToBottom() {
        mContent.setLayoutParams(ensureLayoutParams(mContent.getLayoutParams(),
                true));
    }

    public void layoutToTop() {
        mContent.setLayoutParams(ensureLayoutParams(mContent.getLayoutParams(),
                false));
    }

    /**
     * Sets full width and content height and pins the strip to one edge, centred horizontally.
     * Params that are not FrameLayout.LayoutParams are cast to RelativeLayout.LayoutParams,
     * matching the two parent types layoutTo accepts.
     */
    private ViewGroup.LayoutParams ensureLayoutParams(ViewGroup.LayoutParams lp,
            boolean bottom) {
        if (bottom) {
            if (lp instanceof FrameLayout.LayoutParams) {
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((FrameLayout.LayoutParams) lp).gravity = Gravity.BOTTOM
                        | Gravity.CENTER_HORIZONTAL;
            } else {
                // The opposite edge rule is cleared with 0, because RelativeLayout keeps earlier
                // rules, and with both edges set it would stretch the view between them.
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((RelativeLayout.LayoutParams) lp)
                        .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ((RelativeLayout.LayoutParams) lp)
                        .addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                ((RelativeLayout.LayoutParams) lp)
                        .addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        } else {
            if (lp instanceof FrameLayout.LayoutParams) {
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP
                        | Gravity.CENTER_HORIZONTAL;
            } else {
                lp.width = ViewGroup.LayoutParams.FILL_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                ((RelativeLayout.LayoutParams) lp)
                        .addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout.LayoutParams) lp)
                        .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                ((RelativeLayout.LayoutParams) lp)
                        .addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
        }
        return lp;
    }

    /**
     * Destroys each pending icon callback before clearing the list, so that after dismiss no
     * callback stays registered.
     */
    private void cancelIconRequest() {
        for (int i = 0; i < mIconRequests.size(); ++i) {
            mIconRequests.get(i).destroy();
        }
        mIconRequests.clear();
    }

    /**
     * Status 0 means success: the list and child views are replaced, and an empty result shows a
     * toast while the strip stays hidden from the earlier dismiss. Any other status drops the
     * callback and shows a failure toast.
     */
    public void load() {
        dismiss();
        mAppPromotionCallback = new NdCallbackListener<List<NdAppPromotion>>() {
            @Override
            public void callback(int status, List<NdAppPromotion> appPromotions) {
                onResult(status, appPromotions);
            }

            public void onResult(int status, List<NdAppPromotion> appPromotions) {
                if (status == 0) {
                    mList.clear();
                    mContent.removeAllViews();
                    for (int i = 0; i < appPromotions.size(); ++i) {
                        AppPromotionItem item = new AppPromotionItem(appPromotions.get(i));
                        mList.add(item);
                    }
                    if(appPromotions.size() <= 0)
                    {
                        Toast.makeText(mContext,Res.string.no_promotion,Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        buildAppItem();
                    }

                } else {
                    mAppPromotionCallback = null;
                    Toast.makeText(mContext,Res.string.promotion_load_failed,Toast.LENGTH_SHORT).show();
                }

            }
        };
        PromotionManager.getInstance().loadAppPromotions(mContext, 0, mAppPromotionCallback);
    }

    /**
     * Can run repeatedly: the callback is null-checked and the icon list is already empty after
     * the first call. mList and the child views are kept until the next successful load replaces
     * them.
     */
    public void dismiss() {
        mContent.stopFlipping();
        if (mAppPromotionCallback != null) {
            mAppPromotionCallback.destroy();
            mAppPromotionCallback = null;
        }
        cancelIconRequest();
        mContent.setVisibility(View.GONE);
    }

    final class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each touch on an item goes to the gesture detector as well. The item still takes it,
            // so a tap clicks the item; a fling reaches the item as a cancel, so it only flips.
            if (mDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
            // Returning false lets the view's own click handling run after the detector has seen
            // the event.
            return false;
        }

    }

    /**
     * onDown returns true so the detector keeps tracking the gesture and can report the fling.
     * Direction comes from horizontal distance beyond half the touch slop; for example, a slop of
     * 16 px gives a tolerance of 8, so a fling from x=200 to x=150 moves 50 > 8 and calls
     * SwipeLeft. A shorter fling flips nothing but is still reported as handled.
     */
    final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            int tolerance = ViewConfiguration.get(mContext)
                    .getScaledTouchSlop() / 2;

            if (e1.getX() - e2.getX() > tolerance) {
                SwipeLeft();
            } else if (e2.getX() - e1.getX() > tolerance) {
                SwipeRight();
            }
            return true;
        }

    }

    /**
     * Catches IllegalArgumentException from window attach and detach and stops the flip timer
     * instead of propagating it. Touches on the flipper's own area go straight to the shared
     * gesture detector.
     */
    final class FlipperView extends ViewFlipper {

        public FlipperView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public FlipperView(Context context) {
            super(context);
        }

        @Override
        protected void onAttachedToWindow() {
            try {
                super.onAttachedToWindow();
            } catch (IllegalArgumentException e) {
                stopFlipping();
            }
        }

        @Override
        public void onDetachedFromWindow() {
            try {
                super.onDetachedFromWindow();
            } catch (IllegalArgumentException e) {
                stopFlipping();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mDetector.onTouchEvent(event);
        }

    }

    /**
     * Binds one inflated item view to a promotion and handles its clicks; the button and the whole
     * view both get the click listener and a TouchListener, so a fling over either one flips the
     * strip.
     */
    final class AppItemHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private Button actionButton;
        private AppPromotionItem item;
        private NdCallbackListener<NdIcon> iconCallback;

        public AppItemHolder(View view) {
            iconView = (ImageView) view.findViewById(Res.id.app_icon);
            titleView = (TextView) view
                    .findViewById(Res.id.app_name);
            descView = (TextView) view
                    .findViewById(Res.id.app_desc);
            actionButton = (Button) view
                    .findViewById(Res.id.app_action);
            actionButton.setOnClickListener(this);
            view.setOnClickListener(this);
            actionButton.setOnTouchListener(new TouchListener());
            view.setOnTouchListener(new TouchListener());
        }

        private void openDetail()
        {
            PromotionManager.getInstance().showAppDetail(0, mContext,
                    item.getAppId());
        }

        private void launchApp()
        {
            item.launch(mContext);
        }

        /**
         * Skips the rebind when the app id matches the current item. Otherwise any pending icon
         * request for the previous item is destroyed and unregistered before a new one starts, so
         * each holder keeps at most one registered request.
         */
        public void bindItem(AppPromotionItem item) {
            if (this.item != null
                    && this.item.getAppId() == item.getAppId()) {
                // the same
                return;
            }
            this.item = item;

            if (iconCallback != null) {
                iconCallback.destroy();
                mIconRequests.remove(iconCallback);
                iconCallback = null;
            }

            titleView.setText(item.getAppName());
            descView.setText(item.getDesc());

            IconLoader iconLoader = IconLoader.getInstance();
            iconCallback = new NdCallbackListener<NdIcon>() {
                @Override
                public void callback(int status, NdIcon result) {
                    onResult(status, result);
                }

                // The callback unregisters itself whatever the status; the bitmap is set only for
                // status 0 with a non-null image.
                public void onResult(int status, NdIcon result) {
                    mIconRequests.remove(iconCallback);
                    if (status == 0) {
                        Bitmap img = result.getImg();
                        if (img != null) {
                            iconView.setImageBitmap(img);
                        }
                    }
                    iconCallback = null;
                }
            };
            mIconRequests.add(iconCallback);
            iconLoader.requestAppIcon(String.valueOf(item.getAppId()), item.getIconChecksum(),
                    1, mContext, iconCallback);
        }

        /**
         * Every click on a bound item is reported first; the action button then launches the app,
         * and any other view in the holder opens the detail page.
         */
        @Override
        public void onClick(View v) {
            if (item == null) {
                return;
            }
            int id = v.getId();

            PromotionManager.getInstance().reportClick(
                    mContext.getApplicationContext(),
                    item.getAppId(), null);

            if (id == actionButton.getId()) {
                launchApp();
            } else {
                openDetail();
            }
        }
    }
}
