package com.zensalor.checkit.model;

import java.io.Serializable;

/**
 * Serializable holder of five free-text fields, each null until set. No serialVersionUID is
 * declared, so adding or renaming fields changes the computed one and breaks reading older
 * serialized copies.
 */
public class TextRecord  implements Serializable {
    private String heading;
    private String subheading;
    private String description;
    private String note;
    private String remark;

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getSubheading() {
        return subheading;
    }

    public void setSubheading(String subheading) {
        this.subheading = subheading;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
