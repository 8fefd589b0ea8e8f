/*
 * Sets up an offscreen EGL pbuffer with an RGB565 config and reads pixel rectangles back from it
 * as ARGB_8888 Bitmaps. The constructor initializes the default display, asks EGL for candidate
 * configs through a nested chooser, and keeps one whose colour sizes match exactly. It then
 * creates a context, builds a pbuffer and makes the context current on the constructing thread.
 * That thread's name is recorded, and readBitmap returns null on a thread with a different name.
 * createPbuffer can be called again to swap in a surface of a new size.
 */
package com.evernote.eninkcontrol.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import app.text.TextHelpers;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.logging.tagged.TaggedLogger;

public class OffscreenGLSurface 
{
	/**
	 * Picks, from the configs EGL returned, the first one whose depth and stencil sizes are at
	 * least the requested ones and whose red, green, blue and alpha sizes equal the requested ones
	 * exactly; the same sizes also form the attribute list handed to eglChooseConfig.
	 */
	private class ComponentConfigChooser extends EglConfigChooser 
	{
		/**
		 * Scratch buffer reused by every eglGetConfigAttrib call in chooseConfig; a failed query
		 * reads as 0 instead of using it.
		 */
		private int[] value = new int[1];
		
		protected int redSize;
		protected int greenSize;
		protected int blueSize;
		
		protected int depthSize;
		protected int stencilSize;
		protected int alphaSize;
		
		public ComponentConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			
			// Key/value pairs ended by EGL_NONE; the base constructor may splice a renderable-type
			// pair in before that terminator.
			super(new int[] {
					EGL10.EGL_RED_SIZE, r,
					EGL10.EGL_GREEN_SIZE, g,
					EGL10.EGL_BLUE_SIZE, b,
					EGL10.EGL_ALPHA_SIZE, a,
					EGL10.EGL_DEPTH_SIZE, depth,
					EGL10.EGL_STENCIL_SIZE, stencil,
					EGL10.EGL_NONE });
			
			redSize = r;
			greenSize = g;
			blueSize = b;
			alphaSize = a;
			
