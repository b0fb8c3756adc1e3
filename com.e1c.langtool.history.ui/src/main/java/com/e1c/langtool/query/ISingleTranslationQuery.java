package com.e1c.langtool.query;

/**
 * A query for one text, published as a selection by other plug-ins.
 */
public interface ISingleTranslationQuery
{
    String getText();

    String getSourceLanguage();

    String getTargetLanguage();

    /**
     * Whether the text is converted from and to CamelCase on the way.
     */
    boolean isProcessingNeeded();
}
