/*
 * Gets contact data with GET requests built from URL templates and returns the raw response body.
 * The templates fill in the company, passcode and app identifiers from the native methods once,
 * when the class initializes.
 */
package com.zensalor.checkit.api.services;

import com.zensalor.checkit.api.API;

import java.io.IOException;
import java.util.HashMap;

public class ApiClient extends API {

    /**
     * String.format fills each %s in the order given and inserts the value as it stands, without
     * URL-encoding, so callers must pass URL-safe values; contactsByGroupUrl takes the set first,
     * then the group.
     */
    private static String contactsUrl = baseUrl + "/GetContacts?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSetCode=%s&AppCode=" + getAppcode();
    private static String contactGroupsUrl = baseUrl + "/ContactGroupsGet?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSetCode=%s&AppCode=" + getAppcode();
    private static String contactsByGroupUrl = baseUrl + "/ContactsGet?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSetCode=%s&AppCode=" + getAppcode() + "&GroupingText=%s";

    public static String getContacts(String set) throws IOException {
        return API.fetch(String.format(contactsUrl, set), new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.XML);
    }

    public static String getContactsByGroup(String set, String group) throws IOException {
        return API.fetch(String.format(contactsByGroupUrl, set, group), new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.XML);
    }

    public static String getContactGroups(String set) throws IOException {
        return API.fetch(String.format(contactGroupsUrl, set), new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.XML);
    }
}
