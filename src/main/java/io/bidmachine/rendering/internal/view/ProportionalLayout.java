/*
 * Lays out ad form views in a RelativeLayout where each child may be scaled to a fraction of its
 * size and positioned by anchors. For children built with RatioLayoutParams, applyLayout reads a
 * LayoutSpec and turns its anchors into relative rules, looking up anchor targets in the given
 * AdFormView list. On each measure pass, the layout first rewrites each ratio child's width and
 * height from its original size and the parent's inner size. It then lets RelativeLayout measure
 * with those values. Touch events are also reported to a touch-detection utility before normal
 * dispatch.
 */
package io.bidmachine.rendering.internal.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import io.bidmachine.rendering.internal.AdFormView;
import io.bidmachine.rendering.model.AnchorSpec;
import io.bidmachine.rendering.model.LayoutSpec;
import io.bidmachine.rendering.model.SideType;

import java.util.List;

public class ProportionalLayout extends RelativeLayout {

    public ProportionalLayout(Context context) {
        super(context);
    }

    /**
     * Only ratios strictly between 0 and 1 rescale. The default of 1, zero or negative ratios, or
     * a null result from resolveSize leave the params size as it is.
     */
    private void applyRatio(int parentWidth, int parentHeight, View child, RatioLayoutParams params) {
        float widthRatio = params.widthRatio;
        if (widthRatio > 0 && widthRatio < 1) {
            Integer calcWidth = resolveSize(params.baseWidth, parentWidth, child.getMeasuredWidth(), widthRatio);
            if (calcWidth != null) {
                params.width = calcWidth;
            }
        }

        float heightRatio = params.heightRatio;
        if (heightRatio > 0 && heightRatio < 1) {
            Integer calcHeight = resolveSize(params.baseHeight, parentHeight, child.getMeasuredHeight(), heightRatio);
            if (calcHeight != null) {
                params.height = calcHeight;
            }
        }
    }

