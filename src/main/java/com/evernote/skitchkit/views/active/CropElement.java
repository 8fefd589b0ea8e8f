package com.evernote.skitchkit.views.active;

import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.bezier.lock.SideLock;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.graphics.BoundedRectangle;
import com.evernote.skitchkit.graphics.BoundedRectangle.Side;
import com.evernote.skitchkit.graphics.BoundedRectangle.SideAxis;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.editor.EditorState;
import com.obnevio.voicenote.R;

/**
 * Crop rectangle. Dragging inside it moves the rect, and dragging within the touch band around its
 * edges resizes it. The rect is clamped to the image mapped into view space and kept at least the
 * minimum crop size.
 */
public class CropElement extends BoundingRectShape {

	/**
	 * Hides the superclass field of the same name, so superclass code does not see this rect.
	 */
	private BoundedRectangle mBoundingRect;

	private float mTouchRadius;
	private EditorState mViewState;
	private float mHandleLineWidth;

	private float mHandleLineLength;
	private float mHangleCornerGradientWidth;
	private float mHandleShadowOffset;

	private static enum CropAction {
		Drag, Scale, None
	}
	private CropAction mCurrentAction = CropAction.None;

	// Width and Height of image
	private RectF mImageRect;

	/**
	 * crop rect shrunk by the touch radius; touches inside it drag the rect
	 */
	public RectF mInnerRect;
	/**
	 * crop rect grown by the touch radius; touches between it and the inner
	 * rect resize the rect
	 */
	public RectF mOuterRect;
	private PointF mCurrentStartEvent;

	/**
	 * Decides which sides may move while resizing; reset when a new gesture
	 * starts.
	 */
	public SideLock mMutexTwoDimentionalRectSideLock;

	public CropElement(EditorState state, Resources resources) {
		initRects();
		mViewState = state;
		mViewState.setDefaultZoomLevel();
		loadDimensions(resources);
	}

	/**
	 * Doesn't load the image and view dimensions.
	 */
	public CropElement(RectF rectF) {
		// Uses 100px for the minimum size and for the touch radius, because no resources are
		// available here.
		mBoundingRect = new BoundedRectangle(rectF, 100);
		setMinCropPixels(100);
		setTouchRadius(100);
		initRects();
	}

	private void initRects() {
		mInnerRect = new RectF();
		mOuterRect = new RectF();
		// The -1,-1 value matches no real touch, so the first move always counts as a new gesture.
		mCurrentStartEvent = new PointF(-1, -1);
		mMutexTwoDimentionalRectSideLock = new SideLock();
	}

	/**
	 * Rebuilds the inner and outer rects from the crop rect and the touch
	 * radius.
	 */
	private void updateRects() {
		mInnerRect.set(mBoundingRect);
		mOuterRect.set(mBoundingRect);
		// Example: a 300-wide rect with radius 40 gives a 220-wide inner rect and a 380-wide outer
		// rect, which leaves an 80px handle band on each side.
		mInnerRect.inset(mTouchRadius, mTouchRadius);
		mOuterRect.inset(-1 * mTouchRadius, -1 * mTouchRadius);
	}

	private void loadDimensions(Resources resources) {

		// The frame rect is copied so that later changes to it don't touch the document frame.
		mImageRect = new RectF(mViewState.getDocument().getFrame().getRectF());

		mBoundingRect = new BoundedRectangle(getViewRect(), 100);

		if (resources != null) {
			mHandleLineLength = resources
					.getDimension(R.dimen.crop_handle_length);
			mHandleLineWidth = resources
					.getDimension(R.dimen.crop_handle_width);
			mHangleCornerGradientWidth = resources
					.getDimension(R.dimen.crop_handle_gradient_width);
			mHandleShadowOffset = resources
					.getDimension(R.dimen.crop_handle_shadow_offset);

			mTouchRadius = resources.getDimension(R.dimen.crop_touch_radius);
			setMinCropPixels(resources
					.getDimension(R.dimen.crop_min_rect_size));
		}

		updateRects();
	}

