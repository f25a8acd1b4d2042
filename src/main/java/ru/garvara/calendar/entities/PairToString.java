package ru.garvara.calendar.entities;

import android.util.Pair;

/**
 * A Pair whose toString shows both values in the form the entities use, so lists of pairs read
 * well in DbContent.toString and in logs.
 */
public class PairToString<F, S> extends Pair<F, S> {

    public PairToString(F first, S second) {
        super(first, second);
    }

    /**
     * Hides Pair.create, which would return a plain Pair.
     */
    public static <A, B> PairToString<A, B> create(A first, B second) {
        return new PairToString<>(first, second);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " [first=" + first + ", second=" + second + "]";
    }

}
