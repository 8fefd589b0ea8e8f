/*
 * Keeps the editing state of a markup canvas (current document, tool, color, stroke size, text
 * style, stamp, selected node, undo and redo stacks, and the model-to-view matrix) and broadcasts
 * every relevant change through java.util.Observable. Views feed in screen size and gestures;
 * updateTransform then fits the document into the padded screen, and translate and zoom adjust
 * that matrix while keeping the document frame against the padded edges. Tool, color and wet-ink
 * choices persist in default SharedPreferences and are read back by setupFromContext. Every
 * transient field is lost on serialization, so a deserialized instance needs setupFromContext (and
 * later a screen size) before its sizing, preference or gesture methods work.
 */
package com.evernote.skitchkit.views.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.preference.PreferenceManager;

import com.evernote.analytics.AnalyticsEvent;
import com.evernote.analytics.Tracker;
import com.evernote.markup.drawing.AndroidResourceFactory;
import com.evernote.markup.drawing.DocumentResourceFactory;
import com.evernote.markup.drawing.DocumentScaler;
import com.evernote.bezier.settings.DrawingTool;
import com.evernote.bezier.settings.FillPaint;
import com.evernote.markup.drawing.ResourceFactory;
import com.evernote.bezier.settings.StrokeSettings;
import com.evernote.operations.Command;
import com.evernote.stamps.StampRenderer;
import com.evernote.stamps.StampPackProvider;
import com.evernote.stamps.StampPackLoader;
import com.evernote.p0.k.stamps.DefaultStampPack;
import com.evernote.p0.k.stamps.StampPackFactory;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.skitchkit.graphics.SkitchMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText.TextStyle;
import com.evernote.skitchkit.models.traversal.SkitchDomElementMeasurer;
import com.evernote.skitchkit.views.editor.events.EditTextFullScreenEvent;
import com.evernote.skitchkit.views.editor.events.ToolChangedEvent;
import com.obnevio.voicenote.R;

import common.util.android.prefs.PreferenceHelper;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Observable;
import java.util.Stack;

/**
 * Observers receive either no argument or a ToolChangedEvent or EditTextFullScreenEvent. Each
 * change is preceded by setChanged, because Observable.notifyObservers does nothing unless the
 * changed flag is set.
 */
public class EditorState extends Observable implements Serializable {

    public static final float SCALE_FACTOR_MIN = 0.25f;
    public static final float SCALE_FACTOR_MAX = 4f;
    public static final float SCROLL_FACTOR_MIN = 0.02f;

    /**
     * Raised and read only through setEducateAboutPanTool and shouldEducateAboutPanTool; the
     * no-argument constructor starts it false.
     */
    private boolean mEducateAboutPanTool;
    private boolean mUpscaleAllowed;
    /**
     * Scale of the fitted transform from the last updateTransform with a document; it stays 0
     * until then, and the min and max bounds are derived from it.
     */
    private float mModeScaleFactor;
    private float mMaxScaleFactor;
    private float mMinScaleFactor;

    /**
     * Everything from here to screenHeight is transient and comes back null, false or 0 after
     * deserialization, so it must be rebuilt by setupFromContext, setScreenWidthAndHeight or the
     * setters.
     */
    private transient ResourceFactory resourceFactory;
    private transient SkitchMatrix modelToViewTransform;
    private transient SkitchDomElementMeasurer measurer;
    private transient SharedPreferences preferences;
    private transient StampPackLoader stampPackLoader;
    /**
     * The node currently selected on the canvas, or null when nothing is selected.
     */
    private transient SkitchDomNode activeNode;
    private transient boolean editingTextFullScreen;
    private transient Tracker markupTracker;
    private transient int screenWidth, screenHeight;

    private int mFramePadding;
    /**
     * A command passes from undo to redo on undo and back on redo; any new command clears the redo
     * stack.
     */
    private Stack<Command> mUndoStack;
    private Stack<Command> mRedoStack;
    private SkitchDomDocument mDocument;
    private StrokeSettings mCurrentSize;
    private FillPaint mCurrentlySelectedColor;
    private DrawingTool mCurrentlySelectedTool;
    /**
     * Set only by setCurrentToolAndSavePreviouslySelected, so removeActiveNode can go back to the
     * tool in use before a node was selected; setCurrentlySelectedTool clears it.
     */
    private DrawingTool mPreviouslySelectedTool;
    private TextStyle mCurTextStyle;
    /**
     * When true, selecting a node does not switch to the PAN tool.
     */
    private boolean mToolLocked;
    private SkitchDomStamp mCurrentlySelectedStamp;
	
