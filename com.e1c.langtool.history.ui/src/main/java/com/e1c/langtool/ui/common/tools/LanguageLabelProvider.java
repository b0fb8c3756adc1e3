/*
 * Shows each language code in a viewer as the name that the map gives it, next to a flag image
 * looked up by that code; the map can be swapped with setLanguages.
 */
package com.e1c.langtool.ui.common.tools;

import com.e1c.langtool.flags.ui.SharedImages;

import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Shows a language code as its name and flag.
 */
public class LanguageLabelProvider
        extends LabelProvider
{
    private Map<String, String> languages;

    /**
     * @param languages the language names by code
     */
    public LanguageLabelProvider(Map<String, String> languages)
    {
        this.languages = languages;
    }

    public void setLanguages(Map<String, String> languages)
    {
        this.languages = languages;
    }

    @Override
    public String getText(Object element)
    {
        // Elements must be String codes; a code missing from the map, for example "xx", is shown
        // as "xx" itself.
        return languages.getOrDefault(element, (String)element);
    }

    @Override
    public Image getImage(Object element)
    {
        // The image comes from the JFace resource manager, created from the flag descriptor for
        // the code.
        return JFaceResources.getResources().create(SharedImages.getImageDescriptor((String)element));
    }
}
