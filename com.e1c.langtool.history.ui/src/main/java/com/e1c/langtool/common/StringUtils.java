package com.e1c.langtool.common;

/**
 * Text rules shared by the translation tools. A CamelCase name such as "SaveAllFiles" stands for
 * the text "Save all files".
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    public static boolean isBlank(String text)
    {
        return text == null || text.isBlank();
    }

    /**
     * Tells whether the text is one CamelCase name: letters and digits only, starting upper-case.
     */
    public static boolean isCamelCase(String text)
    {
        return !isBlank(text) && Character.isUpperCase(text.charAt(0))
                && text.chars().allMatch(Character::isLetterOrDigit);
    }

    /**
     * Turns a CamelCase name into words, "SaveAllFiles" into "Save all files". Any other text is
     * returned unchanged.
     */
    public static String nameToText(String name)
    {
        if (!isCamelCase(name))
        {
            return name;
        }
        StringBuilder text = new StringBuilder().append(name.charAt(0));
        for (int i = 1; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1)))
            {
                text.append(' ');
            }
            text.append(Character.toLowerCase(c));
        }
        return text.toString();
    }

    /**
     * Upper-cases the first character.
     */
    public static String capitalize(String text)
    {
        return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
