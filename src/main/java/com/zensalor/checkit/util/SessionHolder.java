/*
 * The selections are shared by every caller in the process and last until clearAll or the next
 * setter call. Each id getter reads a different property: the symptom's index, the cause's order,
 * the location's rank and the location detail's score. hasAny reports whether at least one
 * selection is set, and clearAll unsets all four together, after which every id getter returns -1
 * again.
 */
package com.zensalor.checkit.util;

import com.zensalor.checkit.model.IndexedItem;
import com.zensalor.checkit.model.OrderedItem;
import com.zensalor.checkit.model.RankedItem;
import com.zensalor.checkit.model.ScoredItem;

/**
 * Holds the four filter selections (symptom, cause, location and location detail) in static
 * fields for the whole process. Every id getter returns -1 when its selection is unset.
 */
public class SessionHolder {

    private static IndexedItem symptom;
    private static OrderedItem cause;
    private static RankedItem location;
    private static ScoredItem locationDetail;

    public static IndexedItem getSymptom() {
        return symptom;
    }

    public static void setCause(OrderedItem selected) {
        cause = selected;
    }

    public static void setLocationDetail(ScoredItem selected) {
        locationDetail = selected;
    }

    public static void setLocation(RankedItem selected) {
        location = selected;
    }

    public static void setSymptom(IndexedItem selected) {
        symptom = selected;
    }

    public static OrderedItem getCause() {
        return cause;
    }

    public static RankedItem getLocation() {
        return location;
    }

    public static ScoredItem getLocationDetail() {
        return locationDetail;
    }

    public static int getSymptomId() {
        return getSymptom() != null ? getSymptom().getIndex() : -1;
    }

    public static int getCauseId() {
        return getCause() != null ? getCause().getOrder() : -1;
    }

    public static int getLocationId() {
        return getLocation() != null ? getLocation().getRank() : -1;
    }


    public static int getLocationDetailId() {
        return getLocationDetail() != null ? getLocationDetail().getScore() : -1;
    }

    public static boolean hasAny() {
        return symptom != null || cause != null || location != null || locationDetail != null;
    }

    public static void clearAll() {
        symptom = null;
        cause = null;
        locationDetail = null;
        location = null;
    }
}
