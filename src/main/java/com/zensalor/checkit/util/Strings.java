/*
 * Groups lookup keys as public static String fields in nested classes whose nesting mirrors each
 * key's dotted path, so Strings.Dialogs.CountryChanged.title holds "dialogs.countryChanged.title".
 * The values are key paths rather than the wording users see. The fields are not final, so an
 * assignment anywhere changes the key that every later reader gets.
 */
package com.zensalor.checkit.util;

public class Strings {
    /**
     * This is the only top-level key; it has no dotted prefix.
     */
    public static String appName = "appName";

    /**
     * Each nested class is one dialog, usually with a title key and one or more message keys.
     */
    public static class Dialogs {
        public static class CountryChanged{
            public static String title = "dialogs.countryChanged.title";
            public static String message = "dialogs.countryChanged.message";
        }

        public static class AboutYaraFailed {
            public static String title = "dialogs.aboutYaraFailed.title";
            public static String message = "dialogs.aboutYaraFailed.message";
        }

        /**
         * Holds a title plus two message keys, noEmailMessage and genericMessage.
         */
        public static class EmailComposeError {
            public static String title = "dialogs.emailComposeError.title";
            public static String noEmailMessage = "dialogs.emailComposeError.noEmailMessage";
            public static String genericMessage = "dialogs.emailComposeError.genericMessage";
        }

        /**
         * The key segment carries a "get" prefix that the class name lacks, so the class name
         * alone does not give the key.
         */
        public static class PrimaryContactFailed {
            public static String title = "dialogs.getPrimaryContactFailed.title";
            public static String noPrimaryContactMessage = "dialogs.getPrimaryContactFailed.noPrimaryContactMessage";
        }

        /**
         * The key segment again differs from the class name by a "get" prefix.
         */
        public static class ProductDetailFailed {
            public static String title = "dialogs.getProductDetailFailed.title";
            public static String notFoundMessage = "dialogs.getProductDetailFailed.notFoundMessage";
        }

        /**
         * Holds only a title key; no message key is defined for this dialog.
         */
        public static class SafetyInfoFailed {
            public static String title = "dialogs.safetyInfoFailed.title";
        }

        /**
         * Holds a title only, and the key segment again adds a "get" prefix.
         */
        public static class PowerBrandsFailed {
            public static String title = "dialogs.getPowerBrandsFailed.title";
        }

        /**
         * Holds a title only, with the "get" prefix in its key segment.
         */
        public static class ContactGroupsFailed {
            public static String title = "dialogs.getContactGroupsFailed.title";
        }

        /**
         * Holds title and message keys for when an item cannot be favourited.
         */
        public static class CantFavourite {
            public static String title = "dialogs.cantFavourite.title";
            public static String message = "dialogs.cantFavourite.message";
        }

        public static class LogoutConfirmation {
            public static String title = "dialogs.logoutConfirmation.title";
            public static String message = "dialogs.logoutConfirmation.message";
        }

        /**
         * Holds title and message keys for the sign-in or register prompt.
         */
        public static class LoginRegisterPrompt{
            public static String title = "dialogs.loginRegisterPrompt.title";
            public static String message = "dialogs.loginRegisterPrompt.message";
        }
    }

    /**
     * Holds keys for request failures: one generic, one for when there is no connection.
     */
    public static class HttpError {
        public static String generic = "httpError.generic";
        public static String noInternet = "httpError.noInternet";
    }

    /**
     * Has one class per brand, each with a single description key. Each brand's key segment is
     * longer than its class name, so derive keys from the values, not the names.
     */
    public static class PowerBrands {
        public static class Bela {
            public static String description = "powerBrands.yaraBela.description";
        }

        public static class Liva {
            public static String description = "powerBrands.yaraLiva.description";
        }

        public static class Mila {
            public static String description = "powerBrands.yaraMila.description";
        }

        public static class Tera {
            public static String description = "powerBrands.yaraTera.description";
        }

        public static class Vera {
            public static String description = "powerBrands.yaraVera.description";
        }

        public static class Vita {
            public static String description = "powerBrands.yaraVita.description";
        }
    }

    /**
     * Holds one key, for a skip action.
     */
    public static class ActionBar {
        public static String skip = "actionBar.skip";
    }

    /**
     * Holds keys for short confirmations after signing in and after signing out.
     */
    public static class Toast {
        public static String loginSuccessful = "toast.loginSuccessful";
        public static String logoutSuccessful = "toast.logoutSuccessful";
    }
    /**
     * Holds button label keys. The field and key segment continueButton carry a suffix because
     * continue is a reserved word in Java.
     */
    public static class Buttons {
        public static String continueButton = "buttons.continueButton";
        public static String moreCrops = "buttons.moreCrops";
        public static String yes = "buttons.yes";
        public static String no = "buttons.no";
        public static String ok = "buttons.ok";
        public static String done = "buttons.done";
        public static String next = "buttons.next";
        public static String previous = "buttons.previous";
        public static String tryAgain = "buttons.tryAgain";
        public static String moreDeficiencies = "buttons.moreDeficiencies";
    }

