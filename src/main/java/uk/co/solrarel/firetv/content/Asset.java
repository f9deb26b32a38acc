package uk.co.solrarel.firetv.content;

import uk.co.solrarel.firetv.template.Pair;

/**
 * Pairs an integer ID with its asset type; the type may be null where the label was not
 * recognised.
 */
public class Asset extends Pair<Integer, AssetType> {
    public Asset(int id, AssetType type) {
        super(id, type);
    }

    @Override
    public String toString() {
        return String.format("Asset [ID: %1s, TYPE: %2s]", getFirst(), getSecond());
    }

    /**
     * Type name, underscore, then ID, so a VIDEO asset with ID 42 gives "VIDEO_42" (and one with
     * a null type "null_42").
     */
    public String uniqueKey() {
        return String.valueOf(getSecond()) + '_' + getFirst();
    }
}
