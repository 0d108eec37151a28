/*
 * A RelativeLayout that places each child by a horizontal and a vertical position, turning them
 * into alignment rules on the child's layout params before adding it. The plain addView(View) goes
 * through that path with CENTER and BOTTOM, and a child without params starts from MATCH_PARENT
 * defaults. The nested enums convert between positions and the lowercase words or -1/0/1 codes
 * used to configure them, falling back to CENTER and BOTTOM.
 */
package com.am.amutils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class Substrate extends RelativeLayout {

    public static final String TAG = "AMLOG-am-utils-substrate";

    public Substrate(Context context) {
        super(context);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void addView(View child, HPosition hPosition, VPosition vPosition) {
        // The cast needs the child to hold RelativeLayout.LayoutParams; a child with no params
        // gets a copy of the default ones.
        LayoutParams params = child.getLayoutParams() == null
                ? new LayoutParams(generateDefaultLayoutParams())
                : (RelativeLayout.LayoutParams) child.getLayoutParams();
        // Rules are added onto the child's own params object, so rules set before or left by an
        // earlier add of the same child stay in place. A null position makes the switch throw
        // NullPointerException.
        switch (hPosition) {
            case LEFT:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            case CENTER:
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case RIGHT:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            default:
                break;
        }
        switch (vPosition) {
            case TOP:
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case CENTER:
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            case BOTTOM:
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            default:
                break;
        }
        // Calls the parent class's two-argument addView, so the addView(View) override below is
        // not entered again.
        super.addView(child, params);
    }

    @Override
    public void addView(View child) {
        // Other add paths, such as addView with explicit params, don't pass through here and get
        // no rules.
        addView(child, HPosition.CENTER, VPosition.BOTTOM);
    }

    public enum HPosition {
        LEFT("left"), CENTER("center"), RIGHT("right");

        private String value;

        HPosition(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Matching is exact and case-sensitive; an unknown word gives CENTER, and a null value
         * throws NullPointerException at the switch.
         */
        public static HPosition detectPosition(String value) {
            HPosition position;
            switch (value) {
                case "left":
                    Logger.d(TAG, "horizontal banner position is LEFT");
                    position = LEFT;
                    break;
                case "center":
                    Logger.d(TAG, "horizontal banner position is CENTER");
                    position = CENTER;
                    break;
                case "right":
                    Logger.d(TAG, "horizontal banner position is RIGHT");
                    position = RIGHT;
                    break;
                default:
                    Logger.d(TAG, "horizontal banner position is CENTER");
                    position = CENTER;
                    break;
            }
            return position;
        }

        /**
         * Codes follow the enum order LEFT, CENTER, RIGHT as -1, 0, 1; any other number gives
         * CENTER.
         */
        public static HPosition detectPosition(int value) {
            HPosition position;
            switch (value) {
                case -1:
                    Logger.d(TAG, "horizontal banner position is LEFT");
                    position = LEFT;
                    break;
                case 0:
                    Logger.d(TAG, "horizontal banner position is CENTER");
                    position = CENTER;
                    break;
                case 1:
                    Logger.d(TAG, "horizontal banner position is RIGHT");
                    position = RIGHT;
                    break;
                default:
                    Logger.d(TAG, "horizontal banner position is CENTER");
                    position = CENTER;
                    break;
            }
            return position;
        }

    }

    public enum VPosition {
        TOP("top"), CENTER("center"), BOTTOM("bottom");

        private String value;

        VPosition(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Exact, case-sensitive match; an unknown word gives BOTTOM and a null value throws
         * NullPointerException.
         */
        public static VPosition detectPosition(String value) {
            VPosition position;
            switch (value) {
                case "top":
                    Logger.d(TAG, "vertical banner position is TOP");
                    position = TOP;
                    break;
                case "center":
                    Logger.d(TAG, "vertical banner position is CENTER");
                    position = CENTER;
                    break;
                case "bottom":
                    Logger.d(TAG, "vertical banner position is BOTTOM");
                    position = BOTTOM;
                    break;
                default:
                    Logger.d(TAG, "vertical banner position is BOTTOM");
                    position = BOTTOM;
                    break;
            }
            return position;
        }

        /**
         * -1 TOP, 0 CENTER, 1 BOTTOM; any other number gives BOTTOM.
         */
        public static VPosition detectPosition(int value) {
            VPosition position;
            switch (value) {
                case -1:
                    Logger.d(TAG, "vertical banner position is TOP");
                    position = TOP;
                    break;
                case 0:
                    Logger.d(TAG, "vertical banner position is CENTER");
                    position = CENTER;
                    break;
                case 1:
                    Logger.d(TAG, "vertical banner position is BOTTOM");
                    position = BOTTOM;
                    break;
                default:
                    Logger.d(TAG, "vertical banner position is BOTTOM");
                    position = BOTTOM;
                    break;
            }
            return position;
        }

    }

}
