package com.e1c.langtool.history.db;

/**
 * One translation of a project: a source value and its translation into a language.
 */
public interface IProjectTranslation
{
    String getResourceId();

    String getFeatureKey();

    String getFeatureName();

    Object getContext();

    String getLanguage();

    /**
     * Returns the source text.
     */
    String getValue();

    String getTranslation();
}
