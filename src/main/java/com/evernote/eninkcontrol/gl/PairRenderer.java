/*
 * Batches pen geometry into one float array of (x, y, z) triples and draws it with a GLSL program
 * as GL_POINTS. The same buffer is bound as PrevPt and, one triple later, as CurrPt, so each drawn
 * vertex sees a point and its successor. drawModels draws PathItems from an iterator, and
 * drawStrokes draws a selection snapshot. Both bind uniforms first, flush whenever the color or
 * fill changes or the batch fills, and disable attributes and blending at the end. resetBuffer
 * starts each batch with a (0,0,-1) triple, or carries the last two triples over so a path split
 * across batches stays joined.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.model.BezierPathBuilder;
import com.evernote.eninkcontrol.model.InkElement;
import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PathItem;
import com.evernote.eninkcontrol.pageview.PageSelection;
import com.obnevio.voicenote.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.List;

public class PairRenderer {
	public static float scale = 1.0f;

	/**
	 * Copied from the caller on each draw call so that bindUniforms can upload them.
	 */
	float[] mvpMatrix;
	float pixelSize;
	Rect clipRect;

	/**
	 * Counts floats, not points: three per triple, at most BATCH_SIZE * 3.
	 */
	int vertexCount;
	float vertexData[];
	/**
	 * Fill flag of the batch being built in drawModels; it is passed to drawSegments at each
	 * flush.
	 */
	boolean lastFlag;
	FloatBuffer vertexBuffers[];
	/**
	 * With NUM_BUFFERS at 1, this index stays 0 and the same buffer is refilled on every draw.
	 */
	int bufferIndex;
	/**
	 * Filled by appendBezier in drawModels; pointBufferB is filled by buildOutline in drawStrokes.
	 */
	final BezierPathBuilder pointBufferA = new BezierPathBuilder(1.0f, 1.0f, 10000, 10000, 2);
	final BezierPathBuilder pointBufferB = new BezierPathBuilder(1.0f, 1.0f, 10000, 10000, 2);
	private int curColor;

	/**
	 * glsl program handle
	 */
	private int program;

	/**
	 * Handle to the view port size parameter in shaders
	 */
	private int viewPortHandle;

	/**
	 * Handle to the PixelSize parameter in shaders
	 */
	private int pixelSizeHandle;

	private int colorHandle;

	/**
	 * Handle to ModelViewProjection in shaders
	 */
	private int mvpHandle;

	/**
	 * Handle to PrevPt parameter in shaders
	 */
	private int prevPtHandle;
	/**
	 * Handle to CurrPt parameter in shaders
	 */
	private int currPtHandle;
	private int coeffHandle;

	public PairRenderer(Context context) {
		// 6000 triples make 18000 floats; size is that count in bytes, at 4 per float.
		vertexData = new float[BATCH_SIZE * 3];
		int size = vertexData.length*4;

		vertexBuffers = new FloatBuffer[NUM_BUFFERS];
		for (int i = 0; i < vertexBuffers.length; ++i) {
			// GL reads vertex pointers from direct buffers in native byte order.
			vertexBuffers[i] =  ByteBuffer.allocateDirect(size*3)
					.order(ByteOrder.nativeOrder())
					.asFloatBuffer();
		}


		PUPointF _pointExtent = new PUPointF();

		// Compile the GLSL source and assign the handles.
		program = EInkGlHelper.loadProgramFromResources(context, R.raw.pairs_vshader, R.raw.pairs_pshader);
		// Set our shader programm
		if (program != 0) {
			GLES20.glUseProgram(program);

			prevPtHandle = GLES20.glGetAttribLocation(program, "PrevPt");
			currPtHandle = GLES20.glGetAttribLocation(program, "CurrPt");
			mvpHandle = GLES20.glGetUniformLocation(program, "ModelViewProjection");
			viewPortHandle = GLES20.glGetUniformLocation(program, "ViewPort");
			colorHandle = GLES20.glGetUniformLocation(program, "Color");
			pixelSizeHandle = GLES20.glGetUniformLocation(program, "PixelSize");
			coeffHandle = GLES20.glGetUniformLocation(program, "Coeff");
		}
	}

	/**
	 * A filled batch is drawn twice. The first pass uses the RGB-inverted color and raises each z
	 * by 8 pixels in page units. The second XOR restores the original color, and the z values are
	 * lowered back before the normal pass. For example, opaque black 0xFF000000 becomes 0xFFFFFFFF
	 * for the first pass.
	 */
	void drawSegments(boolean fill) {
		if (fill) {
			setColor(curColor ^ 0xFFFFFF);
			float x = pixelSize * 8;
			for (int i = 2; i < vertexCount; i += 3) {
				vertexData[i] += x;
			}
			drawBuffer();
			setColor(curColor ^ 0xFFFFFF);
			for (int i = 2; i < vertexCount; i += 3) {
				vertexData[i] -= x;
			}
		}
		drawBuffer();
	}
	private static final int BATCH_SIZE = 6000;

	private static final int NUM_BUFFERS = 1;

	long drawNanos;
	void drawBuffer() {
		// Six floats or fewer hold only the leading or carried triples, so there is nothing to
		// draw.
		if (vertexCount <= 6) {
			return;
		}

		long t = System.nanoTime();
		bufferIndex = (bufferIndex + 1) % vertexBuffers.length;

		FloatBuffer buffer = vertexBuffers[bufferIndex];
		buffer.clear();
		buffer.position(0);
		buffer.limit(vertexCount);
		buffer.put(vertexData, 0, vertexCount);
		buffer.position(0);

		// A stride of 12 bytes is one triple. Starting CurrPt at float 3 pairs point i with point
		// i+1.
		GLES20.glVertexAttribPointer(prevPtHandle, 3, GLES20.GL_FLOAT, false, 12, buffer);
		EInkGlHelper.checkGlError("glVertexAttribPointer: _prevPtHandle");
		buffer.position(3);
		GLES20.glVertexAttribPointer(currPtHandle, 3, GLES20.GL_FLOAT, false, 12, buffer);
		EInkGlHelper.checkGlError("glVertexAttribPointer: _currPtHandle");

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		EInkGlHelper.checkGlError("glActiveTexture");
		GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MIN_FILTER,
				GLES20.GL_LINEAR);
		EInkGlHelper.checkGlError("glTexParameteri");
		GLES20.glTexParameteri(
				GLES20.GL_TEXTURE_2D,
				GLES20.GL_TEXTURE_MAG_FILTER,
				GLES20.GL_LINEAR);
		EInkGlHelper.checkGlError("glTexParameteri");

		int triangleInSegCount = 2;
		// For example, 30 floats are 10 triples, and 8 points are drawn.
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, vertexCount/3 - triangleInSegCount);
		EInkGlHelper.checkGlError("glDrawArrays");

		drawNanos += (System.nanoTime() - t);
	}

	/**
	 * Appends points to vertexData starting at offset
	 * @param points
	 * @param offset
	 * @return new offset, or 0 when the buffer has no room left
	 */
	int appendPoints(final float[] points, int offset, boolean lastSegment) {
		// Free space is counted in triples. Returning 0 when at most 6 remain tells the caller to
		// flush and retry.
		int remainingBufSize = (BATCH_SIZE * 3 - vertexCount) / 3;
		if (remainingBufSize <= 6) {
			return 0;
		}

		int remainingPointsCount = (points.length-offset);
		if (remainingPointsCount != 0) {
			if ((remainingPointsCount) % 3 != 0) {
				// Data that is not whole triples is not copied; returning the array length ends
				// the caller's loop.
				return points.length;
			}
			// One triple is held back for the end marker. For example, with 200 triples free, at
			// most 597 floats are copied.
			remainingBufSize--;

			remainingPointsCount = Math.min(remainingPointsCount, remainingBufSize*3);

			System.arraycopy(points, offset, vertexData, vertexCount, remainingPointsCount);
			vertexCount += remainingPointsCount;
		}

		if (lastSegment) {
			// The (0,0,-1000) end triple is added only once the whole array has been copied.
			if ((offset+remainingPointsCount)==(points.length)) {
				vertexData[vertexCount++] = 0;
				vertexData[vertexCount++] = 0;
				vertexData[vertexCount++] = -1000;
			}
		}

		float fx = vertexData[vertexCount-3];
		float fy = vertexData[vertexCount-2];
		float fz = vertexData[vertexCount-1];

		return offset+remainingPointsCount;
	}

	/**
	 * Needs at least three free triples, and returns false without writing when there are fewer.
	 */
	boolean appendSentinel() {
		int spaceLeft = (BATCH_SIZE * 3 - vertexCount) / 3;
		if (spaceLeft < 3) {
			return false;
		}
		vertexData[vertexCount++] = 0;
		vertexData[vertexCount++] = 0;
		vertexData[vertexCount++] = -1000;
		return true;
	}

	public void drawStrokes(final PageSelection.StrokeSnapshot shot, float[] mvpMatrix, float pixelSize, Rect clipRect) {
		if (shot == null) {
			return;
		}
		List<PageSelection.StrokeItem> strokes = shot.strokes;
		if (strokes.isEmpty()) {
			return;
		}
		// A positive startIndex continues an outline that was partly drawn earlier. It applies
		// only to the first stroke, because it is zeroed after each one.
		int available = shot.startIndex;
		this.pixelSize = pixelSize;
		this.mvpMatrix = mvpMatrix;
		this.clipRect = clipRect;

		bindUniforms();

		if (available <= 0) {
			resetBuffer(true);
		}

		boolean lastFill = false;
		int lastColor = 0;
		for (PageSelection.StrokeItem stroke : strokes) {
			lastFill = stroke.lastSegment;
			// A color change flushes the batch drawn so far and starts a fresh one before the new
			// color is set.
			if (stroke.style.color != lastColor) {
				if (vertexCount > 6) {
					drawSegments(false);
					resetBuffer(true);
				}
				lastColor = stroke.style.color;
				setColor(lastColor);
			}
			float[] pointData = stroke.path.buildOutline(pointBufferB, this.pixelSize, available, available > 0, stroke.lastSegment);
			// When no new outline points come back but the stroke ends, only the end triple is
			// added. If the batch is full, it is flushed with its tail kept, and the append is
			// retried.
			if (pointData == null && available > 0 && stroke.lastSegment) {
				if (!appendSentinel()) {
					drawSegments(false);
					resetBuffer(false);
					appendSentinel();
				}
			}
			if (pointData != null) {
				for (int k = 0; k < pointData.length;) {
					int newPtIndex = appendPoints(pointData, k, stroke.lastSegment);
					// On 0, the batch is drawn and restarted with its last two triples, and the
					// same k is appended again.
					if (newPtIndex == 0) {
						drawSegments(false);
						resetBuffer(false);
					} else {
						k = newPtIndex;
					}
				}
			}
			available = 0;
		}
		if (vertexCount > 6) {
			drawSegments(false);
			// Keeps the last two triples only when the final stroke is not its last segment.
			resetBuffer(lastFill);
		}
		GLES20.glDisableVertexAttribArray(prevPtHandle);
		GLES20.glDisableVertexAttribArray(currPtHandle);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Every element must be a PathItem because of the cast below. Only smooth items add points,
	 * and the loop runs until the iterator is exhausted, so null is returned.
	 */
	public InkElement drawModels(Iterator<? extends InkElement> itr, InkElement element, float[] mvpMatrix, float pixelSize, Rect clipRect, boolean firstPageRender) {
		if (element == null) {
			// A null start returns at once, without any GL calls.
			return element;
		}
		this.pixelSize = pixelSize;
		this.mvpMatrix = mvpMatrix;
		this.clipRect = clipRect;
		
		bindUniforms();
		
		resetBuffer(true);
		curColor = 0;
		drawNanos = 0;
		lastFlag = false;
		do {
			final PathItem item = (PathItem)element;
			if (firstPageRender || !item.isSmooth()) {
				item.appendBezier(pointBufferA, this.pixelSize);
			}
			final int pointCount = item.getPointCount();
			if (pointCount != curColor) {
				drawSegments(lastFlag);
				resetBuffer(true);
				setColor(pointCount);
			}
			if (item.isSmooth()) {
				// A change in the fill flag forces a flush, so filled and unfilled paths never
				// share a batch.
				if (lastFlag != item.isFilled() && vertexCount > 0) {
					drawSegments(lastFlag);
					resetBuffer(true);
				}
				lastFlag = item.isFilled();
				final float[] pointData = item.getPointData();
				for (int k = 0; k < pointData.length;) {
					// Passing true ends each item's points with the end triple.
					int newPtIndex = appendPoints(pointData, k, true);
					if (newPtIndex == 0) {
						drawSegments(lastFlag);
						resetBuffer(false);
					} else {
						k = newPtIndex;
					}
				}
			}

			element = itr.hasNext() ? itr.next() : null;
		} while(element != null);

		if (vertexCount > 0) {
			drawSegments(lastFlag);
			resetBuffer(true);
		}
		// Undoes the attribute and blend state that bindUniforms enabled.
		GLES20.glDisableVertexAttribArray(prevPtHandle);
		GLES20.glDisableVertexAttribArray(currPtHandle);
		GLES20.glDisable(GLES20.GL_BLEND);
		return element;
	}

	void resetBuffer(boolean available) {
		// Starts a new batch whose count is 3 when asked to, or when the contents are not whole
		// triples or hold fewer than one triple.
		if (available || vertexCount % 3 != 0 || vertexCount < 3) {
			vertexCount = 0;
			vertexData[vertexCount++] = 0;
			vertexData[vertexCount++] = 0;
			vertexData[vertexCount++] = -1;
		} else if (vertexCount > 6) {
			// Otherwise the last two triples move to the front; for example, with 600 floats,
			// indices 594 to 599 go to 0 to 5. Counts of exactly 3 or 6 are left as they are.
			vertexData[0] = vertexData[vertexCount-6];
			vertexData[1] = vertexData[vertexCount-5];
			vertexData[2] = vertexData[vertexCount-4];
			vertexData[3] = vertexData[vertexCount-3];
			vertexData[4] = vertexData[vertexCount-2];
			vertexData[5] = vertexData[vertexCount-1];
			vertexCount = 6;
		}
	}

	void setColor(int color) {
		curColor = color;
		
		// The ARGB int is split into channels from 0 to 1; for example, 0x80FF0000 gives red 1 and
		// alpha about 0.5.
		GLES20.glUniform4f(colorHandle, Color.red(color)/255f, Color.green(color)/255f, Color.blue(color)/255f, Color.alpha(color)/255f);
		EInkGlHelper.checkGlError("glUniform4f_colorHandle");
	}

	/**
	 * Selects the program before uploading the uniforms, because the handles belong to it. The
	 * viewport is sent as left, top, width and height, and Coeff is fixed at 1.
	 */
	void bindUniforms() {
		// Select our program
		GLES20.glUseProgram(program);
		EInkGlHelper.checkGlError("UseProgram");
		// Set projection matrix
		GLES20.glUniformMatrix4fv(mvpHandle, 1, false, mvpMatrix, 0);
		EInkGlHelper.checkGlError("glUniformMatrix4fv");
		
		GLES20.glUniform4f(viewPortHandle, clipRect.left, clipRect.top, clipRect.width(), clipRect.height());
		EInkGlHelper.checkGlError("glUniform2f-_viewPortSizeHandle");
		// Set pixel size
		GLES20.glUniform1f(pixelSizeHandle, pixelSize );
		EInkGlHelper.checkGlError("glUniform1f_pixelSizeHandle");
		GLES20.glUniform1f(coeffHandle, 1.0f);
		EInkGlHelper.checkGlError("glUniform4f_coeffHandle");

		// enable blending
		GLES20.glEnable(GLES20.GL_BLEND);
		// Standard alpha blending: the source is weighted by its alpha and the destination by one
		// minus that alpha.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );

		GLES20.glEnableVertexAttribArray(prevPtHandle);
		GLES20.glEnableVertexAttribArray(currPtHandle);
	}
}
