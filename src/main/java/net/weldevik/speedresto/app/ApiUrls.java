/*
 * Builds every back-end address once, when the class loads, by joining the configured base address
 * with a fixed file name, and offers two printing switches that are read live from system
 * properties. Many names are aliases holding the very same string as another constant, so editing
 * the target moves the alias with it, and two names for one path reach one endpoint. Because the
 * values depend on a runtime property, they are not compile-time constants, so other classes read
 * them from here at run time rather than holding copied values.
 */
package net.weldevik.speedresto.app;

/**
 * Addresses of the restaurant back-end. The base address is the system property
 * "speedresto.api" (default http://127.0.0.1:8080/, this machine); the back-end stand-in in
 * stubs/backend answers every path below. Several names hold the same path where the app's
 * screens call one endpoint under different names.
 */
public class ApiUrls {
    /**
     * Read once at class load, so setting the property later has no effect; withSlash adds a
     * missing trailing slash so BASE_URL + "login.php" does not run the two names together. This
     * must stay first, since every field below uses it and Java rejects a forward reference to it
     * by simple name.
     */
    public static final String BASE_URL = withSlash(System.getProperty("speedresto.api", "http://127.0.0.1:8080/"));

    /** Images (menu photos, logos, profile photos) by file name: the callers append the name. */
    public static final String IMAGES = BASE_URL + "images/";
    /**
     * All of these names are the same image folder; callers append a file name, e.g.
     * MENU_PHOTO_URL + "soup.jpg".
     */
    public static final String URL_PHOTO = IMAGES;
    public static final String PHOTO_URL = IMAGES;
    public static final String BOOKING_PHOTO_URL = IMAGES;
    public static final String menuImageUrl = IMAGES;
    public static final String IMAGE_BASE_URL = IMAGES;
    public static final String IMAGE_URL = IMAGES;
    public static final String MENU_PHOTO_URL = IMAGES;
    public static final String URL_MENU_PHOTO = IMAGES;
    public static final String BASE_URL_PHOTO = IMAGES;
    public static final String URL_LOGO = IMAGES;
    public static final String URL_LOGO_IMAGES = IMAGES;
    public static final String URL_PROFILE_PHOTO_IMAGES = IMAGES;
    public static final String imageBaseUrl = IMAGES;

    /**
     * Settings, system properties read when the slip is printed, off by default: print self-order
     * slips on a USB printer ("speedresto.usbPrinter"), and print even when it is not ready
     * ("speedresto.skipPrinterCheck").
     */
    public static boolean useUsbPrinter() {
        // Boolean.getBoolean is true only when the property exists and equals "true" ignoring
        // case, and it is read on each call, so the switch can change while the app runs.
        return Boolean.getBoolean("speedresto.usbPrinter");
    }

    public static boolean skipPrinterCheck() {
        // Same rule as useUsbPrinter: no value, or any value other than "true" in any case, means
        // false.
        return Boolean.getBoolean("speedresto.skipPrinterCheck");
    }

    // accounts, app version, push tokens, remote printing
    public static final String URL_LOGIN = BASE_URL + "login.php";
    public static final String URL_FORGET_PASSWORD = BASE_URL + "forget_password.php";
    public static final String URL_RESET_PASSWORD = BASE_URL + "reset_password.php";
    public static final String URL_REGISTER = BASE_URL + "register_user.php";
    /**
     * Adding a user goes through the same registration endpoint as sign-up.
     */
    public static final String URL_ADD_USER = URL_REGISTER;
    public static final String URL_REGISTER_RESTO = BASE_URL + "register_resto.php";
    public static final String URL_UPDATE_PROFILE_RESTO = BASE_URL + "update_profile_resto.php";
    public static final String URL_UPDATE_PROFILE_USER = BASE_URL + "update_profile_user.php";
    public static final String checkVersionUrl = BASE_URL + "check_version.php";
    public static final String URL_CHECK_UPDATE = BASE_URL + "check_update.php";
    public static final String saveUserTokenUrl = BASE_URL + "save_token.php";
    public static final String printRequestUrl = BASE_URL + "print_request.php";

