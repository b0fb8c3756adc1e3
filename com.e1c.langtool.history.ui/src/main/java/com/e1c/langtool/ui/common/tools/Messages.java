/*
 * Holds the localized strings of this package's views and toolbar actions, filled in from the
 * message bundle when the class loads.
 */
package com.e1c.langtool.ui.common.tools;

import org.eclipse.osgi.util.NLS;

/**
 * NLS fills these fields from messages.properties in this package.
 */
final class Messages
        extends NLS
{
    private static final String BUNDLE_NAME = "com.e1c.langtool.ui.common.tools.messages"; //$NON-NLS-1$
    public static String ToolBarBuilder_TranslateAction;
    public static String ToolBarBuilder_AutoTranslateAction;
    public static String AbstractServiceView_PreferencesAction;

    static
    {
        // Sets each public static String field to the bundle entry whose key matches the field's
        // name.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
