/*
 * Groups fixed text labels into three enums: screen names, event categories and event actions.
 * Each constant stores one string in its constructor and hands it back unchanged from a single
 * getter. Callers get text that often differs from the constant's name, so a constant can be
 * renamed freely, but editing its string changes the text callers receive. The same text can
 * appear in more than one enum, and the enum type is what tells those uses apart.
 */
package ir.bratevan.android.wonderfulkafshdoozak.util.analytic;

public class AnalyticsLabels {

    /**
     * Labels for screens, read through getScreenName.
     */
    public enum ScreenName {
        SETTING("Setting"),
        CONTACT_US("Contact us"),
        GENDER("Gender"),
        NAME("Name"),
        BIRTHDAY("Birthday"),
        EMAIL("Email & Pass"),
        LOG_IN("Log in"),
        RETRIEVE("Forget Password"),
        GALLERY("Gallery"),
        CHEST("Chest"),
        /**
         * Label text is not derived from the constant name: PACK_DETAILS reads "Purchase", COIN
         * reads "Purchase Tile" and LANPG reads "Main Menu".
         */
        PACK_DETAILS("Purchase"),
        PLAYER("Player"),
        STAGE("Create  Cartoon"),
        NOTIFY("Notify"),
        EXPORT("Export"),
        EVENT("Event"),
        SELECT_CARTOON("Select Cartoon"),
        EDIT_USER("Edit Profile"),
        SHOWCASE("Vitrin"),
        MORE_CARTOON("More Cartoon"),
        COIN("Purchase Tile"),
        LANPG("Main Menu"),
        REDEEM("Redeem"),
        POPULAR("Popular"),
        SEARCH("Search"),
        /**
         * The comma before the semicolon is legal Java and lets a constant be appended without
         * editing this line.
         */
        SHOWCASE_PLAYER("Vitrin Player"),;
        /**
         * Package-private and set only by the constructor within this file.
         */
        String screenName;

        ScreenName(String screenName) {
            this.screenName = screenName;
        }

        public String getScreenName() {
            return screenName;
        }
    }

    /**
     * Labels for event categories, read through getCategory; several share text with ScreenName
     * constants, such as "Contact us" and "Purchase".
     */
    public enum EventCategory {
        SETTING("Settings"),
        CONTACT_US("Contact us"),
        SIGN_UP("Sign up"),
        /**
         * NO_EMAIL_SIGN_UP carries "Event Sign up", not a variation of "Sign up", so it stays
         * distinct from SIGN_UP.
         */
        NO_EMAIL_SIGN_UP("Event Sign up"),
        SIGN_IN("Sign in"),
        GALLERY("Gallery"),
        EXTERNAL_EDIT("External edit Cartoon"),
        INTERNAL_EDIT("Internal edit Cartoon"),
        CHEST("Chest"),
        PACK_DETAILS("Purchase"),
        STAGE("Create Cartoon"),
        ANIMATION_SAVE_WIN("Check Cartoon"),
        BIRTHDAY("Birthday"),
        FEATURES("Animation Features"),
        EXPORT("Export"),
        INCOMPLETE_EXPORT("Incomplete Export"),
        SHARE("Share"),
        EDIT_PROFILE("Edit Profile"),
        ERROR("Error"),
        /**
         * SHOWCASE is "TV" here but "Vitrin" in ScreenName and EventAction, so the same constant
         * name yields different text in each enum.
         */
        SHOWCASE("TV"),
        EVENT("Event"),
        LANPG("Main Menu"),
        GET_COIN("Get tile"),
        ENTER_COIN("Enter Tile Shop"),
        COIN_SPENT("Spent Tile"),
        DEVELOPER("Development"),;

        private String category;

        EventCategory(String category) {
            this.category = category;
        }

        public String getCategory() {
            return category;
        }

    }

    /**
     * Labels for event actions, read through getActions; it is the largest of the three enums.
     */
    public enum EventAction {
        GUIDE("Narrative"),
        MUSIC("Sounds"),
        CONTACT_US("Contact us"),
        ABOUT_US("About us"),
        SIGN("Sign"),
        RECOMMENDATION("App Recommendation"),
        SEND("Send"),
        BACK("back"),
        GENDER("Gender"),
        NAME("Name"),
        BIRTHDAY("Birthday"),
        EMAIL_PASS("Email & Pass"),
        RETRIEVE("Forget"),
        OPEN_CARTOON("Tap Cartoon"),
        PROFILE("Profile"),
        EXTERNAL_EDIT_CARTOON("External edit Cartoon"),
        CAPTURE_IMAGE("Capture Image"),
        SHARE_CARTOON_LINK("Share Cartoon Link"),
        DELETE("Delete"),
        RENAME("Rename"),
        SELECT("Select Package"),
        DOWNLOAD("Download"),
        CHOOSE_ACTOR("Choose Actor"),
        CHOOSE_SCENE("Choose Scene"),
        RECORD_ANIMATION("Record"),
        RECHOOSE_PACKAGE(""),
        FORWARD("Forward"),
        PURCHASE("Purchase"),
        SAVE("Save"),
        AGE("Age"),
        RECORD_ANIMATION_DURATION("Animation Record Duration"),
        HIGH_QUALITY("High Quality"),
        LOW_QUALITY("Low Quality"),
        CANCEL("Cancel"),
        ERROR("Error"),
        EXPORT_SHARE("Export Share"),
        NO("no"),
        EP_SING_IN("EP Sing in"),
        EP_SIGN_OUT("EP Sing out"),
        EP_COMPLETE_SIGN_UP("EP Sing Up"),
        EP_RESEND_EMAIL("EP Resend Email"),
        EP_EDIT("EP Edit"),
        AUTO_CORRECTION("Auto Correction"),
        EP_EMAIL("EP Email"),
        SELECT_CARTOON("Select Cartoon"),
        SENT_CARTOON("Sent Cartoon"),
        CARTOON_TOO_LONG("too long Cartoon"),
        DIRECTOR_PACK("Recommended Package"),
        DIRECTOR_LINK("External Link"),
        EVENT_SHARE_LINK("Event Share Cartoon Link"),
        /**
         * Most constants from MORE through SHOWCASE_SHARE carry a "TV" prefix in their text even
         * though their names do not.
         */
        MORE("TV More Button"),
        SLIDER_EXTRA_WIDGET("TV Call to action"),
        USER_UNVERIFIED_SPRITE("TV Rejected Button"),
        SHOWCASE_NAVIGATION_KEY("TV Navigation keys"),
        CLICK_CARTOON("TV Click Cartoon"),
        VIEW_CARTOON("TV View Cartoon"),
        SHOWCASE_EXPORT("TV Export"),
        SHOWCASE_LIKE("TV Like"),
        SHOWCASE_SEARCH("TV Search Cartoon"),
        SHOWCASE_SHARE("TV Share Cartoon Link"),
        CHEST("Ganje"),
        EVENT("Event"),
        SHOWCASE("Vitrin"),
        STAGE("Stage"),
        SETTING("Setting"),
        DAILY_REWARD("Daily Reward"),
        CLICK("Click"),
        NOT_ENOUGH("Not Enough"),
        EXPORT_TICKET("Silver Ticket"),
        EVENT_TICKET("Gold Ticket"),
        PACKAGE("Package"),
        /**
         * Ends with the same trailing comma before the semicolon as the other enums.
         */
        REQUESTED_MORE_CARTOON("Tv Requested More Cartoon"),;
        private String actions;

        EventAction(String actions) {
            this.actions = actions;
        }

        public String getActions() {
            return actions;
        }
    }

}
