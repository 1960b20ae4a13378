package galvinex.com.common;

/**
 * App facts sent in user-service paths (NewsApiClient.getPersonalInfo builds "platform-country").
 */
public final class Methods {

    private Methods() {
    }

    /** This client's platform name. */
    public static String getPlatform() {
        return "android";
    }

    /** The app's country edition, as its language code: "ms", "id" or "en". */
    public static String getCountryVersion() {
        return AppInfo.getLanguageCode();
    }
}