			depthSize = depth;
			stencilSize = stencil;
		}
		
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
                for (EGLConfig config : configs) {
                        // Depth and stencil are checked first, so colour sizes are only queried
                        // for configs that pass; more depth or stencil than requested is accepted.
                        int d = egl.eglGetConfigAttrib(display, config,
                                        EGL10.EGL_DEPTH_SIZE, value) ? value[0] : 0;
                        int s = egl.eglGetConfigAttrib(display, config,
                                        EGL10.EGL_STENCIL_SIZE, value) ? value[0] : 0;

                        if (d >= depthSize && s >= stencilSize) {
                                int r = egl.eglGetConfigAttrib(display, config,
                                                EGL10.EGL_RED_SIZE, value) ? value[0] : 0;
                                int g = egl.eglGetConfigAttrib(display, config,
                                                EGL10.EGL_GREEN_SIZE, value) ? value[0] : 0;
                                int b = egl.eglGetConfigAttrib(display, config,
                                                EGL10.EGL_BLUE_SIZE, value) ? value[0] : 0;
                                
                                int a = egl.eglGetConfigAttrib(display, config,
                                        EGL10.EGL_ALPHA_SIZE, value) ? value[0] : 0;
                                
                                // Colour must match exactly, so for example an 8-8-8 config fails
                                // a 5-6-5 request even though it has more bits.
                                if (r == redSize && g == greenSize && b == blueSize && a == alphaSize) {
                                        return config;
                                }
                        }
                }
                // Null when no config matches; the constructor turns this into an
                // IllegalArgumentException.
                return null;
        }
	}
	
	private class Rgb565ConfigChooser extends ComponentConfigChooser {
		
		public Rgb565ConfigChooser(boolean useDepth) {
			// Red 5, green 6, blue 5, no alpha and no stencil; depth is 16 only when useDepth is
			// true.
			super(5, 6, 5, 0, useDepth ? 16 : 0, 0);
		}
	}
	
	private class EglContextFactory {
		private int clientVersion = 12440;
		public EglContextFactory() {
			
		}
		
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                // Pairs the clientVersion key with the value 2; the list is passed only while
                // glVersion is nonzero, otherwise EGL gets null and applies its defaults.
                int[] attrib_list = {clientVersion, 2, EGL10.EGL_NONE };

                return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT,
                                glVersion != 0 ? attrib_list : null);
        }
	}

	/**
	 * Holds the attribute list for eglChooseConfig; subclasses decide which of the returned
	 * configs to use.
	 */
	private abstract class EglConfigChooser {
        protected int[] configSpec;
        
        public EglConfigChooser(int[] configSpec) {
			// glVersion is read from the enclosing instance, whose field initializer has already
			// set it to 2 by the time the constructor builds a chooser.
			if (glVersion == 2) {
		        int len = configSpec.length;
		        int[] configSpec2 = new int[len+2];
		        // Copies everything but the final EGL_NONE, then appends the renderable-type pair
		        // and a new terminator; a 13-entry list (six pairs plus EGL_NONE) becomes 15
		        // entries.
		        System.arraycopy(configSpec, 0, configSpec2, 0, len-1);
		        configSpec2[len-1] = EGL10.EGL_RENDERABLE_TYPE;
		        configSpec2[len] = 4; /* EGL_OPENGL_ES2_BIT */
		        configSpec2[len+1] = EGL10.EGL_NONE;
		        configSpec = configSpec2;
			}
			this.configSpec = configSpec;
        }
        
        abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig [] configs);
	}
	
	/**
	 * EGL objects are created once in the constructor; only pbufferSurface is replaced later, by
	 * createPbuffer.
	 */
	EGLDisplay eglDisplay;
	EGLContext eglContext;
	EGLConfig eglConfig;
	EGLSurface pbufferSurface;
	EGL10 egl;
	GL10 gl;
	
	int glVersion = 2;
	int width;
	int height;
	
	/**
	 * Name of the thread that built the surface; readBitmap compares against it.
	 */
	String threadName;
	
	public OffscreenGLSurface(int width, int height) 
	{
		this.width = width;
		this.height = height;
		
		int[] version = new int[2];
        EglConfigChooser chooser = new Rgb565ConfigChooser(false);
        
        EglContextFactory factory = new EglContextFactory();
        
        
        egl = (EGL10)EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(eglDisplay, version);
        
        int[] num_config = new int[1];
        // The first pass passes a null array, so it only counts matching configs into num_config.
        if (!egl.eglChooseConfig(eglDisplay, chooser.configSpec, null, 0,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException(
                    "No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        // The second pass fills an array sized from that count.
        if (!egl.eglChooseConfig(eglDisplay, chooser.configSpec, configs, numConfigs,
                num_config)) {
            throw new IllegalArgumentException("eglChooseConfig#2 failed");
        }
        EGLConfig config = chooser.chooseConfig(egl, eglDisplay, configs);
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        
        this.eglConfig = config;

        // The context is created before any surface exists and is bound later, in createPbuffer.
        this.eglContext = factory.createContext(egl, eglDisplay, eglConfig);
        
        int depth = getConfigAttrib(eglConfig, EGL10.EGL_DEPTH_SIZE);
        int stencil = getConfigAttrib(eglConfig, EGL10.EGL_STENCIL_SIZE);
        
        int r = getConfigAttrib(eglConfig, EGL10.EGL_RED_SIZE);
        int g = getConfigAttrib(eglConfig, EGL10.EGL_GREEN_SIZE);
        int b = getConfigAttrib(eglConfig, EGL10.EGL_BLUE_SIZE);
        int a = getConfigAttrib(eglConfig, EGL10.EGL_ALPHA_SIZE);
        
        // Logs the chosen sizes as <d,s,r,g,b,a>; with the RGB565 chooser, red, green, blue and
        // alpha read 5, 6, 5 and 0, and depth and stencil are whatever the chosen config has.
        StringBuilder sb = TextHelpers.newBuilderFive("    <d,s,r,g,b,a> = <", depth, ",", stencil, ",");
        TextHelpers.appendIntStringIntStringRaw(sb, r, ",", g, ",");
        TaggedLogger.verbose(TextHelpers.appendIntStringIntString(sb, b, ",", a, ">"));
        
		// Creates the pbuffer and makes the context current on this thread, which the GL handle
		// below and the recorded thread name rely on.
		createPbuffer(width, height);
                
        gl = (GL10)eglContext.getGL();
        this.threadName = Thread.currentThread().getName();
	}
	
	private int getConfigAttrib(EGLConfig config, int attribute) {
		
		int[] value = new int[1];
		// Returns 0 when the query fails.
		return egl.eglGetConfigAttrib(eglDisplay, config, attribute, value) ? value[0] : 0;
	}
	
	/**
	 * Also updates width and height, which readBitmap clamps against.
	 */
	public void createPbuffer(int width, int height) {
		this.width = width;
		this.height = height;
		
		int[] pbufferConfig = new int[] {EGL10.EGL_WIDTH, width, EGL10.EGL_HEIGHT, height, EGL10.EGL_NONE};

		// Makes the new pbuffer current on the calling thread and destroys the previous one.
		EGLSurface previousSurface = pbufferSurface;
		// The new surface uses the config chosen in the constructor and is bound to the same
		// context.
		pbufferSurface = egl.eglCreatePbufferSurface(eglDisplay, eglConfig, pbufferConfig);

		egl.eglMakeCurrent(eglDisplay, pbufferSurface, pbufferSurface, eglContext);
		// On the first call there is no previous surface; on later calls it is destroyed only
		// after the new one is current, so the surface being destroyed is no longer bound.
		if (previousSurface != null) {
			egl.eglDestroySurface(eglDisplay, previousSurface);
		}
		
		gl = (GL10)eglContext.getGL();
	}
	
	/**
	 * Clamps the rectangle to the surface, so (-10, 0, 50, 40) on a 30x30 surface becomes (0, 0,
	 * 30, 30); right and bottom are exclusive, and an empty result returns null.
	 */
	public Bitmap readBitmap(int left, int top, int right, int bottom) {
		left = Math.max(0, left);
		right = Math.min(right, this.width);
		top = Math.max(0, top);
		bottom = Math.min(bottom, this.height);
		
		if (left >= right || top >= bottom) {
			return null;
		}
		
		// GL calls act on the context current on the calling thread, so a read from a thread with
		// another name is refused with null.
		if (!Thread.currentThread().getName().equals(threadName)) {
			TaggedLogger.verbose("getBitmap: This thread does not own the OpenGL context.");
			return null;
		}
		
		int w = right-left;
		int h = bottom-top;
		
		// Drops an odd last column or row, so a 101x51 region is read as 100x50.
		w = w-(w%2);
		h = h-(h%2);
		
		final int size = w*h;
		
		int[] bmp = new int[size];
		// With GL_RGB and GL_UNSIGNED_SHORT_5_6_5 each pixel packs into one short, so the buffer
		// holds exactly w*h values.
		short[] pixels = new short[size];
		
		ShortBuffer iptr = ShortBuffer.wrap(pixels);
		iptr.position(0);
		
		long t = System.nanoTime();
		// left and top go to glReadPixels unchanged and are measured from the lower-left corner of
		// the surface, as in GL.
		GLES20.glReadPixels(left, top, w, h, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, iptr);
		EInkGlHelper.checkGlError("convertToBitmap: REadPixels");
		
		TaggedLogger.verbose("============= convertToBitmap(): readPixels for: " + (System.nanoTime()-t)/1000000 + " w=" + w + " h=" + h);

		// Opaque alpha for every output pixel, since the source format has none.
		final int A = 0xff000000;
		
		int o = 0;
		// expand RGB565 rows to ARGB_8888, flipping vertically
		for (int y = 0; y < h; y++) {
			o = y*w;
			for (int x = 0; x < w; x++) {
				
				int v = pixels[o+x];
				
				// Takes bits 11-15; the mask also discards the sign bits that widening a short
				// with its top bit set brings into the int.
				int r = (v&0xf800) >> 11;
				// Scales 0-31 to 0-255: 0 gives 23>>6 = 0, and 31 gives (16337+23)>>6 = 255.
				r = ((r*527+23) >> 6);
				
				int g = (v&0x7e0) >> 5;
				// Scales 0-63 to 0-255: 0 gives 0, and 63 gives (16317+33)>>6 = 255.
				g = ((g*259+33) >> 6);
				
				int b = v&0x1f;
				b = ((b*527+23) >> 6);

				// Row y of the GL buffer counts from the bottom, so it lands in row h-y-1, because
				// Bitmap rows run from the top.
				bmp[(h-y-1)*w+x] = A | r<<16 | g<<8 | b;
			}
		}

		
		// The bitmap has the even-rounded size, which can be one column or row smaller than the
		// clamped rectangle.
		return Bitmap.createBitmap(bmp, w, h, Bitmap.Config.ARGB_8888);
	}

}
