/*
 * Lists the cast template styles; each constant's label equals its own name, so toString returns
 * the same text as name().
 */
package uk.co.solrarel.firetv.cast;

public enum CastStyle {
    STYLE_1("STYLE_1"),
    IMAGE_COMMENTS("IMAGE_COMMENTS"),
    DUAL_COMMENTS("DUAL_COMMENTS"),
    PERFECT_EIGHT("PERFECT_EIGHT"),
    IMAGE_COLLAGE("IMAGE_COLLAGE"),
    THREE_COMMENT_SLIDE("THREE_COMMENT_SLIDE"),
    JCB_DESIGN("JCB_DESIGN");

    private String label;

    CastStyle(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }

}
