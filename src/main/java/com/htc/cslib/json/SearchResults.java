package com.htc.cslib.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Represents the results of a search. */
public class SearchResults<T> implements Serializable {

    private static final long serialVersionUID = -5926265115877274095L;

    /** Gets the number of items that match the search. */
    public int Count;

    /** Gets the collection of objects that match the search. */
    public List<T> Results = new ArrayList<T>();

    /**
     * Counts only the items held here, not Count.
     */
    public int size() {
        return Results.size();
    }

    /**
     * Returns Object, so callers must cast to T.
     */
    public Object get(int location) {
        return Results.get(location);
    }

    public void add(T obj) {
        Results.add(obj);
    }
}
