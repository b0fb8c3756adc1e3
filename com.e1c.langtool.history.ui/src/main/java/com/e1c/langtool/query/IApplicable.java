package com.e1c.langtool.query;

/**
 * A selection that can take a translation, for example the text it was selected from.
 */
public interface IApplicable
{
    void apply(String translation);
}
