/*
 * Holds build details and on/off switches as public static fields with no methods; any code can
 * read or overwrite them at run time, and a change is seen by every reader at once.
 */
package app.game2;

public class GameConfig {

  static public boolean featureA = true;

  static public boolean featureB = true;

  static public boolean featureC = true;

  static public boolean featureD = false;

  static public boolean featureE = false;

  static public boolean hideQqGroup = false;


  /**
   * A String.format pattern that takes four string values and then two integers in that order;
   * passing a non-integer for either %d fails with IllegalFormatConversionException.
   */
  static public String serverUrlFormat = "http://www.game-server.example:8083/api/service/%s?versionCode=%s&versionName=%s&channelId=%s&tc=%d&hl=%d&et=1";
  static public int buildNumber = 407;
  static public String versionName = "4.6.5";
  static public String channelId = "default";
  /**
   * versionCode is a String while buildNumber is an int, so each must be given to the specifier
   * that matches its type.
   */
  static public String versionCode = "250731";
  static public int paymentType = 10;

  /**
   * GameAssets.init reads this and skips loading the background music when it is true.
   */
  public static boolean debugMode = false;

  static public boolean featureH = false;
  static public boolean featureI = false;
  static public boolean featureJ = false;
  /**
   * Day-based checks such as canShare use the server time only when this is true.
   */
  static public boolean serverTimeEnabled = true;

  static public boolean featureK = true;
  static public boolean featureL = true;
  static public boolean featureM = true;
  static public boolean featureN = true;
  static public boolean featureO = false;

  static public boolean featureP = true;
  static public boolean featureQ = true;
  static public boolean rateEnabled = true;
  static public boolean featureS = true;
  static public boolean featureT = false;
  static public boolean featureU = false;
  static public boolean featureV = true;
  static public boolean featureW = true;

  static public boolean featureX = false;
  static public boolean featureY = false;
  static public boolean featureZ = false;

  static public boolean dropOrdersEnabled = false;
  static public boolean skipIapVerification = false;
  static public boolean skipServerReward = false;
  static public boolean sdkExit = false;
  static public boolean trackingEnabled = false;
  static public boolean useInAppBrowser = false;
  static public boolean useInAppDialog = false;
  static public boolean showEggDialog = false;
  static public boolean cnyChannel = false;
  static public boolean paymentDisabled = false;
  static public boolean longzhuShopEnabled = false;
  static public boolean removeAdEnabled = false;
  static public boolean limitedShop = false;
  static public boolean languageSwitchEnabled = false;
  static public boolean hideRestorePurchase = false;
  static public boolean inviteEnabled = false;
  static public boolean useFacebook = false;
  static public boolean showContactTip = false;
}
