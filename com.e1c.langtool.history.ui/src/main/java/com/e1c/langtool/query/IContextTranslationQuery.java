package com.e1c.langtool.query;

import com.e1c.langtool.collector.FeatureValue;
import com.e1c.langtool.storage.StorageID;

/**
 * A query for a text in the context of a project, published as a selection by other plug-ins.
 */
public interface IContextTranslationQuery
{
    String getText();

    String getSourceLanguage();

    String getTargetLanguage();

    /**
     * Whether the text is converted from CamelCase before it is looked up.
     */
    boolean isProcessingNeeded();

    FeatureValue getFeatureValue();

    StorageID getStorageId();

    /**
     * Returns the name of the query's project, or {@code null}.
     */
    String getProjectName();
}
