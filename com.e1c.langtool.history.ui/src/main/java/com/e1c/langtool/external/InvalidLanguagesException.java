package com.e1c.langtool.external;

/**
 * Thrown when a language is not one of the selected project's languages.
 */
public class InvalidLanguagesException
        extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InvalidLanguagesException(String message)
    {
        super(message);
    }
}
