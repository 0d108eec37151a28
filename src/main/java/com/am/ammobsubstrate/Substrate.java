/*
 * Builds a full-screen RelativeLayout over the activity's content and makes a banner area inside
 * it, sized to a 320:50 ratio and aligned by a horizontal and a vertical position. The constructor
 * resolves the positions from its arguments or from meta-data read through GHelper. It then picks
 * a container: a view whose id name comes from meta-data, or else the full-screen layout. It hands
 * that container to InnerViewGroup, which attaches itself and sizes its one child from the
 * container's layout params. InnerViewGroup reads the outer activity and position fields, so those
 * must be set before any banner area is made; after that, each size change recomputes the banner
 * size from the parent.
 */
package com.am.ammobsubstrate;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.am.ammob.helper.GHelper;

public class Substrate {

	/**
	 * Supplies the display metrics, the context for every layout built here and the content view
	 * the full-screen layout is added to.
	 */
	private final Activity activity;

	/**
	 * Full-screen RelativeLayout added over the activity content; the banner area falls back to it
	 * as its container.
	 */
	private ViewGroup screenViewGroup;

	/**
	 * Inner child of the InnerViewGroup built in the constructor; this is the area handed out by
	 * getAdViewGroup.
	 */
	private ViewGroup adViewGroup;

	/**
	 * Resolved positions; InnerViewGroup reads them only when it first creates its child's
	 * alignment rules, so later changes don't move an existing area.
	 */
	private	HPosition hPosition;

	private	VPosition vPosition;