	/**
	 * A positive offset from the center picks the max side (right or bottom); zero or negative
	 * picks the min side.
	 */
	private BoundedRectangle.Side pickSide(float coord, SideAxis axis) {
		int signOfMovedPointersCoordonate = (int) Math.signum(coord);
		return (signOfMovedPointersCoordonate == 1) ? axis.getMaxSide() : axis
				.getMinSide();
	}

	@Override
	public void onNewPoint(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY, Traversable mCurrentDrawingRoot) {

		float currentX = e2.getX();
		float currentY = e2.getY();

		// a new gesture picks its action from where it touches and releases the side lock
		if (!mCurrentStartEvent.equals(e1.getX(), e1.getY())) {
			RectF currentPointRect = new RectF(currentX,
					currentY, currentX, currentY);
			// Outside the outer rect nothing happens, inside the inner rect drags, and anything in
			// between scales.
			this.mCurrentAction = !mOuterRect.contains(currentPointRect) ? CropAction.None
					: (mInnerRect.contains(currentPointRect)) ? CropAction.Drag
							: CropAction.Scale;

			mMutexTwoDimentionalRectSideLock.reset();
		}
		if (mCurrentAction == CropAction.Drag) {
			RectF viewRect = getViewRect();
			// Scroll distances are last minus current, so they are negated to give how far the
			// rect moves.
			float xDist = mBoundingRect.adjustMove(viewRect, SideAxis.Horizontal, distanceX * -1);
			float yDist = mBoundingRect.adjustMove(viewRect, SideAxis.Vertical, distanceY * -1);
			mBoundingRect.offset(xDist, yDist);
		} else if (mCurrentAction == CropAction.Scale) {
			RectF pointRect = mBoundingRect;

			PointF offset2 = new PointF();
			offset2.x = currentX - pointRect.centerX();
			offset2.y = currentY - pointRect.centerY();

			float hOuterWidh = mOuterRect.width() / 2;
			float vOuterWidth = mOuterRect.height() / 2;
			float hInnerWidth = mInnerRect.width() / 2;
			float vInnerWidth = mInnerRect.height() / 2;

			if (canResizeAlong(SideAxis.Horizontal)) {
				float hTmp = Math.abs(offset2.x);

				// not on a left or right handle and the axis is still free: lock it
				if (!(hTmp > hInnerWidth && hTmp < hOuterWidh)
						&& !mMutexTwoDimentionalRectSideLock
								.isLocked(SideAxis.Horizontal)) {
					mMutexTwoDimentionalRectSideLock.lock(SideAxis.Horizontal);
				} else {
					Side w = pickSide(offset2.x, SideAxis.Horizontal);

					if (canMoveSide(currentX, w)) {
						// Truncated to whole pixels, so sub-pixel moves are dropped.
						int rectR = (int) distanceX;
						RectF viewRect = getViewRect();
						if (mMutexTwoDimentionalRectSideLock.canMove(w)) {
							mBoundingRect.constrainSide(viewRect, w, rectR);
						}
					}
				}
			}

			if (canResizeAlong(SideAxis.Vertical)) {
				float vTmp = Math.abs(offset2.y);

				// not on a top or bottom handle and the axis is still free: lock it
				if (!(vTmp > vInnerWidth && vTmp < vOuterWidth)
						&& !mMutexTwoDimentionalRectSideLock
								.isLocked(SideAxis.Vertical)) {
					mMutexTwoDimentionalRectSideLock.lock(SideAxis.Vertical);
				} else {
					Side w = pickSide(offset2.y, SideAxis.Vertical);

					if (canMoveSide(currentY, w)) {
						int rectB = (int) distanceY;
						RectF viewRect = getViewRect();
						if (mMutexTwoDimentionalRectSideLock.canMove(w)) {
							mBoundingRect.constrainSide(viewRect, w, rectB);
						}
					}
				}
			}
		}

		// The inner and outer rects must be rebuilt after every change, or the next hit test uses
		// stale bounds.
		updateRects();

		// remember where this gesture started
		mCurrentStartEvent.set(e1.getX(), e1.getY());

	}

	/**
	 * An image no larger than the minimum crop size on an axis cannot be resized along that axis.
	 */
	private boolean canResizeAlong(SideAxis axis) {
		return (axis == SideAxis.Horizontal) ? mImageRect.width() > getMinCropPixels()
				: mImageRect.height() > getMinCropPixels();
	}

