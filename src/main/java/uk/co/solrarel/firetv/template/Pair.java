/*
 * Holds two final references as one Serializable value. Serializing it succeeds only when both
 * held values can be serialized themselves.
 */
package uk.co.solrarel.firetv.template;

import java.io.Serializable;

/**
 * Two values held together. Serializable, so subclasses such as Asset travel in Intents and
 * Bundles.
 */
public class Pair<A, B> implements Serializable {
    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
