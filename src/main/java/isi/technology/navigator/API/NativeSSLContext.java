/*
 * A static factory that looks up an SSLContext through the same three lookups as
 * SSLContext.getInstance and initializes it before returning it, so callers never receive an
 * uninitialized context. Each overload delegates to init.
 */
package isi.technology.navigator.API;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;

import javax.net.ssl.SSLContext;

public class NativeSSLContext {
    private NativeSSLContext() {
    }

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException {
        SSLContext instance = SSLContext.getInstance(protocol);
        return init(instance);
    }

    public static SSLContext getInstance(String protocol, Provider provider) throws NoSuchAlgorithmException {
        SSLContext instance = SSLContext.getInstance(protocol, provider);
        return init(instance);
    }

    public static SSLContext getInstance(String protocol, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
        SSLContext instance = SSLContext.getInstance(protocol, provider);
        return init(instance);
    }

    private static SSLContext init(SSLContext instance) {
        try {
            // Platform default key and trust managers
            instance.init(null, null, null);
        } catch (KeyManagementException e) {
            // Null SecureRandom also selects the platform default; the checked exception is
            // rethrown unchecked, so the overloads declare only lookup exceptions.
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return instance;
    }
}
