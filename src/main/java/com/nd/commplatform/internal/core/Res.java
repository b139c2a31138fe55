/*
 * Gives the SDK code its own names for resources of the activity1 package. Each constant holds the
 * id that R assigns to a differently named resource, and the nested classes group them by resource
 * type, as R does.
 */
package com.nd.commplatform.internal.core;

import com.nd.commplatform.activity1.R;

/**
 * The SDK's names for its resources, joined to the ids that R holds them under.
 */
public final class Res {
    public static final class layout {
        public static final int app_promotion_item = R.layout.nd_softpromotion_flipitem;
    }

    /**
     * The forward ids are the plain flip animations and the backward ids are their reverse
     * variants, each given as an in and out pair.
     */
    public static final class anim {
        public static final int flip_in_forward = R.anim.nd_flipin;
        public static final int flip_out_forward = R.anim.nd_flipout;
        public static final int flip_in_backward = R.anim.nd_flipin_reverse;
        public static final int flip_out_backward = R.anim.nd_flipout_reverse;
    }

    public static final class drawable {
        public static final int promotion_background = R.drawable.nd_flip_bg;
    }

    public static final class string {
        public static final int no_promotion = R.string.nd_softpromotion_none;
        public static final int promotion_load_failed = R.string.nd_softpromotion_fail;
    }

    public static final class id {
        public static final int app_icon = R.id.nd_app_icon;
        public static final int app_name = R.id.nd_app_name;
        public static final int app_desc = R.id.nd_app_desc;
        /**
         * The action view maps to the item's download id.
         */
        public static final int app_action = R.id.nd_app_download;
    }
}
