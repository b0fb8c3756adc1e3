/*
 * Holds the localized UI strings for this package. At class load, NLS.initializeMessages fills
 * each public static String field from the messages bundle by matching the field name to a key in
 * that bundle. Code elsewhere then reads the fields directly as plain constants.
 */
package com.e1c.langtool.history.ui;

import org.eclipse.osgi.util.NLS;

final class Messages extends NLS
{
    /**
     * The base name of the properties bundle, resolved as the messages file in this package.
     */
    private static final String BUNDLE_NAME = "com.e1c.langtool.history.ui.messages"; //$NON-NLS-1$
    /**
     * Each field name must match a bundle key exactly; NLS assigns a placeholder text to a field
     * with no matching key.
     */
    public static String DetailTranslationDialog_ContextColumnName;
    public static String DetailTranslationDialog_Title;
    public static String DetailTranslationDialog_FeatureKeyColumnName;
    public static String DetailTranslationDialog_FeatureNameColumnName;
    public static String DetailTranslationDialog_LanguageColumnName;
    public static String DetailTranslationDialog_LoadNewPageButton;
    public static String DetailTranslationDialog_ResourceIdColumnName;
    public static String DetailTranslationDialog_SourceValueColumnName;
    public static String DetailTranslationDialog_TranslationColumnName;
    public static String ProjectTranslationView_AutoIndexingAction;
    public static String ProjectTranslationView_UpdateIndexAction;
    public static String ProjectTranslationView_SmartApplyActionTitle;
    public static String ProjectTranslationView_SmartApplyActionTooltip;
    public static String ContextTranslationView_CopyTranslationPopupMenuText;
    public static String ContextTranslationView_DetailColumnName;
    public static String ContextTranslationView_TranslationColumnName;
	public static String ContextTranslationView_SelectedProject;
	public static String ContextTranslationView_AutoTranslationMenuItem;
	public static String ContextTranslationView_TranslatingProjectMenuItem;
	public static String ContextTranslationView_ApplyTranslationInReversedCaseMenuItem;
	public static String ContextTranslationView_ResultsSuffixForDetailColumn;

	public static String ContextTranslationView_LanguagesInitErrorTitle;
	public static String ContextTranslationView_LanguagesInitErrorDetail;
	
	public static String ContextTranslationView_LanguageNotSupportedErrorTitle;
	public static String ContextTranslationView_LanguageNotSupportedErrorDetail;
    /**
     * Runs once when the class is loaded, so every field is filled before any code reads it.
     */
    static
    {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The class is final and its constructor private, so it cannot be instantiated or extended.
     */
    private Messages()
    {
    }
}
