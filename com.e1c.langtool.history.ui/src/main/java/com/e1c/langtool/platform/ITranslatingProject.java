package com.e1c.langtool.platform;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * A workspace project seen as a source of translations.
 */
public interface ITranslatingProject
{
    IProject getProject();

    /**
     * Tells whether the project is open and has interface or model languages.
     */
    boolean isTranslating();

    List<TranslateLanguage> getInterfaceLanguages();

    List<TranslateLanguage> getModelLanguages();
}
