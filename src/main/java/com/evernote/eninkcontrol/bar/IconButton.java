/*
 * A toolbar button that draws a normal or active drawable centred in its frame. The icon is
 * stretched to fill the frame when it is too large, can be rotated about the frame centre, and is
 * dimmed to alpha 64 when the button is disabled.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.evernote.logging.tagged.TaggedLogger;

public class IconButton
        extends ToolButton {

    private Drawable icon;
    private Drawable activeIcon;
    private Matrix matrix = new Matrix();
    /**
     * Alpha used while enabled; a disabled button always draws at 64 instead.
     */
    private int alpha = 255;
    public  int iconId;

    public IconButton(int id, int imageType) {

        super(id);
        flags = imageType;
        icon = null;
        activeIcon = null;
        iconId = 0;
    }

    private void drawIcon(Canvas canvas, Drawable img, int alpha, float angle) {
        if (img == null) return;

        int dx, dy;

        // An icon larger than the frame in either dimension is stretched to the whole frame: a
        // 48x32 icon in a 40x40 frame gets half-extents of 20 and 20. A smaller icon keeps its
        // intrinsic size, centred.
        if (img.getIntrinsicWidth() > frame.width()
                || img.getIntrinsicHeight() > frame.height()) {
            // scale the image to fit in the button
            dx = frame.width() / 2;
            dy = frame.height() / 2;           
        } else {
            // maintain aspect ratio
            dx = img.getIntrinsicWidth() / 2;
            dy = img.getIntrinsicHeight() / 2;          
        }
        
        int bx = frame.centerX();
        int by = frame.centerY();
        
        // The angle is truncated, so values strictly between -1 and 1 draw unrotated.
        if((int)angle != 0){
        	
        	// apply rotation
        	
        	matrix.reset();
            // The matrix rotates about the origin and then moves to the frame centre, so the
            // bounds below are centred on the origin; save and restore keep this transform from
            // affecting later drawing.
            matrix.postRotate(angle);
            matrix.postTranslate(bx, by);
                       
            canvas.save();
            canvas.concat(matrix);
            
            int x1 = 0 - dx;
        	int y1 = 0 - dy;
        	int x2 = 0 + dx;
        	int y2 = 0 + dy;
       	
        	img.setBounds(x1, y1, x2, y2);
        	img.setAlpha(alpha);
        	img.draw(canvas);
        	
        	canvas.restore();
        }
        else{        	
        	img.setBounds(bx - dx, by - dy, bx + dx, by + dy);            
            img.setAlpha(alpha);
            img.draw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas, boolean activeTile, float angle) {

        // The active icon is drawn only for an active tile and only if one was set; otherwise the
        // normal icon is drawn.
        if (activeIcon != null && activeTile) {            
            drawIcon(canvas, activeIcon, isEnabled() ? alpha : 64, angle);            
        } else {            
        	drawIcon(canvas, icon, isEnabled() ? alpha : 64, angle); 
        }
    }

    // Public methods ==============================================================================

    /** Set alpha for enabled buttons - range [0 .. 255]. */
    public void setAlpha(int alpha) {
        if (alpha >= 0 && alpha <= 255)
            this.alpha = alpha;
    }

    /** Set new icon.
     *
     * @param id resource id of the icon.
     * @param image to show in normal state; if <code>null</code> nothing is changed.
     * @param imageSelected to show in selected state, may be <code>null</code>.
     */
    public void setIcon2(int id, Drawable image, Drawable imageSelected) {

        if (image == null) {
            TaggedLogger.verbose("  === setIcon() _id=" + this.id
                    + " image=NULL");
            return;
        }

        // Evaluated before the icon is replaced: only the first icon on a button with an empty
        // frame sizes the frame, to the icon's intrinsic size at the origin.
        boolean needBounds = (icon == null && frame.isEmpty());

        iconId = id;
        icon = image;
        activeIcon = imageSelected;
    
        if (needBounds) {        	
        	frame.set(new Rect(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));            
        }
    }
}
