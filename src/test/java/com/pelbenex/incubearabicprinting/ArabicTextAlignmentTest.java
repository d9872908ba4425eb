package com.pelbenex.incubearabicprinting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArabicTextAlignmentTest {

    @Test
    public void arabicLineComesOutShapedInCodePage864RightToLeft() {
        ArabicTextAlignment alignment = new ArabicTextAlignment(MappingType.New);
        alignment.PageWidth(20);
        alignment.SetCurrentLanguage(true);

        // "salam 25": seen initial (D3), lam-alef final (9E), meem isolated (EF) in print order,
        // with the number on its left, right-aligned on the page width
        assertEquals(String.format("%20s", "25 \u00ef\u009e\u00d3"), alignment.GetArabicString("\u0633\u0644\u0627\u0645 25"));
    }

    @Test
    public void shortAndOverlongLinesAreKept() {
        ArabicTextAlignment alignment = new ArabicTextAlignment(MappingType.New);
        alignment.PageWidth(10);
        alignment.SetCurrentLanguage(true);

        assertEquals("25", alignment.GetArabicString("25"));
        // a line wider than the page comes out whole, and the next line is aligned as before
        assertEquals("1234567890 \u00ef\u009e\u00d3", alignment.GetArabicString("\u0633\u0644\u0627\u0645 1234567890"));
        assertEquals(String.format("%10s", "25 \u00ef\u009e\u00d3"), alignment.GetArabicString("\u0633\u0644\u0627\u0645 25"));
    }
}
