package galvinex.com.mplus;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What Android's HttpURLConnection does for the Facebook SDK and the JDK's, which Robolectric leaves in place, doesn't:
 * the SDK sets chunked streaming on every Graph connection, GETs too; Android's sends such a GET, the JDK's refuses
 * it (it would write a body). The connection is opened as the SDK opens it, without chunked streaming.
 */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class ShadowGraphRequest {
    @Implementation
    protected static HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("User-Agent", "FBAndroidSDK." + FacebookSdk.getSdkVersion());
        connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
        return connection;
    }
}
