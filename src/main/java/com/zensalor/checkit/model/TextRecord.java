package com.zensalor.checkit.model;

import java.io.Serializable;

/**
 * Serializable contact: name, address, phone, email and website, each null until set. No serialVersionUID is
 * declared, so adding or renaming fields changes the computed one and breaks reading older
 * serialized copies.
 */
public class TextRecord  implements Serializable {
    private String name;
    private String address;
    private String phone;
    private String email;
    private String website;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
