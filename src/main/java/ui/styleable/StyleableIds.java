package ui.styleable;

import com.obnevio.voicenote.R;

/**
 * The attribute sets that the custom views read; each view reads its set by index, in the order
 * given in res/values/attrs.xml.
 */
public final class StyleableIds {

    /** MaxWidthLinearLayout: index 5 is the largest width it measures to. */
    public static final int[] attrSet23 = R.styleable.MaxWidthLinearLayout;

    /** TextAppearanceSpan2: 0 size, 1 style, 2 colour, 3 link colour. */
    public static final int[] TextAppearanceAttrs = R.styleable.TextAppearanceSpan2;

    /** AutoFitRecyclerView: 0 column width, 1 most columns. */
    public static final int[] AUTO_FIT_RECYCLER_VIEW = R.styleable.AutoFitRecyclerView;

    /** WeightedLinearLayout: the landscape factors 0-3, then the portrait ones 4-7. */
    public static final int[] WeightedLinearLayoutAttrs = R.styleable.WeightedLinearLayout;

    /** AutoFitImageView: 0 vertical offset, 1 largest share of the screen. */
    public static final int[] AutoFitImageView = R.styleable.AutoFitImageView;

    /** ViewPresenceWrapLayout: 0 most avatars shown. */
    public static final int[] attrSet41 = R.styleable.ViewPresenceWrapLayout;

    /** PermissionsSpinner: 0 whether the last option is hidden. */
    public static final int[] PermissionsSpinner = R.styleable.PermissionsSpinner;

    private StyleableIds() {
    }
}
