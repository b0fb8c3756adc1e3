/*
 * Checks CamelCase detection and conversion: a name must start upper-case and hold only letters or
 * digits, so "saveAll" fails and text with spaces is returned unchanged.
 */
package com.e1c.langtool.history.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.langtool.common.StringUtils;

import org.junit.jupiter.api.Test;

class StringUtilsTest
{
    @Test
    void camelCaseNamesTurnIntoTextAndBack()
    {
        assertTrue(StringUtils.isCamelCase("SaveAllFiles"));
        assertFalse(StringUtils.isCamelCase("Save all files"));
        assertFalse(StringUtils.isCamelCase("saveAll"));
        assertEquals("Save all files", StringUtils.nameToText("SaveAllFiles"));
        // No space is added before an upper-case letter that follows another, so "URL" stays one
        // word, lower-cased.
        assertEquals("Open url", StringUtils.nameToText("OpenURL"));
        assertEquals("save ALL files", StringUtils.nameToText("save ALL files"));
        assertEquals("Files", StringUtils.capitalize("files"));
        assertTrue(StringUtils.isBlank(" \n"));
    }
}