	/**
	 * @param value
	 *            the value to check. x or y depending on the axis supplied
	 * @param rectF
	 *            the rect whose sides bound the value
	 * @param s
	 *            the axis to check along
	 * @return true if the value lies strictly between the rect's min and max
	 *         sides on that axis
	 */
	private boolean isBetweenSides(float value, RectF rectF, SideAxis s) {
		return value > s.getMinSide().getSide(rectF)
				&& value < s.getMaxSide().getSide(rectF);
	}

	/**
	 * @return true if the crop rect's side has not reached the image bounds,
	 *         or the value lies inside the outer rect or the image rect
	 */
	private boolean canMoveSide(float value, Side side) {
		final SideAxis axis = side.getSides();

		RectF rectF = getViewRect();
		BoundedRectangle cropRect = mBoundingRect;
		boolean withinImage = (side.isMax()) ? side.getSide(cropRect) < side
				.getSide(rectF) : side.getSide(cropRect) > side.getSide(rectF);
		return (withinImage) ? true : isBetweenSides(value, mOuterRect, axis)
				|| isBetweenSides(value, rectF, axis);
	}

	@Override
	public void onSingleTapUp(MotionEvent e) {

	}

	/**
	 * Grows or shrinks each side by half the size change, so scaling stays centered. Example: a
	 * width of 200 at factor 1.1 gives deltaW of -20, moving each side out by 10 before clamping.
	 */
	@Override
	public void onScale(ScaleEvent event) {
		float scaleFactor = event.getScaleFactor();
		BoundedRectangle tmp = mBoundingRect;

		RectF viewRect = getViewRect();
		{
			float w2 = tmp.width();
			float h2 = tmp.height();
			float deltaW = (int) (w2 - (scaleFactor * w2));
			float deltaH = (int) (h2 - (scaleFactor * h2));

			tmp.constrainSide(viewRect, Side.Left, deltaW / -2);
			tmp.constrainSide(viewRect, Side.Right, deltaW / 2);
			tmp.constrainSide(viewRect, Side.Top, deltaH / -2);
			tmp.constrainSide(viewRect, Side.Bottom, deltaH / 2);
		}

		updateRects();

	}

	/**
	 * returns the image rect mapped into view coordinates
	 */
	private RectF getViewRect() {
		RectF r = new RectF(mImageRect);
		mViewState.getModelToViewTransform().mapRect(r);
		return r;
	}

	@Override
	public boolean isFinishedOnTouchUp() {
		return false;
	}

	@Override
	public void acceptProducerVisitor(ToolVisitor v) {
		v.execute(this);

	}

	@Override
	public void acceptVisitor(SkitchDomVisitor v) {
		v.execute(this);
	}

	@Override
	public void acceptVisitor(SkitchCurrentDrawingVisitor v) {
		v.execute(this);
	}

	@Override
	public boolean isFinishedOnScaleEnd() {
		return false;
	}

	@Override
	public boolean isFinishedOnNewScale() {
		return false;
	}

	public float getTouchRadius() {
		return mTouchRadius;
	}

	public RectF getCropRect() {
		return mBoundingRect;
	}

	public void setTouchRadius(float touchRadius) {
		this.mTouchRadius = touchRadius;
	}

	public float getMinCropPixels() {
		return mBoundingRect.getBound();
	}

	public void setMinCropPixels(float minCropPixels) {
		mBoundingRect.setBound(minCropPixels);
	}

	@Override
	public void finish() {
	}

	/**
	 * Sets the view state. If no image rect is set yet, the dimensions are
	 * loaded without resources.
	 */
	public void setViewState(EditorState state) {
		mViewState = state;
		if (mImageRect == null) {
			loadDimensions(null);
		}
	}

	public float getHangleCornerGradientWidth() {
		return mHangleCornerGradientWidth;
	}

	public float getHandleLineWidth() {
		return mHandleLineWidth;
	}

	public float getHandleLineLength() {
		return mHandleLineLength;
	}

	public float getHandleShadowOffset() {
		return mHandleShadowOffset;
	}

	public void setImageRect(RectF imageRect) {
		this.mImageRect = imageRect;
	}
}