	/**
	 * Creates no stacks, transform or preferences, so it leaves the instance unusable until the
	 * fields are filled by deserialization or setters.
	 */
	public EditorState() {
        mEducateAboutPanTool = false;
    }

    public EditorState(Context context) {
        this();

        // The constructor creates the stacks, an identity transform and LARGE/BUBBLE_TEXT defaults
        // before setupFromContext, which reads tool and color from preferences.
        mUndoStack = new Stack<Command>();
        mRedoStack = new Stack<Command>();
        modelToViewTransform = new SkitchMatrix();
        mCurrentSize = StrokeSettings.LARGE;
        mCurTextStyle = TextStyle.BUBBLE_TEXT;

        setupFromContext(context);

        // The tracker is created after setup; methods that send analytics check it for null and
        // log through reportMissingTracker instead.
        markupTracker = new Tracker(context, "ENAndroid");
    }

    private void reportMissingTracker() {
        TaggedLogger.verbose("Markup tracker missing");
    }

//---------------------------------------------------------------------------
// Actions
//---------------------------------------------------------------------------

    private void updateTransform(int width, int height) {
        // The full frame padding is subtracted from each dimension, leaving half of it on each
        // side, e.g. a 1080x1920 screen with padding 40 fits the document into 1040x1880.
        int heightNew = height - mFramePadding;
        int widthNew = width - mFramePadding;
        if (mDocument != null) {
            // Height is passed before width here. A new matrix replaces the old one, so any pan or
            // zoom the user had is discarded.
            modelToViewTransform = new SkitchMatrix(heightNew, widthNew, mDocument, mUpscaleAllowed);
            // Integer division: a padding of 25 shifts by 12 pixels, not 12.5.
            modelToViewTransform.postTranslate(mFramePadding/2, mFramePadding/2);
            mModeScaleFactor = modelToViewTransform.getScale();
            // Zoom bounds are relative to the fitted scale: a fitted scale of 0.5 allows zoom
            // between 0.125 and 2.
            mMinScaleFactor = mModeScaleFactor * SCALE_FACTOR_MIN;
            mMaxScaleFactor = mModeScaleFactor * SCALE_FACTOR_MAX;
        } else {
            // Without a document the transform falls back to a fresh SkitchMatrix and the scale
            // bounds are left as they were.
            modelToViewTransform = new SkitchMatrix();
        }
    }

    /**
     * Records an already applied command; apply is not called here.
     */
    public void addOperationToUndoStack(Command _cmd) {
        String analyticsString = _cmd.getAnalyticsString();
        // An event is sent only when the command has an analytics string and a tracker exists; a
        // missing tracker is logged even when the string is null.
        if (analyticsString != null && markupTracker != null) {
            markupTracker.trackEvent(new AnalyticsEvent("canvas", "object_create", analyticsString, 0));
        } else if (markupTracker == null) {
            reportMissingTracker();
        }
        mUndoStack.add(_cmd);
        // A new edit starts a new branch of history, so commands that were undone can no longer be
        // redone.
        mRedoStack.removeAllElements();
        setChanged();
        notifyObservers();
    }

    public SkitchDomNode getActiveNode() {
        return activeNode;
    }

    /**
     * Requires the resource factory to be an AndroidResourceFactory; any other type makes this
     * cast throw ClassCastException.
     */
    public float getCornerRadius() {
        return ((AndroidResourceFactory)resourceFactory).getCornerRadius(mCurrentSize);
    }

    public StrokeSettings getCurrentSize() {
        return mCurrentSize;
    }

    public SkitchDomStamp getCurrentStamp() {
        return mCurrentlySelectedStamp;
    }

    public TextStyle getCurrentTextStyle() {
        return mCurTextStyle;
    }

    public FillPaint getCurrentlySelectedColor() {
        return mCurrentlySelectedColor;
    }

    public DrawingTool getCurrentlySelectedTool() {
        return mCurrentlySelectedTool;
    }

    public SkitchDomDocument getDocument() {
        return mDocument;
    }

    public float getFontSize() {
        return resourceFactory.getFontSize(mCurrentSize);
    }

    public float getFramePadding() {
        return mFramePadding;
    }

    /**
     * Reads the name saved by saveCurrentColor and parses it with FillPaint.valueOf; PINK is used
     * when nothing has been saved yet.
     */
    public FillPaint getLastCurrentColor() {
        String colorString = preferences.getString("last_color", null);
        if (colorString != null) {
            return FillPaint.valueOf(colorString);
        }

        return FillPaint.PINK;
    }

    public float getLineWidth() {
        return resourceFactory.getLineWidth(mCurrentSize);
    }

    public Tracker getMarkupTracker() {
        return markupTracker;
    }

