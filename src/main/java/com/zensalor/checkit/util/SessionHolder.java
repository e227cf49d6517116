package com.zensalor.checkit.util;

import com.zensalor.checkit.model.IndexedItem;
import com.zensalor.checkit.model.OrderedItem;
import com.zensalor.checkit.model.RankedItem;
import com.zensalor.checkit.model.ScoredItem;

/**
 * Holds four selections in static fields for the whole process. Every id getter returns -1 when
 * its selection is unset.
 */
public class SessionHolder {

    private static IndexedItem session;
    private static OrderedItem filter;
    private static RankedItem listFilter;
    private static ScoredItem sortOption;

    public static IndexedItem getSession() {
        return session;
    }

    public static void setFilter(OrderedItem f) {
        filter = f;
    }

    public static void setSortOption(ScoredItem s) {
        sortOption = s;
    }

    public static void setListFilter(RankedItem lf) {
        listFilter = lf;
    }

    public static void setSession(IndexedItem s) {
        session = s;
    }

    public static OrderedItem getFilter() {
        return filter;
    }

    public static RankedItem getListFilter() {
        return listFilter;
    }

    public static ScoredItem getSortOption() {
        return sortOption;
    }

    public static int getSessionId() {
        return getSession() != null ? getSession().getIndex() : -1;
    }

    public static int getFilterId() {
        return getFilter() != null ? getFilter().getOrder() : -1;
    }

    public static int getListFilterId() {
        return getListFilter() != null ? getListFilter().getRank() : -1;
    }


    public static int getSortOptionId() {
        return getSortOption() != null ? getSortOption().getScore() : -1;
    }

    /**
     * True if any of the four selections is set. clearAll makes this false.
     */
    public static boolean hasAny() {
        return session != null || filter != null || listFilter != null || sortOption != null;
    }

    public static void clearAll() {
        session = null;
        filter = null;
        sortOption = null;
        listFilter = null;
    }
}
