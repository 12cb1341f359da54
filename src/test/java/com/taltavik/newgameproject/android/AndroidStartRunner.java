package com.taltavik.newgameproject.android;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric's runner, with one difference while it sets a test up: its native runtime takes the
 * Android system fonts from the class path folder "fonts/", which here is first found among the
 * game's own assets (src/main/resources/fonts, bitmap fonts in sub-folders). During the set-up the
 * folder is looked up in the archives first, where Robolectric's own fonts are.
 */
public class AndroidStartRunner extends RobolectricTestRunner {
    public AndroidStartRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(new ClassLoader(loader) {
            @Override
            public URL getResource(String name) {
                if (name.startsWith("fonts/")) {
                    try {
                        Enumeration<URL> urls = getParent().getResources(name);
                        while (urls.hasMoreElements()) {
                            URL url = urls.nextElement();
                            if (url.getProtocol().equals("jar")) {
                                return url;
                            }
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return super.getResource(name);
            }
        });
        try {
            super.beforeTest(sandbox, method, bootstrappedMethod);
        } finally {
            thread.setContextClassLoader(loader);
        }
    }
}
