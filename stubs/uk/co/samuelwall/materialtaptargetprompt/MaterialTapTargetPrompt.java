// Stand-in for the tap-target prompt library in the older API the app calls (OnHidePromptListener):
// the served releases either lack that API or bring resources that clash with the app's themes.
// It draws a dimmed circle around the target view with one line of text, over the activity.
package uk.co.samuelwall.materialtaptargetprompt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

/** A prompt over an activity that points at one view; any tap hides it. */
public class MaterialTapTargetPrompt {

    /** Told when the prompt starts hiding (with the tap, and whether it hit the target) and when it is gone. */
    public interface OnHidePromptListener {
        void onHidePrompt(MotionEvent event, boolean tappedTarget);

        void onHidePromptComplete();
    }

    /** Told with the target view once the prompt is shown over it. */
    public interface OnPromptShownListener {
        void onPromptShown(View target);
    }

    /** Gives the target view when the prompt is created, for targets that exist only later. */
    public interface TargetProvider {
        View getTarget();
    }

    private final Builder builder;
    private final PromptView view;
    private View content;
    private boolean hiding;

    MaterialTapTargetPrompt(Builder builder) {
        this.builder = builder;
        this.view = new PromptView(builder.activity, this);
    }

    public void show() {
        ViewGroup root = (ViewGroup) builder.activity.getWindow().getDecorView();
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAlpha(0f);
        view.animate().alpha(1f).setInterpolator(builder.interpolator).setDuration(225).start();
        if (builder.contentLayout != 0) {
            // The content sits where the text would go, once the prompt has its size.
            content = LayoutInflater.from(builder.activity).inflate(builder.contentLayout, root, false);
            root.addView(content);
            view.post(() -> {
                float width = Math.min(builder.maxTextWidth, view.getWidth());
                content.setX(Math.max(0, Math.min(view.centerX() - width / 2f, view.getWidth() - width)));
                content.setY(view.textTop(content.getHeight()));
            });
        }
        if (builder.shownListener != null) {
            builder.shownListener.onPromptShown(builder.target);
        }
    }

    /** Hides the prompt from code, fading out or (without animation) removed at once. */
    public void dismiss(boolean animate) {
        if (animate) {
            dismiss(null, false);
            return;
        }
        if (hiding) {
            return;
        }
        hiding = true;
        if (builder.listener != null) {
            builder.listener.onHidePrompt(null, false);
        }
        remove();
    }

