/*
 * Holds GL resources for page images: the constructor compiles a shader program and loads a shadow
 * texture, and a map of cached textures belongs to one page id and key. setPageKey deletes the
 * cached textures whenever the page changes, and releaseTextures can drop the shadow as well. Its
 * GL calls need a context current on the calling thread.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.eninkcontrol.DocumentView;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.util.HashMap;
import java.util.Map;

public class PageImageRenderer
{
	private String pageKey;
	private long pageId;
	private Context context;
	private int shaderProgram = 0;
	
	class CachedTexture {
		public int textureId;
	}
	
	private PUSizeF shadowSize = new PUSizeF();
	private int shadowTexture;
	
	public PageImageRenderer(Context context, DocumentView host)
	{
		this.context = context;

		synchronized (this)
		{
			// A failed program load throws, while a failed shadow load below is only logged and
			// leaves shadowTexture at 0.
			if (shaderProgram == 0) {
				shaderProgram = EInkGlHelper.loadProgramFromResources(context, R.raw.simple_mixed_image_vshader, R.raw.simple_mixed_image_pshader);

				if (shaderProgram == 0) {
					throw new RuntimeException("PageImageRenderer: (_shaderProgram == 0)");
				}

				int attributePosition = GLES20.glGetAttribLocation(shaderProgram, "Position");

				int attributeTextureCoord = GLES20.glGetAttribLocation(shaderProgram, "TextureCoord");

				int projectionUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "Projection");

				int modelViewUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "ModelView");

				int isTextureUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "IsTexture");

				int samplerUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "Sampler");

				int colorUniformHandle = GLES20.glGetUniformLocation(shaderProgram, "Color");
			}
		}
		
		if (shadowTexture == 0) {
			shadowTexture = EInkGlHelper.loadTextureFromResource(this.context, R.raw.curveshadow_png, shadowSize, false);
			if (shadowTexture == 0) {
				TaggedLogger.verbose("============= _loadShadowTexture(): failed to load shadow from resource");
			}
		}
		
		Matrix.setIdentityM(modelView, 0);
	}
	
	public void releaseTextures(boolean releaseShadow) {
		textureCache.size();
		
		int[] tx = new int[] { 0 };
		// Deletes each nonzero id one at a time through the one-element array, then empties the
		// map; the shadow is kept unless releaseShadow is true.
		for (CachedTexture t : textureCache.values()) {
			if (t.textureId != 0) {
				tx[0] = t.textureId;
				GLES20.glDeleteTextures(1, tx, 0);
			}
		}
		
		textureCache.clear();
		
		if (releaseShadow) {
			if (shadowTexture != 0) {				
				tx[0] = shadowTexture;
				GLES20.glDeleteTextures(1, tx, 0);	
				
				// Reset to 0 so that a second call does not delete the texture again.
				shadowTexture = 0;
			}
		}
	}

	float modelView[] = new float[16];

	Map<String, CachedTexture> textureCache = new HashMap<String, CachedTexture>();

	void setPageKey(long id, String key) {
		// A non-positive id or a null key clears the page and its textures.
		if (id <= 0 || key == null) {
			pageId = 0;
			pageKey = null;
			releaseTextures(false);
			return;
		}
		// Textures are kept only while both id and key stay the same; the same key under another
		// id still releases them.
		if (id != pageId || !key.equals(pageKey)) {
			releaseTextures(false);
			pageId = id;
			pageKey = key;
		}
		
	}


}
