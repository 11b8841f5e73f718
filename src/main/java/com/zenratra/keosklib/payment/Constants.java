package com.zenratra.keosklib.payment;

/**
 * The {@code Constants} class provides Enums representing actions of and extras passed to and from
 * the asynchronous communication between external and KeosKsdk classes and activities regarding
 * payment and billing, as well as other general constants relating to this topic.
 */
public class Constants {

  /**
   * Request code for {@link android.app.Activity#startIntentSenderForResult(IntentSender,
   * int, Intent, int, int, int)} to start buy intents.
   */
  public static final int PURCHASE_INTENT_REQUEST_CODE = 3001;

  /**
   * String used for a magazineID if no magazine for the product was found.
   */
  public static final String MAGAZINE_ID_NOT_FOUND = "MAGAZINE_ID_NOT_FOUND";

  /**
   * The action requested from {@link PaymentService}.
   */
  public enum PaymentServiceActions {
    /**
     * Synchronize purchases.
     */
    SYNCHRONIZE_PURCHASES("com.zenratra.payment.action.SYNCHRONIZE_PURCHASES"),

    /**
     * Synchronize purchases ignoring the checksum check.
     */
    SYNCHRONIZE_PURCHASES_WITHOUT_CHECKSUM_CHECK(
        "com.zenratra.payment.action.SYNCHRONIZE_PURCHASES_WITHOUT_CHECKSUM_CHECK"),

    /**
     * Retrieve information on products.
     */
    GET_PRODUCT_INFO("com.zenratra.payment.action.GET_PRODUCT_INFO"),

    /**
     * Start the purchase process. Extra Intent parameters regarding this action are listed in
     * {@link PaymentServiceExtras}; {@link PaymentServiceExtras#PURCHASE_TYPE} is set to
     * {@link PurchaseType#SINGLE_ISSUE} or {@link PurchaseType#SUBSCRIPTION}.
     */
    START_PURCHASE("com.zenratra.payment.action.START_PURCHASE"),

    /**
     * Handle the result of the {@link android.app.Activity#startIntentSenderForResult(IntentSender,
     * int, Intent, int, int, int)} call started for a purchase. Extra Intent parameters regarding
     * this action: {@link PaymentServiceExtras#PURCHASE_INTENT_RESULT_REQUEST_CODE},
     * {@link PaymentServiceExtras#PURCHASE_INTENT_RESULT_CODE} and
     * {@link PaymentServiceExtras#PURCHASE_INTENT_RESULT_DATA}.
     */
    HANDLE_PURCHASE_INTENT_RESULT("com.zenratra.payment.action.HANDLE_PURCHASE_INTENT_RESULT"),

    /**
     * Start restoring purchases.
     */
    START_RESTORE("com.zenratra.payment.action.START_RESTORE");

    /**
     * The string is the Intent action that goes over the wire, so changing it breaks any sender or
     * receiver still matching the old value. The enum constant name is never sent.
     */
    private final String mAction;

    /**
     * Each constant carries the fully qualified action string, so receivers compare with
     * getActionString() rather than name().
     */
    PaymentServiceActions(String action) {
      mAction = action;
    }

    /**
     * @return The string value for the action of this Intent, which should be sent to {@link
     * PaymentService}
     */
    public String getActionString() {
      // This must be used when building or matching Intents. Comparing against the enum name
      // instead would never match.
      return mAction;
    }
  }

  /**
   * The extras of {@link Constants.PaymentServiceActions} Intents that can be sent to {@link
   * PaymentService}
   */
  public enum PaymentServiceExtras {

    /**
     * The product ID.
     */
    PRODUCT_ID("PRODUCT_ID"),

    /**
     * Available values: {@link PurchaseType#SINGLE_ISSUE} or {@link PurchaseType#SUBSCRIPTION}
     */
    PURCHASE_TYPE("PURCHASE_TYPE"),

    /**
     * The internal magazine ID.
     */
    MAGAZINE_ID("MAGAZINE_ID"),

    /**
     * The external magazine ID for the magazine, which is associated with the owner of the app
     */
    EXTERNAL_MAGAZINE_ID("EXTERNAL_MAGAZINE_ID"),

    /**
     * The magazine title for the magazine.
     */
    MAGAZINE_TITLE("MAGAZINE_TITLE"),

    /**
     * The owner ID for the owner of this app.
     */
    OWNER_ID("OWNER_ID"),

    /**
     * The subscription ID for the subscription for the magazine that the user wants to subscribe to.
     */
    SUBSCRIPTION_ID("SUBSCRIPTION_ID"),

    /**
     * The request code of the purchase intent result.
     */
    PURCHASE_INTENT_RESULT_REQUEST_CODE("PURCHASE_INTENT_RESULT_REQUEST_CODE"),

    /**
     * The result code of the purchase intent result.
     */
    PURCHASE_INTENT_RESULT_CODE("PURCHASE_INTENT_RESULT_CODE"),

    /**
     * The result data intent of the purchase intent result.
     */
    PURCHASE_INTENT_RESULT_DATA("PURCHASE_INTENT_RESULT_DATA");

