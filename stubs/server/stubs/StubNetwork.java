/*
 * Stand-in for the network: routes every http and https address of the app to the StubServer on
 * this machine (http(s)://HOST/PATH to /HOST/PATH there), so the code and resources keep their own
 * addresses. 127.0.0.1 and localhost go through unchanged. Installed once per JVM: Robolectric
 * loads this class again in each sandbox, so the port is kept in a system property.
 */
package stubs;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class StubNetwork {
    private static final String PORT = "stubs.port";

    private StubNetwork() {
    }

    /** Starts the server and the routing if this JVM has neither yet; gives the server's port. */
    public static synchronized int install() throws IOException {
        if (System.getProperty(PORT) == null) {
            StubServer server = new StubServer();
            // Made before the factory is set, so it keeps the JDK's own http handler.
            final URL local = new URL("http://127.0.0.1:" + server.port() + "/");
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            String host = url.getHost();
                            boolean here = host.equals("127.0.0.1") || host.equals("localhost");
                            return new URL(local, here ? url.toExternalForm() : "/" + host + url.getFile()).openConnection();
                        }
                    });
            System.setProperty(PORT, String.valueOf(server.port()));
        }
        return Integer.parseInt(System.getProperty(PORT));
    }
}
