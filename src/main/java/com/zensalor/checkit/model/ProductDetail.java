/*
 * Holds one product's detail data, filled either from a ProductDetails summary or from a JSON
 * object through parseJson. String fields start as empty strings and lists as empty lists, so
 * readers see defaults for anything the source lacks. refresh applies parseJson again to the same
 * instance and overwrites only the fields whose keys are present. getDescription and
 * hasRecommendationText choose among several text sources in a fixed order.
 */
package com.zensalor.checkit.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import com.zensalor.checkit.util.LocalizedStrings;
import com.zensalor.checkit.util.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductDetail implements Parcelable {
    private String name = "";
    private String code = "";

    private String packUrl = "";
    private String webSheetLink = "";
    private String msdsLink= "";
    private String shortDescription = "";
    private String mediumDescription = "";
    private String productText = "";
    private String recommendationText = "";

    private String backLabelLink = "";
    private String frontLabelLink = "";

    private List<ElementContent> elements = new ArrayList<ElementContent>();
    private List<Crop> crops = new ArrayList<Crop>();

    /**
     * Copies only the name, code, pack URL, product text and recommendation text. The download
     * links stay empty, so hasDownloads is false, and the element and crop lists stay empty. Any
     * copied value may be null, since the summary's strings start as null.
     */
    public ProductDetail(ProductDetails details) {

        this.name = details.getName();
        this.code = details.getCode();
        this.packUrl = details.getPackUrl();
        this.productText = details.getProductText();
        this.recommendationText = details.getRecommendationText();
    }

    public ProductDetail(JSONObject object) {
        parseJson(object);
    }

    public String getName() {
        return name;
    }

    /**
     * Keys absent from the new object leave the earlier values in place rather than resetting
     * them.
     */
    public void refresh(JSONObject object) {
        parseJson(object);
    }

    public String getCode() {
        return code;
    }

    public void parseJson(JSONObject object) {

        // Each key is read in its own try, so one missing or wrongly typed key does not stop the
        // others from being read.
        try {
            this.name = object.getString("ProductName");
        } catch (Exception ignored) { }
        try {
            this.code = object.getString("ProductCode");
        } catch (Exception ignored) { }

        try {
            this.packUrl = object.getString("PackURL");
        } catch (Exception ignored) { }
        // Read after PackURL, so WEB_PACK_LINK wins when both are present; PackURL only counts
        // when WEB_PACK_LINK is missing.
        try {
            this.packUrl = object.getString("WEB_PACK_LINK");
        } catch (Exception ignored) { }
        try {
            this.webSheetLink = object.getString("WTP_PROD_SHEET_LINK");
        } catch (Exception ignored) { }
        try {
            this.msdsLink= object.getString("MSDS_LINK");
        } catch (Exception ignored) { }
        try {
            this.frontLabelLink = object.getString("FrontLabelLink");
        } catch (Exception ignored) { }
        try {
            this.backLabelLink = object.getString("BackLabelLink");
        } catch (Exception ignored) { }

        try {
            this.shortDescription = object.getString("ShortDescription");
        }catch (Exception ignored) { }

        try {
            this.mediumDescription = object.getString("MediumDescription");
        }catch (Exception ignored) { }

        try {
            this.productText = object.getString("ProductText");
        }catch (Exception ignored) { }

        try {
            // A missing ProductElements or Crops object keeps the current list, while a present
            // but empty one replaces it with an empty list.
            this.elements = ElementContent.parseAll(object.getJSONObject("ProductElements"));
        }catch (Exception ignored) {}

        try {
            this.crops = Crop.parseAll(object.getJSONObject("Crops"));
        }catch (Exception ignored) {}
    }

    public String getPackUrl() {
        return packUrl;
    }

    public String getWebSheetLink() {
        return webSheetLink;
    }

        public String getMsdsLink() {
        return msdsLink;
    }

    public String getFrontLabelLink() {
        return frontLabelLink;
    }

    public String getBackLabelLink() {
        return backLabelLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public boolean hasDownloads() {
        // True when any of the four links is non-empty. The links are never null here, because
        // they start as "" and are only assigned from getString.
        return !msdsLink.equals("") || !webSheetLink.equals("") || !frontLabelLink.equals("") || !backLabelLink.equals("");
    }

    public String getDescription() {
        // The order is product text, then medium description, then short description, then a
        // localized placeholder. Null and empty both count as absent.
        if (productText != null && (!productText.equals(""))) {
            // Html.fromHtml parses the markup and toString keeps only its text. From API 24 the
            // flags overload is used in compact mode, and older versions use the one-argument
            // form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return (Html.fromHtml(productText, Html.FROM_HTML_MODE_COMPACT)).toString();
            } else {
                return (Html.fromHtml(productText)).toString();
            }
        } else if (mediumDescription != null && (!mediumDescription.equals(""))) {
            return mediumDescription;
        } else if (shortDescription != null && (!shortDescription.equals(""))) {
            return shortDescription;
        } else
            return LocalizedStrings.getString(Strings.Screens.ProductDetail.noDescriptionAvailable);
    }

    /**
     * recommendationText is set only by the ProductDetails constructor, which may pass null. This
     * method maps null to "".
     */
    public String getRecommendationText() {
        return recommendationText == null ? "" : recommendationText;
    }

    /**
     * Returns the list object itself, so changes a caller makes to it show up in this object. The
     * same holds for getCrops.
     */
    public List<ElementContent> getElements() {
        return elements;
    }

    public List<Crop> getCrops() {
        return crops;
    }

    /**
     * True when there is recommendation text, or when any crop has non-null recommendation text.
     */
    public boolean hasRecommendationText() {
        // When the top-level text is blank the check falls through to the crops, where only null
        // counts as missing, so a crop with "" text still gives true.
        if (recommendationText != null && !recommendationText.isEmpty()) return true;
        else {
            for (Crop crop : crops) {
                if (crop.getRecommendationText() != null) return true;
            }
        }

        return false;
    }
}
