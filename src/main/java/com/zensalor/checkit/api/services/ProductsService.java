/*
 * Gets product recommendations, powerbrands and product lists as raw response bodies. It fills URL
 * templates built once when the class initializes and sends them as GET requests through
 * API.fetch, so the empty maps and the XML format add nothing to the request.
 */
package com.zensalor.checkit.api.services;

import com.zensalor.checkit.api.API;
import com.zensalor.checkit.util.DeviceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class ProductsService extends API {

    /**
     * The device id is a random UUID chosen when the class initializes, so it stays the same for
     * every request in one process and changes on the next run. The app version is read using the
     * activity stored in API at that moment.
     */
    private static String recommendationUrl = baseUrl + "/ProductRecommendationForCheckIT?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSetCode=%s&CropCode=%s&ElementCode=%s&DeviceId=" + UUID.randomUUID() + "&DeviceModel=0&DevicePlatform=" + ProductsService.platform + "&DeviceVersion=1.0&DeviceLocation=0,0&AppVersion=" + DeviceUtils.getAppVersion(activity);
    private static String powerbrandsUrl = baseUrl + "/GetPowerbrandsForCheckIT?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSet=%s";
    private static String productsUrl = baseUrl + "/GetProductsForCheckIT?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSet=%s&PowerBrand=%s&ProductCode=%s";
    private static String webProductUrl = baseUrl + "/GetWebProduct?CompanyId=" + getCompanyId() + "&PassCode=" + getPasscode() + "&ProductSet=%s&ProductCode=%s&LanguageCode=%s";

    public static String getPowerbrands(String productSet) throws IOException {
        return API.fetch(String.format(powerbrandsUrl, productSet), new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.XML);
    }

    public static String getRecommendation(String set, String crop, String element) throws IOException {
        return API.fetch(String.format(recommendationUrl, set, crop, element), new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.XML);
    }

    /**
     * The arguments fill ProductSet, PowerBrand and ProductCode in that order, inserted without
     * URL-encoding.
     */
    public static String getProducts(String set, String powerbrand, String product) throws IOException {
        return API.fetch(String.format(productsUrl, set, powerbrand, product), new HashMap<String, Object>(), new HashMap<String, String>(), BodyFormat.XML);
    }
}
