package com.evernote.skitchkit.views.active;

import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.evernote.bezier.gestures.ScaleEvent;
import com.evernote.operations.ToolVisitor;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.traversal.SkitchCurrentDrawingVisitor;
import com.evernote.skitchkit.models.traversal.SkitchDomVisitor;
import com.evernote.skitchkit.models.traversal.Traversable;
import com.evernote.skitchkit.views.EnumerablePath;
import com.evernote.skitchkit.views.SkitchActiveDrawingView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An {@link ActiveNode} that is drawn as a stroke along a path.
 */
public abstract class AbstractPathStroke extends BaseVectorActiveNode implements PenPointCollector.PathUpdateListener
{

	/**
	 * The view that is redrawn when the path changes
	 */
    protected Owner mOwner;
    
    /**
     * The User saved path, current built up with a PenPointCollector
     */
    protected EnumerablePath mPath = new EnumerablePath();
    
    /**
     * Points are queued here and added to mPath by the collector thread, off the touch thread.
     */
    private BlockingQueue<DrawingPoint> mDrawingPointsToAddToPath = new LinkedBlockingQueue<>();
    /**
     * The collector fills mPath; reset() and setEnumerablePath() replace it with a collector
     * for the new path.
     */
    private PenPointCollector mPathUpdateThread = new PenPointCollector(mPath, mDrawingPointsToAddToPath);
    
    public AbstractPathStroke()
    {
        super();
        
        // The thread starts in the constructor, so every stroke has a running thread until
        // finish() stops it.
        mPathUpdateThread.setRunning(true);
        mPathUpdateThread.listener = this;
        mPathUpdateThread.start();
    }
    
    @Override
    public void acceptProducerVisitor(ToolVisitor visitor){
        visitor.execute(this);
    }
    
    @Override
    public EnumerablePath getEnumerablePath(){
        return mPath;
    }

    public void setEnumerablePath(EnumerablePath path){
        mPath = path;
        restartPathUpdateThread();
    }

    /**
     * Stops the current collector and starts one that fills the current mPath.
     */
    private void restartPathUpdateThread()
    {
        synchronized (this)
        {
            mPathUpdateThread.setRunning(false);
            mDrawingPointsToAddToPath = new LinkedBlockingQueue<>();
            mPathUpdateThread = new PenPointCollector(mPath, mDrawingPointsToAddToPath);
            mPathUpdateThread.setRunning(true);
            mPathUpdateThread.listener = this;
            mPathUpdateThread.start();
        }
    }

    /**
     * Adds a drawing point to the thread that will add the point to the path
     * to draw.
     * @param dp the drawing point defining a point on a definition of what we
     * are drawing to the screen
     */
    protected void addDrawingPoint(DrawingPoint dp)
    {
        mDrawingPointsToAddToPath.add(dp);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Stops the thread if finish() was never called.
        finish();
        super.finalize();
    }

    /**
     * Releases all resources related to this stroke. Do not use this
     * class after calling {@link #finish()}
     */
    @Override
    public void finish()
    {
        super.finish();
        killPathUpdateThread();
    }
    
    public void forceRedrawDrawnVector(){
        if(mOwner != null)
            ((SkitchActiveDrawingView) mOwner).invalidateNode(this, null);
    }

    @Override
    public Path getAndroidPath()
    {
        // Returns a copy so callers cannot change the path being filled.
        return new Path(mPath.getPath());
    }

    /**
     * Stops the path update thread and redraws this stroke.
     */
    protected void killPathUpdateThread()
    {
        // Synchronized so concurrent finishes stop the thread and invalidate without overlapping.
        synchronized (this)
        {
            if (mPathUpdateThread != null)
            {
                mPathUpdateThread.setRunning(false);
                if (mOwner != null)
                {
                    ((SkitchActiveDrawingView) mOwner).invalidateNode(this, null);
                }
            }
        }
    }
    
    @Override
    public void onPathUpdated(PenPointCollector thread, Rect dirtyRect)
    {
        // Called on the collector thread; does nothing until an owner is set.
        if (mOwner != null)
        {
            ((SkitchActiveDrawingView) mOwner).invalidateNode(this, dirtyRect);
        }
    }

    /**
     * Sets the path to a new path, forgetting whatever was saved to the old path
     */
    public void reset()
    {
        // Replaces the path and starts a collector thread that adds points to the new path.
        mPath = new EnumerablePath();
        restartPathUpdateThread();
    }

    public void setOwner(Owner owner)
    {
        mOwner = owner;
    }

    @Override
    public boolean isDraggableWhileDrawing()
    {
        return false;
    }

    @Override
    public boolean isFinishedOnNewScale()
    {
        return true;
    }

    @Override
    public boolean isFinishedOnScaleEnd()
    {
        return true;
    }

    @Override
    public void onScale(ScaleEvent sEvt)
    {
    }
    
    @Override
    abstract public void onNewPoint(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY, Traversable parent);

    @Override
    public void acceptVisitor(SkitchCurrentDrawingVisitor visitor)
    {
        // Locks the path so the collector cannot change it while it is being drawn.
        synchronized (mPath)
        {
            visitor.execute(this);
        }
    }

    @Override
    public boolean isWrappingCurrentNode()
    {
      return false;
    }

    @Override
    public void onSingleTapUp(MotionEvent tap)
    {
    }

    @Override
    public SkitchDomNode getWrappedNode()
    {
      return null;
    }

    @Override
    public void wipeDelayedDrawingState()
    {
    }

    @Override
    public void acceptVisitor(SkitchDomVisitor visitor)
    {
    	visitor.execute(this);
    }

    /**
     * Implemented by the view that draws this stroke.
     */
    public interface Owner {
        
    }
}
