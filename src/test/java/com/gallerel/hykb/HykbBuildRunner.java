package com.gallerel.hykb;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassInstrumentor;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.util.inject.Injector;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runs a test class as the HYKB build: the sandbox's class loader answers the class resource
 * /assets/gallerel.properties (which PropertiesUtil reads) with 001_com/src/hykb/assets/gallerel.properties,
 * the file a HYKB build ships in place of the one in src/main.
 */
public class HykbBuildRunner extends RobolectricTestRunner {
    public HykbBuildRunner(Class<?> testClass) throws InitializationError {
        super(testClass, hykbInjector());
    }

    private static Injector hykbInjector() {
        Injector base = defaultInjector().build();
        ClassInstrumentor instrumentor = base.getInstance(ClassInstrumentor.class);
        ShadowProviders shadows = base.getInstance(ShadowProviders.class);
        SandboxManager.SandboxBuilder builder = (config, runtimeSdk, compileSdk, resourcesMode, sqliteMode) ->
                new AndroidSandbox(runtimeSdk, compileSdk, resourcesMode, new AndroidSandbox.TestEnvironmentSpec(),
                        new HykbLoader(config, runtimeSdk, instrumentor), shadows, sqliteMode);
        return defaultInjector().bind(SandboxManager.SandboxBuilder.class, builder).build();
    }

    static class HykbLoader extends AndroidSandbox.SdkSandboxClassLoader {
        HykbLoader(InstrumentationConfiguration config, Sdk runtimeSdk, ClassInstrumentor instrumentor) {
            super(config, runtimeSdk, instrumentor);
        }

        @Override
        public URL getResource(String name) {
            if (!name.equals("assets/gallerel.properties")) {
                return super.getResource(name);
            }
            try {
                return new File("001_com/src/hykb/" + name).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
