/*
 * Provides the runner that every test class names in @RunWith, holding the one BackendServer whose
 * url, recorded requests and reset the tests use through the static server field.
 */
package com.solravo.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import backend.BackendServer;

/**
 * Robolectric runner that starts the backend stand-in once for the whole run and points the app at
 * it (backend.url) before any app class loads. The server and this class stay outside Robolectric's
 * class loader, so every test sees the one server and the requests it saw.
 */
public class AppTestRunner extends RobolectricTestRunner {
    public static BackendServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // A runner is built for every test class; the lock and the null check start the server
        // only once, even if classes are set up concurrently.
        synchronized (AppTestRunner.class) {
            if (server == null) {
                // Port 0 lets the system pick a free port, and url() then reports the address
                // actually bound, which is what backend.url receives.
                server = BackendServer.start(0);
                System.setProperty("backend.url", server.url());
            }
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Extends the default configuration; each prefix ends with a dot, so only those packages
        // are excluded, not packages whose names merely begin the same way.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend.")
                .doNotAcquirePackage("com.solravo.testing.")
                .build();
    }
}
