/*
 * An immutable value object for a snackbar's settings, made through the nested Builder. The
 * Builder holds mutable fields with defaults and chained setters; build() hands it to the
 * Snackbar2 constructor, which copies each field through the Builder's static accessors. The
 * instance then exposes getters and predicates that compare int codes for state, mode and kind.
 * Nothing here creates or shows a view.
 */
package app.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import app.util.ParcelHelper;

public class Snackbar2 {

    /**
     * Setters return this for chaining. Some fields, such as paddingRight, extraOffset,
     * marginBottom, animationDuration and the three Runnables, have no setter and can be changed
     * only by assigning the public field.
     */
    public static class Builder {
        public final Context context;
        public final View view;
        public int mode;
        public int anchorId;
        public int animationDuration;
        public int insetLeft;
        public int insetTop;
        public int insetRight;
        public int insetBottom;
        public int paddingLeft;
        public int paddingTop;
        public int paddingRight;
        public final ViewGroup rootView;
        public final ViewGroup contentParent;
        public final CharSequence message;
        /**
         * kind has no default; the caller supplies it, and only 1 to 4 match one of Snackbar2's
         * isKind predicates.
         */
        public final int kind;
        /**
         * Both state and mode default to 3, a code no predicate tests, so with defaults every
         * isState and isMode predicate on the built object returns false.
         */
        public int state;
        public int offsetY;
        public int gravity;
        public int extraOffset;
        public int width;
        public int marginTop, marginBottom;
        /**
         * These callbacks stay null unless assigned directly; Snackbar2 copies whatever reference
         * is here.
         */
        public Runnable onShown;
        public Runnable onDismissed;
        public Runnable onAction;


        /**
         * view must be non-null. Its root is cast to ViewGroup, which throws ClassCastException if
         * the root is a plain View, and contentParent is null when the root has no child with id
         * android.R.id.content, such as a detached view whose root is itself.
         */
        public Builder(Context context, View view, CharSequence message, int kind) {
            this.state = 3;
            this.mode = 3;
            this.anchorId = -1;
            this.animationDuration = 150;
            this.gravity = Gravity.CENTER;
            this.extraOffset = 0;
            this.paddingTop = 0;
            this.paddingLeft = 0;
            this.paddingRight = 0;
            // width is the only default computed at run time; the rest are constants.
            this.width = (int) ParcelHelper.DensityUtils.dpToPx(300.0F);
            this.marginTop = 0;
            this.marginBottom = 0;
            this.insetLeft = 0;
            this.insetTop = 0;
            this.insetRight = 0;
            this.insetBottom = 0;
            this.offsetY = 0;

            this.context = context;
            this.view = view;
            this.rootView = (ViewGroup) view.getRootView();
            this.contentParent = (ViewGroup) rootView.findViewById(android.R.id.content);
            this.message = message;
            this.kind = kind;
        }

        /**
         * These static accessors take the builder as an argument; the Snackbar2 constructor reads
         * every Builder field through them.
         */
        public static Context getContext(Builder b) {
            return b.context;
        }

        public static View getView(Builder b) {
            return b.view;
        }

        public static int getMode(Builder b) {
            return b.mode;
        }

        public static int getAnimationDuration(Builder b) {
            return b.animationDuration;
        }

        public static int getAnchorId(Builder b) {
            return b.anchorId;
        }

        public static int getInsetLeft(Builder b) {
            return b.insetLeft;
        }

        public static int getInsetTop(Builder b) {
            return b.insetTop;
        }

        public static int getInsetRight(Builder b) {
            return b.insetRight;
        }

        public static int getInsetBottom(Builder b) {
            return b.insetBottom;
        }

        public static int getPaddingLeft(Builder b) {
            return b.paddingLeft;
        }

        public static int getPaddingTop(Builder b) {
            return b.paddingTop;
        }

        public static int getPaddingRight(Builder b) {
            return b.paddingRight;
        }

        public static ViewGroup getRootView(Builder b) {
            return b.rootView;
        }

        public static int getExtraOffset(Builder b) {
            return b.extraOffset;
        }

        public static int getMarginTop(Builder b) {
            return b.marginTop;
        }

        public static int getMarginBottom(Builder b) {
            return b.marginBottom;
        }

        public static Runnable getOnDismissed(Builder b) {
            return b.onDismissed;
        }

        public static Runnable getOnAction(Builder b) {
            return b.onAction;
        }

        public static Runnable getOnShown(Builder b) {
            return b.onShown;
        }

        public static ViewGroup getContentParent(Builder b) {
            return b.contentParent;
        }

        public static CharSequence getMessage(Builder b) {
            return b.message;
        }

        public static int getOffsetY(Builder b) {
            return b.offsetY;
        }

        public static int getGravity(Builder b) {
            return b.gravity;
        }

        public static int getWidth(Builder b) {
            return b.width;
        }

        public static int getKind(Builder b) {
            return b.kind;
        }

        public static int getState(Builder b) {
            return b.state;
        }

