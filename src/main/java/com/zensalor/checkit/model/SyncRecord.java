package com.zensalor.checkit.model;

/**
 * One deficiency: its name, symptom, reason, what it is important for and what makes it worse,
 * with the ids of the deficiency, its plant, its cause detail and its photo. The fields are
 * package-private, so code in this package can read or write them without the accessors. Numeric fields start at 0 and strings at null until set.
 */
public class SyncRecord {
    String symptom;
    String name;
    long id;
    long plantId;
    long causeDetailId;
    long photoId;
    String reason;
    String madeWorseBy;
    String importantFor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPlantId() {
        return plantId;
    }

    public void setPlantId(long plantId) {
        this.plantId = plantId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getName() {
        return name;
    }

    public void setCauseDetailId(long causeDetailId) {
        this.causeDetailId = causeDetailId;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getReason() {
        return reason;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setImportantFor(String importantFor) {
        this.importantFor = importantFor;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setMadeWorseBy(String madeWorseBy) {
        this.madeWorseBy = madeWorseBy;
    }

    public String getImportantFor() {
        return importantFor;
    }

    public String getMadeWorseBy() {
        return madeWorseBy;
    }
}
