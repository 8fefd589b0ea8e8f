/*
 * Produces TableViewGroup blocks. createViewGroup builds one from the factory's context,
 * container, fragment, listeners, span tracker and facade, attaches the key and focus listeners,
 * and stores the group as its root view's tag, which the delete handling reads back with getTag.
 * restoreViewGroup also copies the saved creation time, this factory's text watcher and span click
 * listener, restores the table contents, and adds the view to the container. Listeners set through
 * the two setters reach only groups created after the call.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.ComposerSpanTracker;
import com.evernote.note.composer.richtext.FormattingToolbarManager;

/**
 * Intended to create TableViewGroup instances
 */
public class TableViewGroupFactory extends ViewGroupFactory {

    /**
     * Null until setStyleListener or setSelectionStateListener is called; they are passed to each
     * new TableViewGroup's constructor.
     */
    private FormattingToolbarManager selectionStateListener;
    private ComposerSpanTracker styleListener;

    public TableViewGroupFactory(Context context, ViewGroup root) {
        super(context, root);
    }

    @Override
    public ComposerView createViewGroup(Context context) {

        // Built from this.context rather than the context argument.
        TableViewGroup vg = new TableViewGroup(this.context,
                this.container,
                this.fragment,
                this.selectionStateListener,
                this.styleListener, this.textFactory, this.spanTracker, this.richTextFacade);

        // setup callbacks
        View rootView = vg.getRootView();
        rootView.setOnKeyListener(keyListener);
        rootView.setOnFocusChangeListener(focusListener);
        rootView.setTag(vg);

        // With this factory as its textFactory, insertView treats this factory as the group's own,
        // so an emptied group is kept when it is used.
        vg.textFactory = this;
        vg.defaultFactory = defaultFactory;

        return vg;
    }

    @Override
    public ComposerView restoreViewGroup(Context context, RVGSavedInstance svi, int index) {
        ComposerView view = createViewGroup(context);

        ((AbstractEditTextViewGroup) view).creationTime = svi.creationTime;
        TableViewGroup vg = (TableViewGroup) view;
        vg.textWatcher = textWatcher;

        vg.textFactory = this;
        vg.defaultFactory = defaultFactory;

        // svi must be a TableRVGSavedInstance, or this cast throws.
        TableViewGroup.TableRVGSavedInstance tvgsvi = (TableViewGroup.TableRVGSavedInstance) svi;
        vg.clickListener = spanClickListener;
        vg.restoreTable(tvgsvi.savedContent, tvgsvi.savedLayout, tvgsvi.savedStyle, tvgsvi.savedSelection);

        // A negative index appends the restored view at the end of the container.
        if (index < 0) {
            container.addView(vg.getRootView());
        } else {
            container.addView(vg.getRootView(), index);
        }

        return vg;
    }

    public void setStyleListener(final ComposerSpanTracker styleListener) {
        this.styleListener = styleListener;
    }

    public void setSelectionStateListener(final FormattingToolbarManager selectionStateListener) {
        this.selectionStateListener = selectionStateListener;
    }

}