	public Substrate(Activity activity, HPosition hPosition, VPosition vPosition) {
		this.activity = activity;
		// get screen resolution
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// create and init primary layout
		screenViewGroup = new RelativeLayout(activity);
		// These explicit screen-sized params are what InnerViewGroup reads when this layout is the
		// container, until addContentView below replaces them with MATCH_PARENT ones.
		screenViewGroup.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		// get layout positions
		// A position the caller gives is kept; only a null one is read from the meta-data.
		if (hPosition == null) {
			// get horizontal banner position
			Integer hPositionValue = GHelper.getIntMetaData(activity, "com.am.ammobsdk.hPosition", 0);
			// Meta-data codes follow HPosition values: -1 LEFT, 0 CENTER, 1 RIGHT; a missing entry
			// (default 0) or any other number gives CENTER.
			switch (hPositionValue) {
				case -1: {
					hPosition = HPosition.LEFT;
					break;
				} case 0: {
					hPosition = HPosition.CENTER;
					break;
				} case 1: {
					hPosition = HPosition.RIGHT;
					break;
				} default: {
					hPosition = HPosition.CENTER;
					break;
				}
			}
		}
		if (vPosition == null) {
			// get vertical banner position
			Integer vPositionValue = GHelper.getIntMetaData(activity, "com.am.ammobsdk.vPosition", 1);
			// Codes follow VPosition values: -1 TOP, 0 CENTER, 1 BOTTOM; a missing entry (default
			// 1) or any other number gives BOTTOM.
			switch (vPositionValue) {
				case -1: {
					vPosition = VPosition.TOP;
					break;
				} case 0: {
					vPosition = VPosition.CENTER;
					break;
				} case 1: {
					vPosition = VPosition.BOTTOM;
					break;
				} default: {
					vPosition = VPosition.BOTTOM;
					break;
				}
			}
		}
		// Stored before the banner area is built below, because InnerViewGroup takes its alignment
		// from these fields.
		this.hPosition = hPosition;
		this.vPosition = vPosition;
		// get adPlace name
		String bannerLayoutResIdName = GHelper.getStringMetaData(activity, "com.am.ammobsdk.adPlace");
		SLogging.debug("AdPlace: " + bannerLayoutResIdName);
		SLogging.debug("HPosition: " + hPosition);
		SLogging.debug("VPosition: " + vPosition);
		// get view group for ad
		ViewGroup preparedViewGroup = getPreparedViewGroup(activity, bannerLayoutResIdName);
		if (preparedViewGroup == null) {
			// 320 by 50 is the width to height ratio of the banner area, not a size in pixels.
			adViewGroup = getViewGroup(screenViewGroup, 320, 50);
		} else {
			adViewGroup = getViewGroup(preparedViewGroup, 320, 50);
		}
		// add primary layout to current layout
		activity.addContentView(screenViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public ViewGroup getScreenViewGroup() {
		return screenViewGroup;
	}

	public ViewGroup getAdViewGroup() {
		return adViewGroup;
	}

	public HPosition getHPosition() {
		return hPosition;
	}

	public VPosition getVPosition() {
		return vPosition;
	}

	/**
	 * Each call builds a new InnerViewGroup, adds it to the container and returns its inner child;
	 * widMin is derived from the container's resolved size.
	 */
	public ViewGroup getViewGroup(ViewGroup container, int widthProportion, int heightProportion) {
		return new InnerViewGroup(activity, container, widthProportion, heightProportion).getViewGroup();
	}

	/**
	 * Here the caller picks widMin, and the size comes from the container's layout params, with
	 * the screen size as the fallback.
	 */
	public ViewGroup getViewGroup(ViewGroup container, int widthProportion, int heightProportion, boolean widMin) {
		return new InnerViewGroup(activity, container, widthProportion, heightProportion, widMin).getViewGroup();
	}

	/**
	 * Resolves the name as an id resource in the app's package; getIdentifier gives 0 for an
	 * unknown name, which the int overload turns into null, as does a null or empty name.
	 */
	private ViewGroup getPreparedViewGroup(Activity activity, String bannerLayoutResIdName) {
		ViewGroup adViewGroup = null;
		if ((bannerLayoutResIdName != null) && (bannerLayoutResIdName.length() > 0)) {
			int bannerLayoutResId = activity.getResources().getIdentifier(bannerLayoutResIdName, "id", activity.getPackageName());
			adViewGroup = getPreparedViewGroup(activity, bannerLayoutResId);
		}
		return adViewGroup;
	}

	private ViewGroup getPreparedViewGroup(Activity activity, int bannerLayoutResId) {
		ViewGroup adViewGroup = null;
		if (bannerLayoutResId != 0) {
			adViewGroup = activity.findViewById(bannerLayoutResId);
		}
		return adViewGroup;
	}

	/**
	 * Fills its container and holds one child whose layout params carry the banner size and the
	 * alignment rules built from the outer positions.
	 */
	private class InnerViewGroup extends RelativeLayout {

		private ViewGroup viewGroup;

		/**
		 * When true, the width is the shorter of the two source sides, so the area's width never
		 * exceeds the shorter side.
		 */
		private boolean widMin;

		private int widthProportion;

		private int heightProportion;

		private int width;

		private int height;

		/**
		 * Set when params are first created with a non-zero size, so that the next onSizeChanged
		 * is skipped once; later calls resize.
		 */
		private boolean firstSizeChange;

		public InnerViewGroup(Context context, ViewGroup container, int widthProportion, int heightProportion) {
			this(context);
			this.widthProportion = widthProportion;
			this.heightProportion = heightProportion;
			viewGroup = new RelativeLayout(context);
			// get screen resolution
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			int[] wh = getViewGroupSize(container, screenWidth, screenHeight);
			// True when the resolved size equals the screen size, as it does when no explicit size
			// is found up the hierarchy.
			widMin = ((wh[0] == screenWidth) && (wh[1] == screenHeight));
			setSize(wh[0], wh[1]);
			addView(viewGroup);
			// MATCH_PARENT makes this layout fill the container, so the child's alignment rules
			// place it within the container.
			container.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		public InnerViewGroup(Context context, ViewGroup container, int widthProportion, int heightProportion, boolean widMin) {
			this(context);
			this.widthProportion = widthProportion;
			this.heightProportion = heightProportion;
			this.widMin = widMin;
			viewGroup = new RelativeLayout(context);
			setSize(container);
			addView(viewGroup);
			container.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}

		public InnerViewGroup(Context context) {
			super(context);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The resize reads the parent's layout params again rather than using w and h.
			if (!firstSizeChange) {
				SLogging.debug("old width = " + oldw);
				SLogging.debug("old height = " + oldh);
				SLogging.debug("new width = " + w);
				SLogging.debug("new height = " + h);
				setSize();
			} else {
				firstSizeChange = false;
			}
		}

		public ViewGroup getViewGroup() {
			return viewGroup;
		}

		private void setSize() {
			setSize((ViewGroup) getParent());
		}

		private void setSize(ViewGroup container) {
			int[] wh = getViewGroupSize(container);
			setSize(wh[0], wh[1]);
		}

		/**
		 * With 320:50 and a 1080x1920 source: width 1080, height 1080*50/320 = 168 by integer
		 * division. With widMin false and a 1080x100 source, 168 exceeds 100, so height becomes
		 * 100 and width 100*320/50 = 640. With widMin true and a 1920x1080 source, width is 1080
		 * and height 168.
		 */
		private void setSize(int sWidth, int sHeight) {
			if (widMin) {
				width = (sWidth <= sHeight) ? sWidth : sHeight;
				height = width * heightProportion / widthProportion;
			} else {
				width = sWidth;
				height = width * heightProportion / widthProportion;
				if (height > sHeight) {
					height = sHeight;
					width = height * widthProportion / heightProportion;
				}
			}
			SLogging.debug("Source ViewGroup width: " + sWidth);
			SLogging.debug("Source ViewGroup height: " + sHeight);
			SLogging.debug("width: " + width);
			SLogging.debug("height: " + height);
			LayoutParams layoutParams = (LayoutParams) viewGroup.getLayoutParams();
			// Once params exist, only the size is updated and set again; the alignment rules set on
			// creation are kept.
			if (layoutParams != null) {
				layoutParams.width = width;
				layoutParams.height = height;
				viewGroup.setLayoutParams(layoutParams);
			} else {
				layoutParams = new LayoutParams(width, height);
				if (hPosition == HPosition.LEFT) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				} else if (hPosition == HPosition.RIGHT) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				} else {
					layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				}
				if (vPosition == VPosition.TOP) {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				} else if (vPosition == VPosition.CENTER) {
					layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				} else {
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				}
				// A zero by zero size leaves the flag unset, so the first onSizeChanged is handled
				// as a real resize.
				if ((width != 0) || (height != 0)) {
					firstSizeChange = true;
				}
				viewGroup.setLayoutParams(layoutParams);
			}
		}

		/**
		 * The screen size is the fallback when the layout params give no explicit size.
		 */
		private int[] getViewGroupSize(ViewGroup viewGroup) {
			// get screen resolution
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			return getViewGroupSize(viewGroup, screenWidth, screenHeight);
		}

		/**
		 * A negative value (MATCH_PARENT or WRAP_CONTENT) never becomes the result; only
		 * MATCH_PARENT starts the walk up the parents, and a view with no layout params gets the
		 * defaults.
		 */
		private int[] getViewGroupSize(ViewGroup viewGroup, int defaultWidth, int defaultHeight) {
			int width = defaultWidth;
			int height = defaultHeight;
			ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
			if (layoutParams != null) {
				int cViewWidth = layoutParams.width;
				int cViewHeight = layoutParams.height;
				// for MATCH_PARENT, take the first explicit size up the hierarchy
				if (cViewWidth == LayoutParams.MATCH_PARENT) {
					ViewGroup parent = (ViewGroup) viewGroup.getParent();
					while (parent != null) {
						layoutParams = parent.getLayoutParams();
						if (layoutParams != null) {
							cViewWidth = layoutParams.width;
							if (cViewWidth >= 0) {
								break;
							}
						}
						// A parent that is not a ViewGroup, such as the root of the window, throws
						// ClassCastException here, which ends the walk.
						try {
							parent = (ViewGroup) parent.getParent();
						} catch (Exception e) {
							SLogging.err(e.getMessage());
							break;
						}
					}
				}
				// If the walk found no explicit width, cViewWidth is still negative and the
				// default stays.
				if (cViewWidth >= 0) {
					width = cViewWidth;
				}
				if (cViewHeight == LayoutParams.MATCH_PARENT) {
					ViewGroup parent = (ViewGroup) viewGroup.getParent();
					while (parent != null) {
						layoutParams = parent.getLayoutParams();
						if (layoutParams != null) {
							cViewHeight = layoutParams.height;
							if (cViewHeight >= 0) {
								break;
							}
						}
						try {
							parent = (ViewGroup) parent.getParent();
						} catch (Exception e) {
							SLogging.err(e.getMessage());
							break;
						}
					}
				}
				if (cViewHeight >= 0) {
					height = cViewHeight;
				}
			}
			return new int[]{width, height};
		}
	}

	/**
	 * getI gives the same -1/0/1 code that the constructor reads from meta-data.
	 */
	public enum HPosition {
		LEFT(-1), CENTER(0), RIGHT(1);

		private int value;

		HPosition(int value) {
			this.value = value;
		}

		public int getI() {
			return value;
		}
	}

	public enum VPosition {
		TOP(-1), CENTER(0), BOTTOM(1);

		private int value;

		VPosition(int value) {
			this.value = value;
		}

		public int getI() {
			return value;
		}

	}

}