    /**
     * Groups keys by screen under the screens prefix.
     */
    public static class Screens {
        /**
         * Holds keys for the parts of a product request message: subject, introduction, body and
         * sign-off.
         */
        public static class ProductRequest {
            public static String subject = "screens.productRequest.subject";
            public static String introduction = "screens.productRequest.introduction";
            public static String body = "screens.productRequest.body";
            public static String signOff = "screens.productRequest.signOff";
        }

        /**
         * The largest group in the file: fifteen keys for the product detail screen.
         */
        public static class ProductDetail {
            public static String title = "screens.productDetail.title";
            public static String nutrientComposition = "screens.productDetail.nutrientComposition";
            public static String safetyInformation = "screens.productDetail.safetyInformation";
            public static String applicationAdvice = "screens.productDetail.applicationAdvice";
            public static String productRequest = "screens.productDetail.productRequest";
            public static String contact = "screens.productDetail.contact";
            public static String productForm = "screens.productDetail.productForm";
            public static String percentage = "screens.productDetail.percentage";
            public static String productSheet = "screens.productDetail.productSheet";
            public static String msdsLink = "screens.productDetail.msdsLink";
            public static String frontLabel = "screens.productDetail.frontLabel";
            public static String backLabel = "screens.productDetail.backLabel";
            public static String applicationAdviceIntro = "screens.productDetail.applicationAdviceIntro";
            public static String loadingMessage = "screens.productDetail.loadingMessage";
            public static String noDescriptionAvailable = "screens.productDetail.noDescriptionAvailable";
        }

        /**
         * Holds three keys for the contact detail screen.
         */
        public static class ContactDetail {
            public static String title = "screens.contactDetail.title";
            public static String moreContacts = "screens.contactDetail.moreContacts";
            public static String loadingMessage = "screens.contactDetail.loadingMessage";
        }

        /**
         * Holds subject and body keys for the deficiency email.
         */
        public static class DeficiencyEmail {
            public static String subject = "screens.deficiencyEmail.subject";
            public static String messageBody = "screens.deficiencyEmail.messageBody";
        }

        /**
         * Holds keys for photo attribution and for emailing a photo.
         */
        public static class DeficiencyPhoto {
            public static String photographer = "screens.deficiencyPhoto.photographer";
            public static String copyright = "screens.deficiencyPhoto.copyright";
            public static String emailPhoto = "screens.deficiencyPhoto.emailPhoto";
        }

        /**
         * Holds two header keys, one plain and one for a filtered list.
         */
        public static class Deficiencies {
            public static String header = "screens.deficiencies.header";
            public static String headerFiltered = "screens.deficiencies.headerFiltered";
        }

        /**
         * Holds eleven keys for the settings screen entries.
         */
        public static class Settings {
            public static String title = "screens.settings.title";
            public static String userProfile = "screens.settings.userProfile";
            public static String changeCountry = "screens.settings.changeCountry";
            public static String help = "screens.settings.help";
            public static String disclaimer = "screens.settings.disclaimer";
            public static String privacyPolicy = "screens.settings.privacyPolicy";
            public static String versionFormat = "screens.settings.versionFormat";
            public static String favourites = "screens.settings.favourites";
            public static String loginRegister = "screens.settings.loginRegister";
            public static String yaraAccount = "screens.settings.yaraAccount";
            public static String logout = "screens.settings.logout";
        }

        /**
         * Holds a title plus three numbered page keys; CropsHelp below has the same shape.
         */
        public static class ProductsHelp {
            public static String title = "screens.productsHelp.title";
            public static String page1 = "screens.productsHelp.page1";
            public static String page2 = "screens.productsHelp.page2";
            public static String page3 = "screens.productsHelp.page3";
        }

        /**
         * Has the same title-and-three-pages shape as ProductsHelp.
         */
        public static class CropsHelp {
            public static String title = "screens.cropsHelp.title";
            public static String page1 = "screens.cropsHelp.page1";
            public static String page2 = "screens.cropsHelp.page2";
            public static String page3 = "screens.cropsHelp.page3";
        }

        /**
         * Holds keys for the privacy screen's title and its two choices.
         */
        public static class Privacy {
            public static String title = "screens.privacy.title";
            public static String agreeLabel = "screens.privacy.agreeLabel";
            public static String dismissLabel = "screens.privacy.dismissLabel";
        }


    }
}