    // restaurant profile, staff accounts
    public static final String URL_GET_LOGO = BASE_URL + "get_profile_photo.php";
    /**
     * The logo, the profile photo and photoProfileUrl all fetch from one endpoint.
     */
    public static final String URL_GET_PROFILE_PHOTO = URL_GET_LOGO;
    public static final String photoProfileUrl = URL_GET_LOGO;
    public static final String URL_UPLOAD_LOGO = BASE_URL + "upload_logo.php";
    public static final String URL_UPLOAD_PROFILE_PHOTO = BASE_URL + "upload_profile_photo.php";
    public static final String uploadUrl = BASE_URL + "upload_user_photo.php";
    public static final String URL_GET_DISCOUNT = BASE_URL + "get_discount.php";
    public static final String URL_UPDATE_DISCOUNT = BASE_URL + "update_discount.php";
    public static final String cekStatusRestoUrl = BASE_URL + "check_status_resto.php";
    public static final String LOAD_CASHIER_URL = BASE_URL + "list_manager.php";
    public static final String ADD_ACCOUNT_URL = BASE_URL + "save_manager.php";
    /**
     * Adding and editing an account post to one endpoint, so the request's contents, not the
     * address, separate the two.
     */
    public static final String EDIT_ACCOUNT_URL = ADD_ACCOUNT_URL;
    public static final String URL_LIST_CASHIER = BASE_URL + "list_cashier.php";
    public static final String URL_ADD_CASHIER = BASE_URL + "add_cashier.php";
    public static final String URL_UPDATE_CASHIER_WITH_PASSWORD = BASE_URL + "update_cashier.php";
    /**
     * Both cashier updates use one endpoint, whether or not a new password is sent.
     */
    public static final String URL_UPDATE_CASHIER_WITHOUT_PASSWORD = URL_UPDATE_CASHIER_WITH_PASSWORD;
    public static final String URL_DELETE_CASHIER = BASE_URL + "delete_cashier.php";
    public static final String URL_GET_LIST_USER = BASE_URL + "list_user.php";
    public static final String URL_DELETE_USER = BASE_URL + "delete_user.php";

    // categories, menus, promos, tables, cards
    public static final String URL_CATEGORY = BASE_URL + "list_category.php";
    public static final String URL_ADD_CATEGORY = BASE_URL + "save_category.php";
    /**
     * Adding and editing a category share save_category.php.
     */
    public static final String URL_EDIT_CATEGORY = URL_ADD_CATEGORY;
    public static final String URL_LIST_MENU = BASE_URL + "list_menu.php";
    /**
     * There are two add paths: add_menu.php for a menu without a photo and add_menu_photo.php for
     * one that carries a photo.
     */
    public static final String URL_ADD_MENU = BASE_URL + "add_menu.php";
    public static final String URL_ADD_MENU_WITH_PHOTO = BASE_URL + "add_menu_photo.php";
    public static final String URL_EDIT_MENU = BASE_URL + "edit_menu.php";
    public static final String URL_UPLOAD_MENU_PHOTO = BASE_URL + "upload_menu_photo.php";
    public static final String URL_UPDATE_MENU_STATUS = BASE_URL + "update_menu_status.php";
    public static final String URL_DELETE_MENU = BASE_URL + "delete_menu.php";
    /**
     * Ends in "?id_menu=", so the caller appends the menu id directly, e.g.
     * "share_menu.php?id_menu=12".
     */
    public static final String URL_SHARE_MENU = BASE_URL + "share_menu.php?id_menu=";
    public static final String URL_SET_PROMO = BASE_URL + "set_promo.php";
    public static final String URL_DELETE_PROMO = BASE_URL + "delete_promo.php";
    public static final String URL_GET_LIST_PROMO_HISTORY = BASE_URL + "list_promo_history.php";
    public static final String URL_PROMO_HISTORY = BASE_URL + "promo_transaction.php";
    public static final String URL_TABLE = BASE_URL + "list_table.php";
    /**
     * Listing and fetching tables use the same path.
     */
    public static final String URL_GET_TABLE = URL_TABLE;
    public static final String URL_ADD_TABLE = BASE_URL + "save_table.php";
    /**
     * Adding, editing and changing the status of a table all post to save_table.php.
     */
    public static final String URL_EDIT_TABLE = URL_ADD_TABLE;
    public static final String URL_UPDATE_TABLE_STATUS = URL_ADD_TABLE;
    public static final String URL_DELETE_TABLE = BASE_URL + "delete_table.php";
    public static final String URL_CHECK_TABLE = BASE_URL + "check_table.php";
    public static final String URL_CARD_TAX_SERVICE = BASE_URL + "card_tax_service.php";
    /**
     * Both names read the card, tax and service settings from one path.
     */
    public static final String GET_CARD_TAX_URL = URL_CARD_TAX_SERVICE;
    public static final String URL_ADD_CARD = BASE_URL + "save_card.php";
    /**
     * Adding and editing a card share save_card.php.
     */
    public static final String URL_EDIT_CARD = URL_ADD_CARD;
    public static final String URL_DELETE_CARD = BASE_URL + "delete_card.php";

    // bookings
    public static final String URL_CHECK_BOOKING_CODE = BASE_URL + "check_booking_code.php";
    public static final String URL_GET_LIST_DETAIL_BOOKING = BASE_URL + "booking_detail.php";
    public static final String URL_DELETE_BOOKING_MENU = BASE_URL + "delete_booking_menu.php";
    public static final String URL_HISTORY_BOOKING = BASE_URL + "history_booking.php";
    /**
     * Filtered and unfiltered booking history use the same endpoint.
     */
    public static final String URL_HISTORY_BOOKING_FILTER = URL_HISTORY_BOOKING;
    public static final String URL_UPDATE_STATUS_BOOKING = BASE_URL + "update_status_booking.php";