    public float getMatrixAdjustedCornerRadius() {
        float adjustedCornerRadius = getCornerRadius();
        return getScaleFactor()*adjustedCornerRadius;
    }

    /**
     * The four getMatrixAdjusted size methods share one scale rule and differ only in the base
     * size they scale.
     */
    public float getMatrixAdjustedFontSize() {
        float adjustedFontSize = resourceFactory.getFontSize(mCurrentSize);
        float scale;
        // With a content scale factor the document sizes already fit the model, so the plain view
        // scale is used.
        if (mDocument != null && mDocument.getContentScaleFactor() != null) {
            scale = getScaleFactor();
        } else {
            // Otherwise the zoom relative to the fitted view is scaled by the font multiplier:
            // mode 0.5, current 1.0 and multiplier 1.5 give (1.0/0.5)*1.5 = 3. Until
            // updateTransform has run with a document the mode factor is 0 and this quotient is
            // not finite.
            scale = (getScaleFactor()/mModeScaleFactor)*modelToViewTransform.getFontScaleMultiplier();;
        }
        return scale*adjustedFontSize;
    }

    public float getMatrixAdjustedLineWidth() {
        float adjustedLineWidth = resourceFactory.getLineWidth(mCurrentSize);
        float scale;
        if (mDocument != null && mDocument.getContentScaleFactor() != null) {
            scale = getScaleFactor();
        } else {
            scale = (getScaleFactor()/mModeScaleFactor)*modelToViewTransform.getFontScaleMultiplier();
        }
        return scale*adjustedLineWidth;
    }

    /**
     * The returned rect is always square, with both sides set from the base width times the same
     * scale as the other adjusted sizes.
     */
    public SkitchDomRect getMatrixAdjustedStampSize(StampRenderer stampLoader) {
        SkitchDomRect adjustedSize = getStampSize(stampLoader);
        float side = adjustedSize.getWidth();

        float scale;
        if (mDocument != null && mDocument.getContentScaleFactor() != null) {
            scale = getScaleFactor();
        } else {
            scale = (getScaleFactor()/mModeScaleFactor)*modelToViewTransform.getFontScaleMultiplier();;
        }
        side *= scale;
        adjustedSize.setWidth(side);
        adjustedSize.setHeight(side);
        return adjustedSize;
    }

    public float getMatrixAdjustedToolArrowSize() {
        float adjustedToolArrowSize = resourceFactory.getToolArrowSize(mCurrentSize);
        float scale;
        if (mDocument != null && mDocument.getContentScaleFactor() != null) {
            scale = getScaleFactor();
        } else {
            // we know that the scale of our document is not being respected so we must adjust the scale here
            scale = (getScaleFactor()/mModeScaleFactor)*modelToViewTransform.getFontScaleMultiplier();
        }
        return scale*adjustedToolArrowSize;
    }

    public float getMaxScaleFactor() {
        return mMaxScaleFactor;
    }

    public float getMinScaleFactor() {
        return mMinScaleFactor;
    }

    public SkitchMatrix getModelToViewTransform() {
        return modelToViewTransform;
    }

    public Stack<Command> getRedoStack() {
        return mRedoStack;
    }

    public ResourceFactory getResourceFactory() {
        return resourceFactory;
    }