    /**
     * This is the Bundle key under which the extra is stored, and the sender and the receiver of
     * the Intent must use the same key.
     */
    private final String mExtra;

    /**
     * Sets the extra's string value.
     *
     * @param extra the extra's string value.
     */
    PaymentServiceExtras(String extra) {
      // Keys here are plain names with no package prefix, unlike the action strings, so they only
      // need to be unique within one Intent.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the key to pass to putExtra and to the Bundle getters.
      return mExtra;
    }
  }

  /**
   * Type of the purchase.
   */
  public enum PurchaseType {
    /**
     * The sender needs to put this type into the PURCHASE_TYPE extra together with START_PURCHASE.
     */
    SINGLE_ISSUE, SUBSCRIPTION
  }


  /**
   * The action sent from {@link PaymentService} as response for one of its {@link
   * PaymentServiceActions}.
   */
  public enum PaymentResponseActions {
    /**
     * Started synchronization of purchases.
     */
    SYNCHRONIZE_PURCHASES_STARTED("com.zenratra.payment.response.SYNCHRONIZATION_STARTED"),

    /**
     * Finished synchronization of purchases.
     * <br/>If error occurred: {@code FAILED_WITH_ERROR_MESSAGE} holds the error message.
     */
    SYNCHRONIZE_PURCHASES_FINISHED("com.zenratra.payment.response.SYNCHRONIZATION_FINISHED"),

    /**
     * Sent when the product info has been retrieved.
     * <br/><br/>If error occurred: {@code FAILED_WITH_ERROR_MESSAGE} holds the error
     * message.<br/>Otherwise see Extras in {@link ProductInfoExtras} for extras provided by this
     * intent.
     */
    PRODUCT_INFOS_RETRIEVED("com.zenratra.payment.response.PRODUCT_INFO"),

    /**
     * Sent when the purchase PendingIntent has been retrieved, so that it can be started with
     * {@link Activity#startIntentSenderForResult(IntentSender, int, Intent, int, int, int)}.
     * <br/><br/>See Extras in {@link PurchaseIntentReceivedExtras} for extras provided by this
     * intent.
     */
    PURCHASE_INTENT_RECEIVED("com.zenratra.payment.response.PURCHASE_INTENT_RECEIVED"),

    /**
     * Sent after the purchasing process is finished.
     * <br/> <br/>If error occurred, {@code FAILED_WITH_ERROR_MESSAGE} holds the error message.
     * See Extras in {@link PurchaseFinishedExtras} for extras provided by this intent.
     */
    PURCHASE_FINISHED("com.zenratra.payment.response.PURCHASE_FINISHED"),

    /**
     * Sent when the restore process has started.
     */
    RESTORE_STARTED("com.zenratra.payment.response.RESTORE_STARTED"),

    /**
     * Sent when restore process has finished.
     * <br/>If error occurred: {@code FAILED_WITH_ERROR_MESSAGE} holds the error message.
     */
    RESTORE_FINISHED("com.zenratra.payment.response.RESTORE_FINISHED"),

    /**
     * Sent  when the payment system specific user ID has been retrieved.
     * <br/>If error occurred: {@code FAILED_WITH_ERROR_MESSAGE} holds the error message.
     */
    PAYMENT_SYSTEM_USER_ID_RECEIVED(
        "com.zenratra.payment.response.PAYMENT_SYSTEM_USER_ID_RECEIVED");

    /**
     * These response strings share the "com.zenratra.payment.response." prefix and are kept
     * apart from the request actions, so a receiver registered for responses never matches a
     * request.
     */
    private final String mAction;

    /**
     * Sets the Action's string value.
     *
     * @param action the action's string value.
     */
    PaymentResponseActions(String action) {
      // Some strings differ from the constant names, for example SYNCHRONIZE_PURCHASES_STARTED
      // maps to "...SYNCHRONIZATION_STARTED". Match on the string, not the name.
      mAction = action;
    }

    /**
     * @return The string value for the action in an Intent.
     */

    public String getActionString() {
      // PaymentBroadcastReceiver dispatches by comparing this value with Intent.getAction().
      return mAction;
    }
  }

  /**
   * The extras of {@link PaymentResponseActions} Intents.
   */
  public enum ProductInfoExtras {
    /**
     * An {@link ArrayList} of {@link ProductInfoResult} with the retrieved product info.
     */
    PRODUCT_INFO_RESULTS_ARRAYLIST("PRODUCT_INFO_RESULTS_ARRAYLIST"),

    /**
     * A {@code Set<String>} of String with the invalid Product IDs.
     */
    INVALID_PRODUCTS_SET("INVALID_PRODUCTS_SET"),

    /**
     * The failure message.
     */
    FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

