package com.pelbenex.incubearabicprinting;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
 * Shapes Arabic letters into their joined forms (the platform's ArabicShaping, API level 24 and
 * up) and maps them to code page 864 (the IBM864 charset), whose bytes the printer prints. The
 * result holds one character per printer byte.
 */
public class UniCode864Mapping
{
    private static final Charset CP864 = Charset.forName("IBM864");
    private final ArabicShaping shaper = new ArabicShaping(
            ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_GROW_SHRINK);
    private final ArabicShaping unshaper = new ArabicShaping(
            ArabicShaping.LETTERS_UNSHAPE | ArabicShaping.LENGTH_GROW_SHRINK);
    private final ArabicShaping visualShaper = new ArabicShaping(
            ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_VISUAL_LTR);
    private boolean arabic = false;

    /**
     * Every mapping type prints through the same code page 864.
     */
    public final void SetCurrentMapping(MappingType type)
    {
    }

    /**
     * Only Arabic text is shaped and mapped; otherwise getArabicString returns its input.
     */
    public final void SetCurrentLanguage(boolean isArabic)
    {
        arabic = isArabic;
    }

    /**
     * Returns the text in print order, left to right, so reading order comes out reversed.
     * visualOrder tells that the text is in print order already. Characters the code page lacks
     * come out as '?'.
     */
    public final String getArabicString(String text, boolean visualOrder)
    {
        if (!arabic)
        {
            return text;
        }
        String shaped;
        try
        {
            shaped = (visualOrder ? visualShaper : shaper).shape(text);
        }
        catch (ArabicShapingException e)
        {
            shaped = text;
        }

        CharsetEncoder encoder = CP864.newEncoder();
        StringBuilder mapped = new StringBuilder(shaped.length());
        for (int i = 0; i < shaped.length(); i++)
        {
            char ch = shaped.charAt(i);
            if (ch < 0x80)
            {
                // ASCII stays as it is ('%' among it, which IBM864 gives to the Arabic percent)
                mapped.append(ch);
                continue;
            }
            // The code page has fewer forms than Unicode: a final or medial form it lacks is
            // printed with the same letter's preceding form (isolated or initial).
            while (!encoder.canEncode(ch) && sameLetter(ch, (char) (ch - 1)))
            {
                ch--;
            }
            mapped.append((char) (new String(new char[] {ch}).getBytes(CP864)[0] & 0xFF));
        }
        if (!visualOrder)
        {
            mapped.reverse();
        }
        return mapped.toString();
    }

    private boolean sameLetter(char form, char other)
    {
        try
        {
            return unshaper.shape(String.valueOf(form)).equals(unshaper.shape(String.valueOf(other)));
        }
        catch (ArabicShapingException e)
        {
            return false;
        }
    }
}