    /**
     * Returns 0 when no transform exists, for example after deserialization and before a screen
     * size is set.
     */
    public float getScaleFactor() {
        return (modelToViewTransform != null ? modelToViewTransform.getScale() : 0);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public StampPackLoader getStampPackLoader() {
        return stampPackLoader;
    }

    public SkitchDomRect getStampSize(StampRenderer stampLoader) {
        return resourceFactory.getStampSize();
    }

    public float getToolArrowSize() {
        return resourceFactory.getToolArrowSize(mCurrentSize);
    }

    public Stack<Command> getUndoStack() {
        return mUndoStack;
    }

    /**
     * Builds a new inverted matrix on each call, so callers can change the result without touching
     * the shared model-to-view transform.
     */
    public SkitchMatrix getViewToModelTransform() {
        SkitchMatrix invertedMatrix = new SkitchMatrix();
        modelToViewTransform.invert(invertedMatrix);
        return invertedMatrix;
    }

    public boolean hasActiveNode() {
        return activeNode != null;
    }

    public boolean hasShapeRecognition() {
        return preferences.getBoolean("shaperecognition", true);
    }

    public boolean hasWetInk() {
        return preferences.getBoolean("wetink", true);
    }

    public boolean isArrowBackwards() {
        return preferences.getBoolean("head_first", false);
    }

    public boolean isCropping() {
        return getCurrentlySelectedTool() == DrawingTool.CROP;
    }

    public boolean isEditingTextFullScreen() {
        return editingTextFullScreen;
    }

    /**
     * The PAN tool lets any node move; otherwise text nodes move only under TEXT and stamp nodes
     * only under STAMP, matched by type string.
     */
    public boolean isNodeTranslatable(SkitchDomNode node) {

        if(mCurrentlySelectedTool == DrawingTool.PAN) {
            return true;
        } if(node.getType().equals("Text") && getCurrentlySelectedTool() == DrawingTool.TEXT) {
            return true;
        } else if(node.getType().equals("Stamp") && getCurrentlySelectedTool() == DrawingTool.STAMP) {
            return true;
        }
        return false;
    }

    public boolean isToolLocked() {
        return mToolLocked;
    }

    public boolean isUpscaleAllowed() {
        return mUpscaleAllowed;
    }

    /**
     * Reapplies the most recently undone command and moves it back to the undo stack; a null entry
     * is popped and dropped without any notification.
     */
    public void redoLastOperation() {
        if(!mRedoStack.isEmpty()) {
            Command cmd = mRedoStack.pop();
            if(cmd != null) {
                cmd.apply();
                mUndoStack.add(cmd);

                setChanged();
                notifyObservers();
            }
        }
    }

    /**
     * Exactly one notification is sent: through the tool change event when a previous tool was
     * saved, or a plain one otherwise.
     */
    public void removeActiveNode() {
        activeNode = null;

        if (mPreviouslySelectedTool != null) {
            setCurrentToolToPreviouslySelectedTool();
        } else {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Stores the color's string form under the same key getLastCurrentColor reads; apply writes in
     * the background.
     */
    public void saveCurrentColor() {
        if( mCurrentlySelectedColor != null ) {
            preferences.edit().putString("last_color", mCurrentlySelectedColor.toString()).apply();
        }
    }

    public void saveCurrentTool() {
        if(mCurrentlySelectedTool != null) {
            preferences.edit().putString("last_tool", mCurrentlySelectedTool.toString()).apply();
        }
    }

    /**
     * Passing null behaves like removeActiveNode. Otherwise the node's color and measured size
     * become the current color and size, so new marks match the selected one.
     */
    public void setActiveNode(SkitchDomNode aNode) {

        if( aNode == null) {
            removeActiveNode();
            return;
        }

        activeNode = aNode;
        FillPaint color = activeNode.getColor();
        // The measurer visits the node and keeps its result, so getSize must be read right after
        // this call.
        activeNode.acceptVisitor(measurer);
        StrokeSettings size = measurer.getSize();

        // Nodes without a color (text, stamps, etc) keep the current color
        if( color != null ) {
            mCurrentlySelectedColor = color;
        } else if(mCurrentlySelectedColor == null ){
            mCurrentlySelectedColor = FillPaint.PINK;
        }

        // A node the measurer cannot size resets the stroke to LARGE rather than keeping the
        // previous size.
        if( size != null ) {
            mCurrentSize = size;
        } else {
            mCurrentSize = StrokeSettings.LARGE;
        }

        // Switching through the save-previous path lets removeActiveNode restore the tool in use
        // before the selection.
        if(!isToolLocked() && mCurrentlySelectedTool != DrawingTool.PAN) {
            // make sure we set the tool as move whenever an active node is selected
            // but only if we aren't locked to a particular tool
            setCurrentToolAndSavePreviouslySelected(DrawingTool.PAN);
        }

        // This second notification follows the ToolChangedEvent sent by the tool switch, when
        // there was one.
        setChanged();
        notifyObservers();
    }

    /**
     * Scales a document once, the first time it has no content scale factor; after that the
     * getMatrixAdjusted methods take their direct-scale branch.
     */
    public void setContentScaleFactorIfNeeded() {
        if(mDocument != null && mDocument.getContentScaleFactor() == null) {
            Resources resources = ((AndroidResourceFactory)getResourceFactory()).getResources();
            // Uses the fitted scale, so updateTransform must have run with this document first, or
            // the factor passed is 0. The cast above requires an AndroidResourceFactory.
            Float contentScaleFactor = mModeScaleFactor;
            Float fontScaleMultiplier = modelToViewTransform.getFontScaleMultiplier();
            DocumentScaler documentScaler = new DocumentScaler(resources, contentScaleFactor, fontScaleMultiplier);
            documentScaler.scale(mDocument);
        }
    }

    public void setCurrentStamp(SkitchDomStamp stamp) {
        mCurrentlySelectedStamp = stamp;
        setChanged();
        notifyObservers();
    }

    /**
     * Stores the style and sends an analytics event but sends no observer notification.
     */
    public void setCurrentTextStyle(TextStyle newStyle) {
        mCurTextStyle = newStyle;
        if (markupTracker != null) {
            String style = getCurrentTextStyle().name();
            String trackingStyle = style;
            // Both LABEL_TEXT and PARAGRAPH_TEXT are reported as plain_text; other styles use
            // their lowercased enum name.
            if (style.equalsIgnoreCase(TextStyle.BUBBLE_TEXT.name())) {
                trackingStyle = "bubble_text";
            } else if (style.equalsIgnoreCase(TextStyle.LABEL_TEXT.name())) {
                trackingStyle = "plain_text";
            } else if (style.equalsIgnoreCase(TextStyle.PARAGRAPH_TEXT.name())) {
                trackingStyle = "plain_text";
            } else {
                // Locale.US keeps lowercasing independent of the device locale.
                trackingStyle = style.toLowerCase(Locale.US);
            }
            markupTracker.trackEvent(new AnalyticsEvent("canvas", "object_interact", trackingStyle, 0));
        } else {
            reportMissingTracker();
        }
    }

    /**
     * Used for temporary switches such as selecting a node, so the earlier tool can be restored
     * later.
     */
    public void setCurrentToolAndSavePreviouslySelected(DrawingTool newTool) {
        // Returning early keeps the saved previous tool from being overwritten by the current one
        // and sends no event.
        if(newTool == mCurrentlySelectedTool) {
            return;
        }

        mPreviouslySelectedTool = mCurrentlySelectedTool;

        ToolChangedEvent event = new ToolChangedEvent();
        event.newTool = newTool;
        event.previousTool = mCurrentlySelectedTool;

        mCurrentlySelectedTool = newTool;

        setChanged();
        notifyObservers(event);
    }

    //revert to the previous tool
    public void setCurrentToolToPreviouslySelectedTool() {
        // Reverts through setCurrentlySelectedTool, which also clears the saved tool, so a second
        // call only logs.
        if(mPreviouslySelectedTool != null) {
            setCurrentlySelectedTool(mPreviouslySelectedTool);
        } else {
            TaggedLogger.verbose("setCurrentToolToPreviouslySelectedTool was called when mPreviouslySelectedTool was null");
        }
    }

    /**
     * Changes the color without notifying observers; null is ignored so the color is never
     * cleared.
     */
    public void setCurrentlySelectedColor(FillPaint aColor) {

        if(aColor == null) {
            return;
        }

        mCurrentlySelectedColor = aColor;
    }

    /**
     * Same as setCurrentlySelectedColor but notifies observers, for changes the views must redraw.
     */
    public void setCurrentlySelectedColorNotify(FillPaint aColor) {
        if(aColor == null) {
            return;
        }

        mCurrentlySelectedColor = aColor;

        setChanged();
        notifyObservers();
    }

    /**
     * A direct user choice: the tool argument must not be null, as equals is called on it, and the
     * saved previous tool is forgotten.
     */
    public void setCurrentlySelectedTool(DrawingTool tool) {
        // Recording that the marker was used stops setupFromContext from forcing yellow on later
        // starts.
        if( tool.equals(DrawingTool.MARKER) ) {
            // Set the highlighter pref to true
            PreferenceHelper.putBooleanPref(preferences, "last_highlight_pref", true);
        }

        ToolChangedEvent event = new ToolChangedEvent();
        event.newTool = tool;
        event.previousTool = mCurrentlySelectedTool;

        mCurrentlySelectedTool = tool;
        mPreviouslySelectedTool = null;

        setChanged();
        notifyObservers(event);
    }

    public void setDefaultToolAfterMark() {
        if(shouldAutoSelectMoveAfterMark() && !isToolLocked()) {
            setCurrentlySelectedTool(DrawingTool.PAN);
        }
    }

    /**
     * Recomputes the fitted transform from the stored screen size, discarding the user's pan and
     * zoom.
     */
    public void setDefaultZoomLevel() {
        updateTransform(screenWidth,screenHeight);

        setChanged();
        notifyObservers();
    }

    /**
     * A null document is stored and returns before any transform update or notification.
     */
    public void setDocument(SkitchDomDocument aDocument) {
        mDocument = aDocument;
        if( mDocument == null ) {
            return;
        }

        // The transform is fitted only once the screen size is known; otherwise
        // setScreenWidthAndHeight fits it later.
        if (screenWidth != 0 && screenHeight != 0) {
            updateTransform(screenWidth, screenHeight);
        }

        // Pixelator and crop tools are not kept on a document with an empty background
        boolean docHasEmptyBackground = mDocument.hasEmptyBackground();
        if (docHasEmptyBackground &&
               (mCurrentlySelectedTool == DrawingTool.PIXELATOR || isCropping())) {
           // Assigning the field directly sends no ToolChangedEvent and leaves the saved previous
           // tool unchanged.
           mCurrentlySelectedTool = DrawingTool.ARROW;
        }

        // Keeps a document-based resource factory pointing at the new document so its sizes follow
        // it.
        if(resourceFactory != null && resourceFactory instanceof DocumentResourceFactory) {
            DocumentResourceFactory documentResourceFactory = (DocumentResourceFactory) resourceFactory;
            documentResourceFactory.setDocument(mDocument);
        }
        
        setChanged();
        notifyObservers();

    }

    /**
     * The EditTextFullScreenEvent lets observers tell this change apart from ordinary state
     * updates.
     */
    public void setEditingTextFullScreen(boolean isEditing) {
        editingTextFullScreen = isEditing;
        EditTextFullScreenEvent event = new EditTextFullScreenEvent();
        event.isEditing = isEditing;
        setChanged();
        notifyObservers(event);
    }

    public void setEducateAboutPanTool(boolean aBool) {
        mEducateAboutPanTool = aBool;

        setChanged();
        notifyObservers();
    }

    public void setRedoStack(Stack<Command> aRedoStack) {
        mRedoStack = aRedoStack;

        setChanged();
        notifyObservers();
    }

    /**
     * The measurer is given the same factory so measured node sizes match the sizes used for
     * drawing.
     */
    public void setResourceFactory(ResourceFactory aFactory) {
        resourceFactory = aFactory;
        if (measurer != null) {
            measurer.setResourceFactory(aFactory);
        }
    }

    public void setScreenWidthAndHeight(int width, int height) {
        // Only a real size change refits the transform, so repeated layout calls with the same
        // size keep the user's pan and zoom.
        if (width != screenWidth || height != screenHeight) {
            screenWidth = width;
            screenHeight = height;
            updateTransform(screenWidth, screenHeight);

            setChanged();
            notifyObservers();
        }
    }

    public void setSize(StrokeSettings aSize) {
        mCurrentSize = aSize;
    }

    /**
     * Besides storing the loader, this picks the first stamp of a new DefaultStampPack when no
     * stamp is selected yet.
     */
    public void setStampPackLoader(StampPackLoader stampPackLoader) {
        this.stampPackLoader = stampPackLoader;

        try{
            // use the first stamp of the default pack if we don't already have a stamp set
            if(mCurrentlySelectedStamp == null ) {
                // The loader must be a non-null StampPackFactory; a null or another type throws
                // here, and the catch below leaves the current stamp unset.
                StampPackFactory factory=(StampPackFactory)this.stampPackLoader;
                if (factory == null) {
                    throw new NullPointerException();
                }
                DefaultStampPack defaultPack=new DefaultStampPack();
                LinkedList<Object> defaultPacks=new LinkedList<>();
                defaultPacks.add(defaultPack);
                setCurrentStamp((SkitchDomStamp)((StampPackProvider)defaultPacks.get(0)).getStampsInPack().get(0));
            }
        } catch (Exception e) {
            // Any failure while picking the default stamp is printed and ignored; the loader is
            // already stored.
            e.printStackTrace();
        }
    }

    public void setToolLocked(boolean toolLocked) {
        mToolLocked = toolLocked;
    }

    public void setTracker(Tracker tracker) {
        markupTracker = tracker;
    }

    /**
     * Replacing a stack notifies observers, for example so undo and redo controls can refresh.
     */
    public void setUndoStack(Stack<Command> aUndoStack) {
        mUndoStack = aUndoStack;

        setChanged();
        notifyObservers();
    }

    public void setUpscaleAllowed(boolean mUpscaleAllowed) {
        this.mUpscaleAllowed = mUpscaleAllowed;
    }

    /**
     * Writes the same key hasWetInk reads, which defaults to true when never written.
     */
    public void setWetInk(boolean useWetInk) {
        PreferenceHelper.putBooleanPref(preferences, "wetink", useWetInk);

        setChanged();
        notifyObservers();
    }

    /**
     * Rebuilds every context-derived transient field: preferences, frame padding, the restored
     * tool and color, the resource factory and the measurer. It does not create the transform or
     * the stacks.
     */
    public void setupFromContext(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        mFramePadding = context.getResources().getDimensionPixelOffset(R.dimen.document_frame_padding);

        // The tool is restored from its saved string, with ARROW when nothing has been saved yet.
        String previousToolString = preferences.getString("last_tool",
                DrawingTool.ARROW.toString());

        DrawingTool previousTool = DrawingTool.fromString(previousToolString);

        mCurrentlySelectedTool = previousTool;

        // Default the highlight color to yellow if the highlighter was never used
        boolean highlighterUsed = preferences.getBoolean("last_highlight_pref", false);
        // Until the marker has been used once, choosing it at startup gives yellow instead of the
        // last saved color.
        if( previousTool.equals(DrawingTool.MARKER) && !highlighterUsed ) {
            mCurrentlySelectedColor = FillPaint.YELLOW;
        } else {
            mCurrentlySelectedColor = getLastCurrentColor();
        }

        DocumentResourceFactory resourceFactory = new DocumentResourceFactory(context);

        if(mDocument != null) {
            resourceFactory.setDocument(mDocument);
        }

        // The measurer is built from the new factory so measuring and drawing use the same sizes.
        this.resourceFactory = resourceFactory;
        measurer = new SkitchDomElementMeasurer(resourceFactory);
    }

    public boolean shouldAutoSelectMoveAfterMark() {
        return false;
    }

    public boolean shouldEducateAboutPanTool() {
        return mEducateAboutPanTool;
    }

    public long getWetInkDryingTime() {
        return 750L;
    }

    /**
     * Pans the view by dx, dy while keeping the padded screen from showing space beyond the
     * document edges. The document must be set, since its frame is read without a null check.
     */
    public void translate(float dx, float dy) {
        if (modelToViewTransform == null) {
            return;
        }
        // Clamp the movement against the padded screen bounds

        Rect screenDims = new Rect(
                mFramePadding/2,
                mFramePadding/2,
                screenWidth - (mFramePadding/2),
                screenHeight - (mFramePadding/2));

        // The frame is mapped with the transform as it is before this pan, and all clamping is
        // based on that position.
        RectF transformedFrame = new RectF(getDocument().getFrame().getRectF());

        modelToViewTransform.mapRect(transformedFrame);

        // When the document is narrower than the padded screen no horizontal pan is applied.
        if(transformedFrame.left > screenDims.left && transformedFrame.right < screenDims.right) {
            // do nothing because both edges are contained in the screen
        } else {
            // clamp changes to ensure we don't see whitespace
            if (dx > 0 && transformedFrame.left < screenDims.left) {
                // Clamp example: left edge at -30, screen left at 12, so 42 pixels are hidden; dx
                // 10 moves by 10, dx 50 moves only 42 and stops the edge at 12.
                float dxAbs = screenDims.left - transformedFrame.left;
                if (Math.abs(dxAbs) > Math.abs(dx)) {
                    modelToViewTransform.postTranslate(dx, 0);
                } else {
                    modelToViewTransform.postTranslate(dxAbs, 0);
                }
            } else if (dx < 0 && transformedFrame.right > screenDims.right) {
                // Mirrors the left case for a leftward pan, moving at most until the right edge
                // meets the padded screen's right side.
                float dxAbs = transformedFrame.right - screenDims.right;

                if (Math.abs(dxAbs) > Math.abs(dx)) {
                    modelToViewTransform.postTranslate(dx, 0);
                } else {
                    modelToViewTransform.postTranslate(-dxAbs, 0);
                }
            }
        }

        if(transformedFrame.top > screenDims.top && transformedFrame.bottom < screenDims.bottom) {
            // do nothing because both edges are contained in the screen
        } else {
            // clamp changes to ensure we don't see whitespace
            if (dy > 0 && transformedFrame.top < screenDims.top) {
                // Same clamp as horizontally, with the comparison written the other way round: the
                // smaller of dy and the hidden distance is used.
                float dyAbs = screenDims.top - transformedFrame.top;
                if (Math.abs(dy) > Math.abs(dyAbs)) {
                    modelToViewTransform.postTranslate(0, dyAbs);

                    setChanged();
                    notifyObservers();
                    // This branch notifies and returns itself; every other path reaches the single
                    // notification at the end.
                    return;
                } else {
                    modelToViewTransform.postTranslate(0, dy);

                    setChanged();
                    notifyObservers();
                    return;
                }

            } else if (dy < 0 && transformedFrame.bottom > screenDims.bottom) {

                float dyAbs = transformedFrame.bottom - screenDims.bottom;

                if (Math.abs(dy) > Math.abs(dyAbs)) {
                    modelToViewTransform.postTranslate(0, -dyAbs);
                } else {
                    modelToViewTransform.postTranslate(0, dy);
                }
            }
        }

        // Notifies even when nothing moved, so observers refresh after every pan call.
        setChanged();
        notifyObservers();

    }

    /**
     * Reverts the most recent command and moves it onto the redo stack; a null entry is popped and
     * dropped without notification.
     */
    public void undoLastOperation() {
        if(!mUndoStack.isEmpty()) {
            Command cmd = mUndoStack.pop();
            // unapply runs before the command moves onto the redo stack, so redo can apply it
            // again.
            if(cmd != null) {
                cmd.unapply();
                mRedoStack.add(cmd);

                setChanged();
                notifyObservers();
            }
        }
    }

    public void updateContextualPopupView() {

        setChanged();
        notifyObservers();
    }

    /**
     * Scales about the pivot and then shifts the document to fill or center the padded screen.
     * Like translate, it needs a document, as the frame is read without a null check.
     */
    public void zoom(float scaleFactor, float pivotX, float pivotY) {
        if (modelToViewTransform == null) {
            return;
        }

        if (markupTracker != null) {
            markupTracker.trackEvent(new AnalyticsEvent("document", "doc_change", "pinch_zoom", 0));
        } else {
            reportMissingTracker();
        }

        RectF transformedFrame = new RectF(getDocument().getFrame().getRectF());
        modelToViewTransform.mapRect(transformedFrame);

        Rect screenDims = new Rect(
                mFramePadding/2,
                mFramePadding/2,
                screenWidth - (mFramePadding/2),
                screenHeight - (mFramePadding/2));

        // Out-of-range zooms are rejected entirely rather than clamped: scale 1.9 with max 2 and
        // factor 1.1 gives 2.09, so no scaling happens, but the recentering below still runs.
        if(getScaleFactor()*scaleFactor<=mMaxScaleFactor && getScaleFactor()*scaleFactor>=mMinScaleFactor) {
            modelToViewTransform.postScale(scaleFactor, scaleFactor, pivotX, pivotY);
        }

        // The frame is mapped again after scaling, since the edges have moved.
        RectF scaledRect = new RectF(getDocument().getFrame().getRectF());
        modelToViewTransform.mapRect(scaledRect);

        float leftDelta;
        float rightDelta;
        float topDelta;
        float bottomDelta;

        // When the document is narrower than the padded screen it is centered: gaps 20 and 60
        // average 40, so it shifts right by 20 and leaves 40 on each side.
        if(scaledRect.left > screenDims.left && scaledRect.right < screenDims.right) {
            leftDelta = scaledRect.left - screenDims.left;
            rightDelta = screenDims.right - scaledRect.right;

            float deltaMax = (leftDelta+rightDelta)/2;
            if(rightDelta > leftDelta) {
            	float result = Math.abs(rightDelta - deltaMax);
                modelToViewTransform.postTranslate(result, 0);
            } else {
            	float result = Math.abs(leftDelta - deltaMax);
                modelToViewTransform.postTranslate(-result, 0);
            }

        } else {
            // When wider, a left edge inside the screen moves left and a right edge inside moves
            // right, by the smaller of the two edge gaps.
            float horizontalDelta = Math.min(Math.abs(scaledRect.right - screenDims.right), Math.abs(screenDims.left - scaledRect.left));


            if(scaledRect.left > screenDims.left) {
                modelToViewTransform.postTranslate(-horizontalDelta, 0);
            } else if(scaledRect.right < screenDims.right) {
                modelToViewTransform.postTranslate(horizontalDelta, 0);
            }
        }

        if(scaledRect.bottom < screenDims.bottom && scaledRect.top > screenDims.top) {
            topDelta = scaledRect.top - screenDims.top;
            bottomDelta = screenDims.bottom - scaledRect.bottom;

            // Vertical centering uses the same averaging of the top and bottom gaps as the
            // horizontal case.
            float deltaMax = (topDelta+bottomDelta)/2;
            if(bottomDelta > topDelta) {
            	float result = Math.abs(bottomDelta - deltaMax);
                modelToViewTransform.postTranslate(0, result);
                setChanged();
                notifyObservers();
                // Both centering branches notify and return here; the edge-snapping path reaches
                // the notification at the end.
                return;
            } else {
            	float result = Math.abs(topDelta - deltaMax);
                modelToViewTransform.postTranslate(0, -result);
                setChanged();
                notifyObservers();
                return;
            }
        } else {
            // This takes the distance from the top edge to screenDims.top, matching the horizontal
            // case.
            float verticalDelta = Math.min(Math.abs(scaledRect.top - screenDims.top), Math.abs(screenDims.bottom - scaledRect.bottom));

            if(scaledRect.top > screenDims.top) {
                modelToViewTransform.postTranslate(0, -verticalDelta);
            } else if(scaledRect.bottom < screenDims.bottom) {
                modelToViewTransform.postTranslate(0, verticalDelta);
            }
        }

        // Reached after vertical edge snapping, or when neither vertical edge lies inside the
        // padded screen.
        setChanged();
        notifyObservers();
    }

}