    void applyChildRatios(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes come from the measure specs minus padding, so match_parent ratios scale the
        // content area. For example, a 1000px spec with 20px padding on each side gives 960, and
        // ratio 0.5 yields 480.
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // Children with plain layout params are left untouched.
            if (params instanceof RatioLayoutParams) {
                applyRatio(parentWidth, parentHeight, child, (RatioLayoutParams) params);
            }
        }
    }

    // Scales the explicit, match_parent or wrap_content size by the ratio; null when no size can be resolved.
    Integer resolveSize(int baseSize, int parentSize, int measuredSize, float ratio) {
        int size;
        if (baseSize > 0) {
            size = baseSize;
        } else if (baseSize == LayoutParams.MATCH_PARENT) {
            size = parentSize;
        } else if (baseSize == LayoutParams.WRAP_CONTENT) {
            // A measured size of 0, as before a child's first measure, yields null, so the params
            // keep wrap_content.
            if (measuredSize == 0) {
                return null;
            }
            size = measuredSize;
        } else {
            // Other negative values are not treated as sizes.
            return null;
        }
        if (size == 0) {
            return null;
        }
        // Rounds to the nearest pixel: 333 with ratio 0.5 gives 166.5, which rounds to 167.
        return Math.round(size * ratio);
    }

    public static class RatioLayoutParams extends RelativeLayout.LayoutParams {

        /**
         * The sizes given at construction are kept apart from width and height, which applyRatio
         * overwrites. This way explicit and match_parent sizes are scaled from the original value
         * on every pass instead of from a previous result.
         */
        private final int baseWidth;
        private final int baseHeight;
        /**
         * A ratio of 1 means no scaling.
         */
        private float widthRatio = 1;
        private float heightRatio = 1;

        public RatioLayoutParams(int width, int height) {
            super(width, height);
            baseWidth = width;
            baseHeight = height;
        }

        public void setWidthRatio(float widthRatio) {
            this.widthRatio = widthRatio;
        }

        public void setHeightRatio(float heightRatio) {
            this.heightRatio = heightRatio;
        }

        // Aligns to the target's edge when the anchor side matches, otherwise places the view beside the target;
        // without a target view the parent edge is used.
        private void applySideRule(AnchorSpec anchor, SideType side, int rule0, int rule1, int anchorRule, List<AdFormView> views) {
            if (anchor == null) {
                return;
            }
            View anchorView = findAnchorView(views, anchor.getTargetId());
            if (anchorView != null) {
                // Example for the top edge: a target whose side is Top gives ALIGN_TOP with that
                // target, and any other side gives BELOW it.
                int rule = anchor.getSide() == side ? rule0 : rule1;
                addRule(rule, anchorView.getId());
            } else {
                addRule(anchorRule);
            }
        }

        private boolean applyCenterRule(AnchorSpec anchor, int rule, int value) {
            // A negative center value or a missing center anchor means no centering on this axis.
            // A true result tells applyLayout to skip that axis's edge rules.
            if (value < 0 || anchor == null) {
                return false;
            }
            addRule(rule);
            return true;
        }

        private void applyHorizontalRules(AnchorSpec anchor0, AnchorSpec anchor1, List<AdFormView> views) {
            applySideRule(anchor0, SideType.Left, ALIGN_LEFT, RIGHT_OF, ALIGN_PARENT_LEFT, views);
            applySideRule(anchor1, SideType.Right, ALIGN_RIGHT, LEFT_OF, ALIGN_PARENT_RIGHT, views);
        }

        private void applyVerticalRules(AnchorSpec anchor0, AnchorSpec anchor1, List<AdFormView> views) {
            applySideRule(anchor0, SideType.Top, ALIGN_TOP, BELOW, ALIGN_PARENT_TOP, views);
            applySideRule(anchor1, SideType.Bottom, ALIGN_BOTTOM, ABOVE, ALIGN_PARENT_BOTTOM, views);
        }

        private View findAnchorView(List<AdFormView> views, String anchorId) {
            // An empty or null id makes the anchor refer to the parent edge.
            if (TextUtils.isEmpty(anchorId)) {
                return null;
            }
            for (AdFormView adFormView : views) {
                // The first view whose spec id matches wins.
                if (adFormView.getSpec().getId().equals(anchorId)) {
                    return adFormView.getView();
                }
            }
            return null;
        }

        // A sized view pinned to both opposite parent edges is centered instead.
        private void resolveCentering() {
            // RelativeLayout stores an added rule as -1, so these checks test whether both
            // opposite parent-edge rules were set. For example, left and right anchors with no
            // targets plus a positive width ratio become CENTER_HORIZONTAL.
            int[] rules = getRules();
            if ((widthRatio > 0 || baseWidth > 0)
                    && rules[ALIGN_PARENT_LEFT] == -1 && rules[ALIGN_PARENT_RIGHT] == -1) {
                removeRule(ALIGN_PARENT_LEFT);
                removeRule(ALIGN_PARENT_RIGHT);
                addRule(CENTER_HORIZONTAL);
            }
            if ((heightRatio > 0 || baseHeight > 0)
                    && rules[ALIGN_PARENT_TOP] == -1 && rules[ALIGN_PARENT_BOTTOM] == -1) {
                removeRule(ALIGN_PARENT_TOP);
                removeRule(ALIGN_PARENT_BOTTOM);
                addRule(CENTER_VERTICAL);
            }
        }

        public void applyLayout(Context context, LayoutSpec layout, List<AdFormView> views) {
            setWidthRatio(layout.getWidthRatio());
            setHeightRatio(layout.getHeightRatio());
            setMargins(layout.getLeft(context), layout.getTop(context), -layout.getRight(context), -layout.getBottom(context));

            AnchorSpec verticalAnchor0 = layout.getTopAnchor();
            AnchorSpec verticalAnchor1 = layout.getBottomAnchor();

            // A centered axis skips its edge anchors entirely, so a center anchor takes precedence
            // over top and bottom anchors.
            boolean center = applyCenterRule(
                    layout.getCenterYAnchor(),
                    RelativeLayout.CENTER_VERTICAL,
                    layout.getCenterY(context)
            );
            if (!center) {
                applyVerticalRules(verticalAnchor0, verticalAnchor1, views);
            }
            AnchorSpec horizontalAnchor0 = layout.getLeftAnchor();
            AnchorSpec horizontalAnchor1 = layout.getRightAnchor();

            center = applyCenterRule(
                    layout.getCenterXAnchor(),
                    RelativeLayout.CENTER_HORIZONTAL,
                    layout.getCenterX(context)
            );
            if (!center) {
                applyHorizontalRules(horizontalAnchor0, horizontalAnchor1, views);
            }

            // Runs last because it inspects the parent-edge rules added above.
            resolveCentering();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ratios must be applied before super.onMeasure so that RelativeLayout measures children
        // with the rescaled width and height.
        applyChildRatios(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DetectTouchUtils.viewOnTouch("io.bidmachine", this, ev);
        return super.dispatchTouchEvent(ev);
    }
}