        /**
         * Returns a snapshot: changing the builder afterwards does not change the built object,
         * though both share the same Context, View and Runnable references.
         */
        public Snackbar2 build() {
            return new Snackbar2(this);
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAnchorId(int anchorId) {
            this.anchorId = anchorId;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setPaddingTop(int paddingTop) {
            this.paddingTop = paddingTop;
            return this;
        }

        public Builder setPaddingLeft(int paddingLeft) {
            this.paddingLeft = paddingLeft;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setMarginTop(int marginTop) {
            this.marginTop = marginTop;
            return this;
        }

        public Builder setInsetBottom(int insetBottom) {
            this.insetBottom = insetBottom;
            return this;
        }

        public Builder setInsetTop(int insetTop) {
            this.insetTop = insetTop;
            return this;
        }

        public Builder setInsetLeft(int insetLeft) {
            this.insetLeft = insetLeft;
            return this;
        }

        public Builder setInsetRight(int insetRight) {
            this.insetRight = insetRight;
            return this;
        }

        public Builder setOffsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        /**
         * Any int is accepted; only 1, 2, 4 and 5 match a Snackbar2 isState predicate.
         */
        public Builder setState(int state) {
            this.state = state;
            return this;
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * State codes tested by the predicates are 1 showing, 2 hiding, 4 stopped and 5 displayed;
     * each compares for an exact value, so at most one is true.
     */
    public boolean isStateHiding() {
        return state == 2;
    }

    public boolean isStateStopped() {
        return state == 4;
    }

    /**
     * Mode codes tested are 1 shown, 2 hidden, 4 stopped and 5 dismissed; the default 3 matches
     * none of them.
     */
    public boolean isModeDismissed() {
        return mode == 5;
    }

    public boolean isModeShown() {
        return mode == 1;
    }

    public boolean isModeHidden() {
        return mode == 2;
    }

    public boolean isModeStopped() {
        return mode == 4;
    }

    /**
     * Kind codes are 1 info, 2 warning, 3 error and 4 success; for example, a builder made with
     * kind 0 yields an object for which all four return false.
     */
    public boolean isKindWarning() {
        return kind == 2;
    }

    public boolean isKindInfo() {
        return kind == 1;
    }

    public boolean isKindError() {
        return kind == 3;
    }

    public boolean isKindSuccess() {
        return kind == 4;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public boolean isStateDisplayed() {
        return state == 5;
    }

    public boolean isStateShowing() {
        return state == 1;
    }

    /**
     * Every field is final and set only in the constructor, so an instance never changes after it
     * is built.
     */
    public final Context context;
    public final View view;
    public final ViewGroup rootView;
    public final ViewGroup contentParent;
    public final CharSequence message;
    public final int offsetY;
    public final int gravity;
    public final int width;
    public final int kind;
    public final int state;
    public final int mode;
    public final int animationDuration;
    public final int anchorId;
    public final int insetLeft;
    public final int insetTop;
    public final int insetRight;
    public final int insetBottom;
    public final int paddingLeft;
    public final int paddingTop;
    public final int paddingRight;
    public final int extraOffset;
    public final int marginTop, marginBottom;
    public final Runnable onShown;
    public final Runnable onDismissed;
    public final Runnable onAction;

    public View getView() {
        return view;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public ViewGroup getContentParent() {
        return contentParent;
    }

    public Context getContext() {
        return context;
    }

    public int getAnimationDuration() {
        return animationDuration;
    }

    public int getGravity() {
        return gravity;
    }

    public int getExtraOffset() {
        return extraOffset;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getWidth() {
        return width;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public Runnable getOnShown() {
        return onShown;
    }

    public Runnable getOnDismissed() {
        return onDismissed;
    }

    public Runnable getOnAction() {
        return onAction;
    }

    public int getInsetBottom() {
        return insetBottom;
    }

    public int getInsetTop() {
        return insetTop;
    }

    public int getInsetLeft() {
        return insetLeft;
    }

    public int getInsetRight() {
        return insetRight;
    }

    public CharSequence getMessage() {
        return message;
    }

    /**
     * Java requires each final field to be assigned here, so a new setting needs a Builder field,
     * a static accessor and a copy line in this constructor.
     */
    public Snackbar2(Builder b) {
        this.context = Builder.getContext(b);
        this.view = Builder.getView(b);
        this.rootView = Builder.getRootView(b);
        this.contentParent = Builder.getContentParent(b);
        this.message = Builder.getMessage(b);
        this.offsetY = Builder.getOffsetY(b);
        this.gravity = Builder.getGravity(b);
        this.width = Builder.getWidth(b);
        this.kind = Builder.getKind(b);
        this.state = Builder.getState(b);
        this.mode = Builder.getMode(b);
        this.animationDuration = Builder.getAnimationDuration(b);
        this.anchorId = Builder.getAnchorId(b);
        this.insetLeft = Builder.getInsetLeft(b);
        this.insetTop = Builder.getInsetTop(b);
        this.insetRight = Builder.getInsetRight(b);
        this.insetBottom = Builder.getInsetBottom(b);
        this.paddingLeft = Builder.getPaddingLeft(b);
        this.paddingTop = Builder.getPaddingTop(b);
        this.paddingRight = Builder.getPaddingRight(b);
        this.extraOffset = Builder.getExtraOffset(b);
        this.marginTop = Builder.getMarginTop(b);
        this.marginBottom = Builder.getMarginBottom(b);
        this.onDismissed = Builder.getOnDismissed(b);
        this.onAction = Builder.getOnAction(b);
        this.onShown = Builder.getOnShown(b);
    }
}