    // orders and their edits (waiter)
    public static final String URL_SAVE_TRANSACTION = BASE_URL + "save_transaction.php";
    public static final String URL_GET_LIST_TRANSACTION = BASE_URL + "list_transaction.php";
    public static final String URL_GET_TRANSACTION_DETAIL = BASE_URL + "transaction_detail.php";
    public static final String URL_EDIT_ORDER_QTY = BASE_URL + "edit_order_qty.php";
    public static final String URL_SAVE_UPDATE_TRANSACTION = BASE_URL + "save_update_transaction.php";
    public static final String URL_SAVE_UPDATE_PAYMENT_WAITER = BASE_URL + "save_update_payment.php";
    public static final String URL_HISTORY_EDIT = BASE_URL + "history_edit.php";
    public static final String URL_HISTORY_EDIT_DETAIL = BASE_URL + "history_edit_detail.php";

    // bills and payments (cashier)
    public static final String ORDER_LIST_URL = BASE_URL + "list_order.php";
    public static final String BILL_LIST_URL = BASE_URL + "list_unpaid_bill.php";
    public static final String URL_LIST_BILL_BY_TABLE = BASE_URL + "list_bill_by_table.php";
    public static final String URL_TRANSACTION_INFO = BASE_URL + "transaction_info.php";
    /** Puts a bill (id_cashier, id_transaction) in the cashier's list that the next payment settles. */
    public static final String URL_ADD_BILL_TMP = BASE_URL + "add_bill_tmp.php";
    public static final String URL_REMOVE_BILL = BASE_URL + "remove_bill.php";
    public static final String REMOVE_BILL_URL = URL_REMOVE_BILL;
    /** Empties the cashier's bill list and answers the restaurant's ig, fb and logo. */
    public static final String URL_DELETE_BILL_TMP = BASE_URL + "delete_bill_tmp.php";
    /**
     * Because this alias points at delete_bill_tmp.php, asking for the restaurant info through it
     * also empties the cashier's bill list.
     */
    public static final String GET_RESTO_INFO_URL = URL_DELETE_BILL_TMP;
    public static final String URL_SAVE_PAYMENT = BASE_URL + "save_payment.php";
    /**
     * Both payment names post to save_payment.php.
     */
    public static final String SAVE_PAYMENT_URL = URL_SAVE_PAYMENT;
    public static final String URL_DETAIL_TRANSACTION = BASE_URL + "payment_detail.php";
    /**
     * Both names reach payment_detail.php, which is a different path from
     * URL_GET_TRANSACTION_DETAIL's transaction_detail.php.
     */
    public static final String GET_DETAIL_TRANSACTION_URL = URL_DETAIL_TRANSACTION;
    public static final String TRANSACTION_LIST_URL = BASE_URL + "list_transaction_cashier.php";
    public static final String GET_TRANSACTIONS_URL = TRANSACTION_LIST_URL;
    public static final String URL_UPDATE_TRANSACTION = BASE_URL + "set_unpaid.php";
    /**
     * Despite the name, URL_UPDATE_TRANSACTION and SET_UNPAID_URL both reach set_unpaid.php.
     */
    public static final String SET_UNPAID_URL = URL_UPDATE_TRANSACTION;
    public static final String URL_DELETE_BILL = BASE_URL + "delete_transaction.php";
    /**
     * URL_DELETE_BILL deletes through delete_transaction.php, the same path as
     * DELETE_TRANSACTION_URL.
     */
    public static final String DELETE_TRANSACTION_URL = URL_DELETE_BILL;

    // reports
    public static final String URL_LIST_BILL = BASE_URL + "list_bill.php";
    public static final String URL_FILTER_LIST_BILL = BASE_URL + "filter_list_bill.php";
    public static final String URL_MONTHLY_REPORT = BASE_URL + "monthly_report.php";
    public static final String URL_TIME_REPORT = BASE_URL + "time_report.php";
    /**
     * Filtered and unfiltered time reports share time_report.php.
     */
    public static final String URL_TIME_REPORT_FILTER = URL_TIME_REPORT;
    public static final String WAITERS_REPORT = BASE_URL + "waiters_report.php";
    public static final String URL_TOP_ITEMS = BASE_URL + "top_items.php";
    public static final String URL_CATEGORY_REPORT = BASE_URL + "category_report.php";
    public static final String URL_GET_CUSTOMERS = BASE_URL + "list_customer.php";
    /**
     * The customer date filter posts to the same list endpoint.
     */
    public static final String URL_FILTER_CUSTOMERS_BY_DATE = URL_GET_CUSTOMERS;

    /** Spreadsheet exports, fetched with GET: the app appends the query string ("id_resto=…&fromDate=…"). */
    public static final String URL_EXPORT_RECAP = BASE_URL + "export_recap.php?";
    /**
     * Like URL_EXPORT_RECAP, these end in "?", so the query string is appended as it is, e.g.
     * URL_EXPORT_DETAIL + "id_resto=3".
     */
    public static final String URL_EXPORT_DETAIL = BASE_URL + "export_detail.php?";
    public static final String URL_CATEGORY_RECAP_EXPORT = BASE_URL + "export_category_recap.php?";
    public static final String URL_CATEGORY_DETAIL_EXPORT = BASE_URL + "export_category_detail.php?";

    /**
     * Adds a "/" only when the value does not already end with one. getProperty with a default
     * never hands it null here.
     */
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
