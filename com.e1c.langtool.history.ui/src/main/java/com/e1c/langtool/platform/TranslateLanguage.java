package com.e1c.langtool.platform;

import java.util.Locale;

/**
 * A language that a project is translated into.
 */
public final class TranslateLanguage
{
    private final String languageCode;

    public TranslateLanguage(String languageCode)
    {
        this.languageCode = languageCode;
    }

    public String getLanguageCode()
    {
        return languageCode;
    }

    /**
     * Returns the language's English name.
     */
    public String getName()
    {
        return Locale.forLanguageTag(languageCode).getDisplayLanguage(Locale.ENGLISH);
    }
}
