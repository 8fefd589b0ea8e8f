/*
 * Renders an ink page into an offscreen GL surface and reads the pixels back as a Bitmap. resize
 * must be called before rendering. It creates the surface and the PairRenderer on its first call,
 * enlarges the pbuffer when a larger size is requested, and sets the viewport, pixel scale and an
 * orthographic projection from page units to the view. renderBitmap then clears to white and
 * passes each draw group's elements to the PairRenderer. Until resize has run, renderBitmap
 * returns null.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.eninkcontrol.model.DrawItem;
import com.evernote.eninkcontrol.model.InkDocument2;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.pageview.PageBitmapRenderer;
import com.evernote.eninkcontrol.pageview.PageHolder;

import java.util.Iterator;
import java.util.List;

public class GlPageRenderer extends PageBitmapRenderer {
	PairRenderer pairRenderer;
	OffscreenGLSurface frameBuffer;
	/**
	 * Pixel size from the last resize; it can be smaller than the frame buffer, because the buffer
	 * only grows.
	 */
	int viewWidth;
	int viewHeight;
	/**
	 * Page units per pixel
	 */
	float pixelScale;
	
	/**
	 * Current view matrix
	 */
	private float[] projectionMatrix = new float[16];
	
	private Context context;
	
	public GlPageRenderer(Context context) {
		frameBuffer = null;
		this.context = context;
	}
	
	@Override
	public Bitmap renderBitmap(long pageId, final InkDocument2 page, boolean isThumbnail) {
		if (frameBuffer == null) {
			return null;
		}

		// Set the background clear color to white.
		GLES20.glClearColor(1f, 1f, 1f, 1f);

		// Redraw background color and objects
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		final Rect clipRect = new Rect(0, 0, viewWidth, viewHeight);
		final List<DrawItem> drawGroups = page.getDrawGroups();
		// Groups are drawn from last to first, so with blending the group at index 0 ends up on
		// top.
		for (int iGroup = drawGroups.size() - 1; iGroup >= 0; --iGroup) {
			final DrawItem drawGroup = drawGroups.get(iGroup);
			drawGroup.getElements();
			final List<? extends InkElement> elements = drawGroup.getElements();
			final float[] mvpMatrix = this.projectionMatrix;
			final float pixelSize = this.pixelScale;
			if (elements != null && !elements.isEmpty()) {
				Iterator<? extends InkElement> itr = elements.iterator();
				// drawModels drains the iterator and returns null at its end, so this loop
				// normally calls it once per group.
				if (itr.hasNext()) {
					InkElement element = itr.next();
					for (;;) {
						element = pairRenderer.drawModels(itr, element, mvpMatrix, pixelSize, clipRect, true);
						if (element == null) {
							break;
						}
					};
				}
			}
		}
		
		// A thumbnail fits the page into the view. For example, a 1000x2000 page on 500x500 pixels
		// gives factors 0.5 and 0.25, and the smaller one, 0.25, scales the content extent.
		if (isThumbnail) {
			RectF extent = page.getExtent();
			PointF totalSize = new PUSizeF(page.getPageSize());
			float wFactor = viewWidth / totalSize.x;
			float hFactor = viewHeight / totalSize.y;
			float factor = Math.min(wFactor, hFactor);
			
			extent.top *= factor;
			extent.left *= factor;
			extent.right *= factor;
			extent.bottom *= factor;
			
			float stripeSize = 20f;
			// The vertical margin is the larger of 20 pixels in page units and 10% of the scaled
			// extent height. With pixelScale 4 and a height of 100, that is max(5, 10) = 10.
			double margin = Math.max(stripeSize / pixelScale, extent.height() * 0.1);
			int vMargin = (int)margin;
			// A negative inset grows the extent by vMargin above and below, and the intersect
			// keeps it inside the view before its top is passed to readBitmap.
			extent.inset(0, - vMargin);
			extent.intersect(0, 0, viewWidth, viewHeight);
			return frameBuffer.readBitmap(0, (int)extent.top, viewWidth, viewHeight);
		}
		return frameBuffer.readBitmap(0, 0, viewWidth, viewHeight);
	}
	
	@Override
	public Bitmap renderPage(final PageHolder holder, boolean isThumbnail) {
		return renderBitmap(holder.pageId, holder.model, isThumbnail);
	}
	
	@Override
	public void resize(PUSizeF totalSize, int width, int height) {
		if (frameBuffer == null) {
			frameBuffer = new OffscreenGLSurface(width, height);
			pairRenderer = new PairRenderer(context);
		} else if (width > frameBuffer.width || height > frameBuffer.height) {
			frameBuffer.createPbuffer(width, height);
		}
		viewWidth = width;
		viewHeight = height;
		// Derived from the height alone: a page 2000 units high on 500 pixels gives 4 units per
		// pixel.
		pixelScale = totalSize.y / height;
		GLES20.glViewport(0, 0, width, height);
		float r = totalSize.x,
				b = totalSize.y;
		// Top is 0 and bottom is the page height, so y grows downward as in page coordinates, and
		// x runs from 0 to the page width.
		Matrix.orthoM(projectionMatrix, 0, 0, r, b, 0, -1, 1);
	}
}
