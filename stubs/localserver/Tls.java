// Stand-in for the certificate of the hosts the app reaches only by https (Facebook's Graph, https://graph.<domain>):
// the local server's TLS side has its own self-signed certificate for 127.0.0.1, and this machine's https clients
// trust it, as a device trusts a certificate installed on it.
package localserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.Base64;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

final class Tls {
    private Tls() {
    }

    /**
     * keytool -genkeypair -alias localserver -keyalg EC -groupname secp256r1 -dname CN=127.0.0.1 -ext san=ip:127.0.0.1
     * -validity 36500 -storetype PKCS12 -storepass localserver, in base64.
     */
    private static final String KEY_STORE = ""
            + "MIIEGgIBAzCCA8QGCSqGSIb3DQEHAaCCA7UEggOxMIIDrTCCATQGCSqGSIb3DQEHAaCCASUEggEhMIIBHTCCARkGCyqGSIb3"
            + "DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBSqz/hKMPqb8l9hLrgPW+RiRvgy8QICJxACASAw"
            + "DAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEPZS9XJ9ytIxD80VLBAv3dgEULcUiXD8pX/Hs2Hk0InDRfQVAPB3XuJTLU4H"
            + "heUIhdrKELsAcfSg9cAKPI0ieUVis7Z/iiq7xGxU2OhO9MYxKgYx+joKZTLGAPdzI4mF0VT9MUowJQYJKoZIhvcNAQkUMRge"
            + "FgBsAG8AYwBhAGwAcwBlAHIAdgBlAHIwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzQ0NjEwMjY2NDCCAnEGCSqGSIb3DQEH"
            + "BqCCAmIwggJeAgEAMIICVwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQpJWswGzA45TSmyQd9"
            + "W/Asl9nVLAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEOepwgqChoNHEMtSupPxFPuAggHgHMU5rd/n/bzZ"
            + "+ESZxT8ba4R3+Z/ph5Jazxa6qlDHx7GdGkbeTE4kgpnFs4OfX2xx8GwhTNWFNjXNwS1FX6jM1InzR8p1fcccVhUlAXcU03wU"
            + "HNnzvuMizKpEIWGOO4c8oaWlJjfLj7WeSbYM0ZPDqLPAmNX+SETf8OhU0pvmQpcdJ22BGv2tWDSY7A0MyMX/J9xGR0TByasq"
            + "CEp6mKN9nB6e4odUzjCtiplpRGChoNX7L/haBD1fBKQunTXlicj9nb1/cnz/AVOwFyN8jzdjo1UAWGJ69g1wglEmL9NtpGdv"
            + "nLeGQqmP1oWKKmZUrNsVzNWKFCi29U4SjKhj6469syUtAUbqayZvRlc/I2wuXVzQtRpk8REDN4bHRLi2wh7u2FecQvi8kv7q"
            + "S8BIyJUe7jR8sQt+ykUHsZljfBQk7R8pxh/lRkU8vanu3IUKzkz5qKSQT6FO9IoWgTqWKdVxP1WSgcFBEtHsl5pap2LfiqdT"
            + "46UG6d+D2MF4IqaIKI/gg571nISwpE/8SUQZdJAO2Otc7JcEeoAwktg3dnbm86gZTC8vtXHTHkFShJIfMetPHqLV0zP6nSyF"
            + "bRiD6JTIqfNmFuO06dTdijMQZMgZtY3zqdnss/jcBiVLxjImPCrqME0wMTANBglghkgBZQMEAgEFAAQg8S7MG5i65unBDecU"
            + "4tyPnqCm+nXzXkyOWS2muhmX4gwEFGSIdXjnBX+8ZWvLssTKHP4+wtvJAgInEA==";

    /**
     * Conscrypt's TLS where this JVM has it: Robolectric puts Conscrypt first among the providers, and the JDK's own
     * TLS, which asks the first provider for every curve it knows when it starts, can't start then.
     */
    private static Provider provider() {
        if (Security.getProvider("Conscrypt") != null) return Security.getProvider("Conscrypt");
        try {
            return (Provider) Class.forName("org.conscrypt.OpenSSLProvider").getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return Security.getProvider("SunJSSE");
        }
    }

    /** An https server on the address with that certificate; https clients of this JVM trust it from now on. */
    static HttpsServer server(InetSocketAddress address) throws IOException {
        try {
            char[] password = "localserver".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEY_STORE)), password);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", provider());
            context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            HttpsServer server = HttpsServer.create(address, 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context));
            return server;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
