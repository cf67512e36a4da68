/*
 * Tests RaveGenerator on its own, without starting the app: the length and characters of generated
 * text and how translated text is tidied.
 */
package com.briverix.raveme;

import com.briverix.raveme.utils.RaveGenerator;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RaveGeneratorTest {

    private final RaveGenerator generator = new RaveGenerator();

    @Test
    public void generateGivesIdeographsOfLength() {
        // Output has exactly the asked length, starts with an ideograph from U+4E00 to U+9FBF and
        // never has two Chinese full stops in a row; a length of 0 gives an empty string.
        String text = generator.generate(300);
        assertEquals(300, text.length());
        assertTrue(text.matches("[\u4E00-\u9FBF][\u4E00-\u9FBF。]*"));
        assertTrue(!text.contains("。。"));
        assertEquals("", generator.generate(0));
    }

    @Test
    public void fullStopNeverStartsOrRepeats() {
        // With dotRatio at 1 a full stop follows every ideograph where one is allowed, so six
        // characters make three ideograph and stop pairs.
        generator.dotRatio = 1f;
        String text = generator.generate(6);
        assertTrue(text, text.matches("([\u4E00-\u9FBF]。){3}"));
    }

    @Test
    public void cleanupTidiesTranslatedText() {
        // Cleanup trims, capitalizes, drops the space before a mark, strips ideographs and the
        // Chinese full stop, collapses repeated marks, capitalizes after ! and adds a final full
        // stop unless the text is empty or already ends with a mark.
        assertEquals("Hello,world.", generator.cleanupTranslatedRave("  hello ,world"));
        assertEquals("", generator.cleanupTranslatedRave(""));
        assertEquals("Hi there again.", generator.cleanupTranslatedRave("hi 你好 there。 again"));
        assertEquals("Wow! Yes?", generator.cleanupTranslatedRave("wow!! yes ?"));
    }
}
