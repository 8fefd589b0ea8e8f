/*
 * Draws a texture onto a flat rectangle of a set width and height with an OpenGL ES 2.0 shader
 * program. The constructor builds the program and looks up its uniform and attribute handles, so
 * it needs a current GL context. setSize then builds the corner positions, texture coordinates and
 * strip indices, and it must run before draw, which reads those arrays. draw copies them into
 * fresh direct buffers on each call and renders one triangle strip. drawTranslated shifts the
 * rectangle sideways by a fraction of its width before drawing.
 */
package com.evernote.eninkcontrol.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.evernote.eninkcontrol.EInkGlHelper;
import com.obnevio.voicenote.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureRenderer {

    private short _rows;
    private short _columns;
    private int _vCount;
    private int _iCount;

    private float _width;
    private float _height;

    private float[] _vertices2d;
    private float[] _pos;
    private float[] _texcoords;

    private short[] _indices;
    private short[] _altIndices;

    private int _textureProgram = 0;
    private int _muMVPMatrixHandle;
    private int _aPositionHandle;
    private int _aTextureHandle;

    public TextureRenderer(Context context) {
        if (0 == _textureProgram) {
            // Both shaders are loaded from raw resources; a zero program id means loading failed
            // and nothing could be drawn, so construction stops with an exception.
            _textureProgram = EInkGlHelper.loadProgramFromResources(context, R.raw.texture_vshader, R.raw.texture_pshader);
            if (0 == _textureProgram) {
                throw new RuntimeException("(_textureProgram == 0)");
            }
            // Handles are looked up once and reused by every draw, so these names must match the
            // shader sources.
            _muMVPMatrixHandle = GLES20.glGetUniformLocation(_textureProgram, "ModelViewProjection");
            _aPositionHandle = GLES20.glGetAttribLocation(_textureProgram, "Position");
            _aTextureHandle = GLES20.glGetAttribLocation(_textureProgram, "textureCoord");
        }
    }

    public void draw(float[] viewportMatrix, int textureId) {

        GLES20.glUseProgram(_textureProgram);
        EInkGlHelper.checkGlError("glUseProgram");

        GLES20.glUniformMatrix4fv(_muMVPMatrixHandle, 1, false, viewportMatrix, 0);
        EInkGlHelper.checkGlError("glUniformMatrix4fv");

        // Each vertex has three four-byte floats, so four vertices need 48 bytes; native byte
        // order is what GL reads for client-side arrays, and the position reset makes GL start at
        // the first float.
        FloatBuffer pBuffer = ByteBuffer.allocateDirect(4 * 3 * _vCount).order(ByteOrder.nativeOrder()).asFloatBuffer();
        pBuffer.put(_pos);
        pBuffer.position(0);
        GLES20.glVertexAttribPointer(_aPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, pBuffer);
        EInkGlHelper.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(_aPositionHandle);
        EInkGlHelper.checkGlError("glEnableVertexAttribArray");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        EInkGlHelper.checkGlError("glActiveTexture");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        EInkGlHelper.checkGlError("glBindTexture");
        // The sampler uniform is pointed at texture unit 0, the unit made active above.
        int tex = GLES20.glGetUniformLocation(_textureProgram, "texture2");
        GLES20.glUniform1i(tex, 0);
        EInkGlHelper.checkGlError("glBindTexture");
        // These filters are set on the bound texture object, so they stay in effect for that
        // texture after this call.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        EInkGlHelper.checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        EInkGlHelper.checkGlError("glTexParameteri");

        FloatBuffer tBuffer = ByteBuffer.allocateDirect(4 * 2 * _vCount).order(ByteOrder.nativeOrder()).asFloatBuffer();
        tBuffer.put(_texcoords);
        tBuffer.position(0);
        GLES20.glVertexAttribPointer(_aTextureHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, tBuffer);
        EInkGlHelper.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(_aTextureHandle);
        EInkGlHelper.checkGlError("glEnableVertexAttribArray");

        // Indices are 16-bit, two bytes each; for the single quad _iCount is 4.
        ShortBuffer indexBuffer = ByteBuffer.allocateDirect(2 * _iCount).order(ByteOrder.nativeOrder()).asShortBuffer();
        indexBuffer.put(_indices);
        indexBuffer.position(0);
        // With indices {2, 0, 3, 1} the strip forms triangles (2,0,3) and (0,3,1), which together
        // cover the whole rectangle.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, _iCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        EInkGlHelper.checkGlError("glDrawElements");

        // Both attribute arrays are switched off again so their enabled state does not carry over
        // to later draws.
        GLES20.glDisableVertexAttribArray(_aPositionHandle);
        GLES20.glDisableVertexAttribArray(_aTextureHandle);
    }

    public void drawTranslated(float[] viewportMatrix, int textureId, float translation) {
        float[] scratch = new float[16];
        // translateM multiplies the viewport matrix by an x translation of (translation - 1) *
        // width: translation 1 draws in place, 0.5 shifts left by half the width, and 0 shifts
        // left by the full width.
        Matrix.translateM(scratch, 0, viewportMatrix, 0, (translation - 1) * _width, 0, 0);
        draw(scratch, textureId);
    }

    public void setSize(float width, float height) {

        // Geometry is rebuilt only when the size changes; since the fields start at 0, a first
        // call with 0 x 0 builds nothing and draw would then have no arrays.
        if ((_width != width) || (_height != height)) {

            _width = width;
            _height = height;

            // init vertices, indices, etc.
            _rows = 1;
            _columns = 1;

            _vCount = 4;
            _vertices2d = new float[_vCount * 2];
            _pos = new float[_vCount * 3];
            _texcoords = new float[_vCount * 2];

            int posIndex2d = 0, posIndex3d = 0;
            // With one row and one column the loops visit the corners row by row: vertex 0 (0,0),
            // 1 (width,0), 2 (0,height), 3 (width,height), with texture coordinates (0,0), (1,0),
            // (0,1), (1,1).
            for (int i = 0; i < 2; ++i) {
                for (int j = 0; j < 2; ++j) {
                    float x = (_width * j / _columns), y = (_height * i / _rows);
                    _vertices2d[posIndex2d++] = x;
                    _vertices2d[posIndex2d++] = y;
                    _pos[posIndex3d++] = x;
                    _pos[posIndex3d++] = y;
                    // z stays 0
                    posIndex3d++;
                    // posIndex2d has already moved past this vertex, so minus 2 and minus 1 give
                    // its x and y slots, and the texture array uses the same two-per-vertex
                    // layout.
                    _texcoords[posIndex2d - 2] = ((float) j) / ((float) _columns);
                    _texcoords[posIndex2d - 1] = ((float) i) / ((float) _rows);
                }
            }

            short columns = (short) (_columns + 1);
            // Each row of quads takes two indices per vertex column plus one joining index before
            // the next row: one row with two vertex columns gives 2*2*1 + 1 - 1 = 4.
            _iCount = 2 * columns * _rows + _rows - 1;
            _indices = new short[_iCount];
            _altIndices = new short[_iCount];
            short index = 0;
            for (short i = 0; i < _rows; i++) {
                short rowOffset = (short) (columns * i);
                boolean lastRow = (i == _rows - 1);
                // Odd rows run right to left so the strip carries on from where the previous row
                // ended.
                boolean invert = (i & 1) != 0;
                // _altIndices gets each row in the opposite column order; for the single quad it
                // becomes {3, 1, 2, 0} against {2, 0, 3, 1} in _indices.
                for (short j = 0; j <= _columns; ++j) {

                    if (invert) {
                        _indices[index] = (short) (rowOffset + _columns - j + columns);
                        _altIndices[index++] = (short) (rowOffset + j + columns);
                        _indices[index] = (short) (rowOffset + _columns - j);
                        _altIndices[index++] = (short) (rowOffset + j);
                    } else {
                        _indices[index] = (short) (rowOffset + j + columns);
                        _altIndices[index++] = (short) (rowOffset + _columns - j + columns);
                        _indices[index] = (short) (rowOffset + j);
                        _altIndices[index++] = (short) (rowOffset + _columns - j);
                    }
                }

                // The joining index repeats a vertex of the next row so the strip can turn; the
                // last row has none, which is why _iCount subtracts one.
                if (!lastRow) {
                    if (invert) {
                        _indices[index] = (short) (rowOffset + columns);
                        _altIndices[index++] = (short) (rowOffset + columns + _columns);
                    } else {
                        _indices[index] = (short) (rowOffset + columns + _columns);
                        _altIndices[index++] = (short) (rowOffset + columns);
                    }
                }
            }
        }
    }
}
