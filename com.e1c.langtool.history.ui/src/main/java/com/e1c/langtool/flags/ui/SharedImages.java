package com.e1c.langtool.flags.ui;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * The flag images of languages. No flag art ships yet, so every key, a language code or the
 * default flag's path, gives the one blank placeholder.
 */
public final class SharedImages
{
    private static final ImageDescriptor DEFAULT_FLAG =
            ImageDescriptor.createFromFile(SharedImages.class, "default.png"); //$NON-NLS-1$

    private SharedImages()
    {
    }

    public static ImageDescriptor getImageDescriptor(String key)
    {
        return DEFAULT_FLAG;
    }
}
