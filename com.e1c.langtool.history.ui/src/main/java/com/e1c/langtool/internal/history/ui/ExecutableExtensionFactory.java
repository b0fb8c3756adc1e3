/*
 * Gives the Guice-aware base factory this plugin's bundle and injector, which it uses to create
 * extension classes with their dependencies injected.
 */
package com.e1c.langtool.internal.history.ui;

import com._1c.g5.wiring.AbstractGuiceAwareExecutableExtensionFactory;
import com.google.inject.Injector;

import org.osgi.framework.Bundle;

public class ExecutableExtensionFactory extends AbstractGuiceAwareExecutableExtensionFactory
{
    @Override
    protected Bundle getBundle()
    {
        // Both methods read from the running plugin instance returned by
        // HistoryUiPlugin.getDefault().
        return HistoryUiPlugin.getDefault().getBundle();
    }

    @Override
    protected Injector getInjector()
    {
        return HistoryUiPlugin.getDefault().getInjector();
    }
}
