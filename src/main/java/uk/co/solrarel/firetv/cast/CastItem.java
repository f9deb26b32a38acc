/*
 * Describes one cast template: a style, a name, a background image URL and a colour set. It
 * implements Serializable, as does the nested colour holder. The style alone picks both the layout
 * resource and the column count, through two switches over the same enum. A style missing from
 * either switch falls to that switch's default.
 */
package uk.co.solrarel.firetv.cast;

import java.io.Serializable;

import uk.co.solrarel.firetv.R;

public class CastItem implements Serializable {

    private Rgb colors;
    private final String name;
    private final String backgroundImageUrl;
    private CastStyle style;

    public CastItem(CastStyle style, String name, String backgroundImageUrl, Rgb colors) {
        this.style = style;
        this.name = name;
        this.backgroundImageUrl = backgroundImageUrl;
        this.colors = colors;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }


    public Rgb getColors() {
        return colors;
    }

    /**
     * Maps the style to a layout. STYLE_1 and any style not listed get cast_design_style_1. A null
     * style throws NullPointerException at the switch.
     */
    public int getLayoutRes() {
        int layoutRes;
        switch (style) {
            case PERFECT_EIGHT:
                layoutRes = R.layout.cast_design_perfect_eight;
                break;
            case IMAGE_COMMENTS:
                layoutRes = R.layout.cast_design_image_comments;
                break;
            case IMAGE_COLLAGE:
                layoutRes = R.layout.image_collage;
                break;
            case DUAL_COMMENTS:
                layoutRes = R.layout.cast_design_dual_comments;
                break;
            case JCB_DESIGN:
                layoutRes = R.layout.cast_design_jcb_design;
                break;
            case THREE_COMMENT_SLIDE:
                layoutRes = R.layout.cast_design_three_comment_slide;
                break;
            case STYLE_1:
            default:
                layoutRes = R.layout.cast_design_style_1;
        }
        return layoutRes;
    }

    /**
     * Column count per style: PERFECT_EIGHT gives 8, IMAGE_COLLAGE 25, JCB_DESIGN 19,
     * THREE_COMMENT_SLIDE 3 and DUAL_COMMENTS 2. STYLE_1, IMAGE_COMMENTS and any unlisted style
     * give 1.
     */
    public int getColumnCount() {
        int colCount;
        switch (style) {
            case PERFECT_EIGHT:
                colCount = 8;
                break;
            case DUAL_COMMENTS:
                colCount = 2;
                break;
            case IMAGE_COLLAGE:
                colCount = 25;
                break;
            case JCB_DESIGN:
                colCount = 19;
                break;
            case THREE_COMMENT_SLIDE:
                colCount = 3;
                break;
            case STYLE_1:
            case IMAGE_COMMENTS:
            default:
                colCount = 1;
        }
        return colCount;
    }

    /**
     * The template's primary, secondary and tertiary colours, stored as given.
     */
    public static class Rgb implements Serializable {
        public final int primary;
        public final int secondary;
        public final int tertiary;

        public Rgb(int primary, int secondary, int tertiary) {
            this.primary = primary;
            this.secondary = secondary;
            this.tertiary = tertiary;
        }
    }
}