    private void remove() {
        for (View v : new View[] {view, content}) {
            ViewGroup parent = v == null ? null : (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        if (builder.listener != null) {
            builder.listener.onHidePromptComplete();
        }
    }

    /** Hides the prompt; the tap is null when it is dismissed by code. */
    public void dismiss(MotionEvent event, boolean tappedTarget) {
        if (hiding) {
            return;
        }
        hiding = true;
        if (builder.listener != null) {
            builder.listener.onHidePrompt(event, tappedTarget);
        }
        view.animate().alpha(0f).setInterpolator(builder.interpolator).setDuration(225)
                .withEndAction(this::remove).start();
    }

    public static class Builder {
        final Activity activity;
        View target;
        int targetId;
        TargetProvider targetProvider;
        float focalRadius;
        int backgroundColour = Color.argb(244, 63, 81, 181);
        int focalColour = Color.WHITE;
        int primaryTextColour = Color.WHITE;
        float textSize;
        float maxTextWidth;
        CharSequence primaryText;
        CharSequence secondaryText;
        int contentLayout;
        boolean captureTouchEventOutsidePrompt;
        boolean captureTouchEventOnFocal = true;
        boolean autoDismiss = true;
        OnPromptShownListener shownListener;
        Interpolator interpolator;
        OnHidePromptListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
            float density = activity.getResources().getDisplayMetrics().density;
            this.focalRadius = 44 * density;
            this.textSize = 22 * density;
            this.maxTextWidth = 280 * density;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        /** The target is looked up by id in the activity when the prompt is created. */
        public Builder setTarget(int viewId) {
            this.targetId = viewId;
            return this;
        }

        public Builder setTargetProvider(TargetProvider provider) {
            this.targetProvider = provider;
            return this;
        }

        public Builder setFocalRadius(int dimenRes) {
            this.focalRadius = activity.getResources().getDimension(dimenRes);
            return this;
        }

        /** The focal circle's radius in pixels. */
        public Builder setFocalRadius(float radius) {
            this.focalRadius = radius;
            return this;
        }

        public Builder setBackgroundColour(int colour) {
            this.backgroundColour = colour;
            return this;
        }

        public Builder setBackgroundColourFromRes(int colourRes) {
            this.backgroundColour = activity.getResources().getColor(colourRes, activity.getTheme());
            return this;
        }

        public Builder setFocalColour(int colour) {
            this.focalColour = colour;
            return this;
        }

        public Builder setPrimaryTextColourFromRes(int colourRes) {
            this.primaryTextColour = activity.getResources().getColor(colourRes, activity.getTheme());
            return this;
        }

        public Builder setPrimaryTextSize(int dimenRes) {
            this.textSize = activity.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder setMaxTextWidth(int dimenRes) {
            this.maxTextWidth = activity.getResources().getDimension(dimenRes);
            return this;
        }

        public Builder setPrimaryText(int stringRes) {
            this.primaryText = activity.getString(stringRes);
            return this;
        }

        public Builder setPrimaryText(CharSequence text) {
            this.primaryText = text;
            return this;
        }

        /** Shown under the primary text. */
        public Builder setSecondaryText(int stringRes) {
            this.secondaryText = activity.getString(stringRes);
            return this;
        }

        /** A layout shown where the text goes, for prompts with more than text. */
        public Builder setContentLayout(int layoutRes) {
            this.contentLayout = layoutRes;
            return this;
        }

        /** With false, only a tap on the target hides the prompt. */
        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** With false, a tap on the target hides the prompt and also reaches the target. */
        public Builder setCaptureTouchEventOnFocal(boolean capture) {
            this.captureTouchEventOnFocal = capture;
            return this;
        }

        /** With true, taps outside the prompt only hide it and do not reach the screen below. */
        public Builder setCaptureTouchEventOutsidePrompt(boolean capture) {
            this.captureTouchEventOutsidePrompt = capture;
            return this;
        }

        public Builder setAnimationInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public Builder setOnHidePromptListener(OnHidePromptListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOnPromptShownListener(OnPromptShownListener listener) {
            this.shownListener = listener;
            return this;
        }

        /** Null when there is no target to point at. */
        public MaterialTapTargetPrompt create() {
            if (target == null && targetId != 0) {
                target = activity.findViewById(targetId);
            }
            if (target == null && targetProvider != null) {
                target = targetProvider.getTarget();
            }
            return target == null ? null : new MaterialTapTargetPrompt(this);
        }

        public MaterialTapTargetPrompt show() {
            MaterialTapTargetPrompt prompt = create();
            if (prompt != null) {
                prompt.show();
            }
            return prompt;
        }
    }

    static class PromptView extends View {
        private final MaterialTapTargetPrompt prompt;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final int[] location = new int[2];
        private final int[] own = new int[2];

        PromptView(Context context, MaterialTapTargetPrompt prompt) {
            super(context);
            this.prompt = prompt;
            textPaint.setColor(prompt.builder.primaryTextColour);
            textPaint.setTextSize(prompt.builder.textSize);
        }

        private float centerX() {
            View target = prompt.builder.target;
            target.getLocationInWindow(location);
            getLocationInWindow(own);
            return location[0] - own[0] + target.getWidth() / 2f;
        }

        private float centerY() {
            View target = prompt.builder.target;
            target.getLocationInWindow(location);
            getLocationInWindow(own);
            return location[1] - own[1] + target.getHeight() / 2f;
        }

        /** Text goes on the side of the target with more room. */
        float textTop(float textHeight) {
            float cy = centerY();
            float radius = prompt.builder.focalRadius;
            return cy > getHeight() / 2f ? cy - radius - textHeight - radius / 2 : cy + radius + radius / 2;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Builder b = prompt.builder;
            float cx = centerX();
            float cy = centerY();
            float outer = b.focalRadius + b.maxTextWidth;
            paint.setColor(b.backgroundColour);
            canvas.drawCircle(cx, cy, outer, paint);
            paint.setColor(b.focalColour);
            canvas.drawCircle(cx, cy, b.focalRadius, paint);
            if (b.primaryText != null) {
                int width = (int) Math.min(b.maxTextWidth, getWidth());
                CharSequence text = b.secondaryText == null ? b.primaryText : b.primaryText + "\n" + b.secondaryText;
                StaticLayout layout = new StaticLayout(text, textPaint, width,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
                float left = Math.max(0, Math.min(cx - width / 2f, getWidth() - width));
                float top = textTop(layout.getHeight());
                canvas.save();
                canvas.translate(left, top);
                layout.draw(canvas);
                canvas.restore();
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                return true;
            }
            float dx = event.getX() - centerX();
            float dy = event.getY() - centerY();
            float radius = prompt.builder.focalRadius;
            boolean onTarget = dx * dx + dy * dy <= radius * radius;
            float outer = radius + prompt.builder.maxTextWidth;
            boolean inside = dx * dx + dy * dy <= outer * outer;
            if (onTarget || prompt.builder.autoDismiss) {
                prompt.dismiss(event, onTarget);
            }
            // A tap on the target (when capturing there) or inside, or when capturing, anywhere,
            // stops here; otherwise it passes on.
            return onTarget ? prompt.builder.captureTouchEventOnFocal
                    : inside || prompt.builder.captureTouchEventOutsidePrompt;
        }
    }
}