    /**
     * This key is read with getSerializable for the list and the set, so both values must be put
     * as Serializable.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    ProductInfoExtras(String extra) {
      // FAILED_WITH_ERROR_MESSAGE has the same key string in every extras enum, so a receiver may
      // read it through any of them and get the same value.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key used by the product info response.
      return mExtra;
    }
  }

  /**
   * The extras of {@link PaymentResponseActions} Intents.
   */
  public enum PurchaseIntentReceivedExtras {
    /**
     * The PendingIntent.
     */
    PURCHASE_INTENT("PURCHASE_INTENT"),

    /**
     * The request code to use in {@link Activity#startIntentSenderForResult(IntentSender, int,
     * Intent, int, int, int)}.
     */
    REQUEST_CODE("REQUEST_CODE");


    /**
     * This key is read with getParcelable for PURCHASE_INTENT and with getInt for REQUEST_CODE.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    PurchaseIntentReceivedExtras(String extra) {
      // A missing REQUEST_CODE reads as 0 through Bundle.getInt.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key used by the purchase intent response.
      return mExtra;
    }
  }

  /**
   * The extras of {@link PaymentResponseActions} Intents.
   */
  public enum PurchaseFinishedExtras {

    /**
     * The product's ID of the new purchase.
     */
    PRODUCT_ID("PRODUCT_ID"),

    /**
     * The magazine's magazine ID of the new purchase.
     */
    MAGAZINE_ID("MAGAZINE_ID"),

    /**
     * The failure message.
     */
    FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE"),

    /**
     * Boolean flag whether the purchase result is cancelled because the user has cancelled the
     * purchasing process.
     */
    PURCHASE_CANCELLED("PURCHASE_CANCELLED"),

    /**
     * Boolean flag whether the purchase result is failure because the user already has bought the
     * product.
     */
    ALREADY_BOUGHT("ALREADY_BOUGHT");

    /**
     * The receiver checks ALREADY_BOUGHT first, then the error message, then PURCHASE_CANCELLED.
     * Missing boolean flags read as false.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    PurchaseFinishedExtras(String extra) {
      // The PRODUCT_ID and MAGAZINE_ID keys repeat those in PaymentServiceExtras, so the same
      // strings work in both directions.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key used by the purchase finished response.
      return mExtra;
    }
  }

  /**
   * The extras of {@link PaymentResponseActions} Intents.
   */
  public enum RestoreFinishedExtras {

    /**
     * The failure message.
     */
    FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE"),

    /**
     * Boolean flag if user has purchases after restore
     */
    HAS_PURCHASES("HAS_PURCHASES");

    /**
     * A missing HAS_PURCHASES reads as false through Bundle.getBoolean.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    RestoreFinishedExtras(String extra) {
      // The error message is checked before HAS_PURCHASES, so a failed restore never reports
      // purchases.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key used by the restore finished response.
      return mExtra;
    }
  }

  /**
   * PaymentBroadcastReceiver reads the synchronization error through this enum's
   * FAILED_WITH_ERROR_MESSAGE. That works only because every extras enum uses the same key string
   * for it.
   */
  public enum BillingSupportedExtras {
    /**
     * Boolean flag whether the check billing support is successful.
     */
    SUPPORTED_BOOLEAN("SUPPORTED_BOOLEAN"),

    /**
     * The failure message.
     */
    FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

    /**
     * SUPPORTED_BOOLEAN is not read anywhere in the receiver.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    BillingSupportedExtras(String extra) {
      // This stores the Bundle key for the constant.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key for billing support extras.
      return mExtra;
    }
  }

  /**
   * The extras of {@link PaymentResponseActions} Intents.
   */
  public enum SynchronizePurchasesExtras {
    /**
     * The failure message.
     */
    FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");
    /**
     * This holds the same failure key as the other enums, for the synchronization finished
     * response.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    SynchronizePurchasesExtras(String extra) {
      // This stores the Bundle key for the constant.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key for synchronization extras.
      return mExtra;
    }
  }

  /**
   * The extras of {@link PaymentResponseActions} Intents.
   */
  public enum PaymentSystemUserIDExtras {
    /**
     * The payment system specific user ID.
     */
    PAYMENT_SYSTEM_USER_ID("PAYMENT_SYSTEM_USER_ID"),
    /**
     * The failure message.
     */
    FAILED_WITH_ERROR_MESSAGE("FAILED_WITH_ERROR_MESSAGE");

    /**
     * If FAILED_WITH_ERROR_MESSAGE is present, the receiver ignores PAYMENT_SYSTEM_USER_ID.
     */
    private final String mExtra;

    /**
     * Sets the Extra's string value.
     *
     * @param extra the extra's string value.
     */
    PaymentSystemUserIDExtras(String extra) {
      // This stores the Bundle key for the constant.
      mExtra = extra;
    }

    /**
     * @return The extra's string value.
     */
    public String getExtraString() {
      // This is the Bundle key for user ID extras.
      return mExtra;
    }
  }

  /**
   * Constants regarding payment systems that can be used for {@link PaymentService}.
   */
  public enum PaymentProvider {
    /**
     * No payment system at all.
     */
    NONE,

    /**
     * Everything is free, i.e. all magazines are readable for free
     */
    ALL_FREE,

    /**
     * Payment with google play
     */
    GOOGLE
  }
}
