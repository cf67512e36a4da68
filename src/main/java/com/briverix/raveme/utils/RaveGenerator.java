/*
 * Makes random strings of CJK ideographs mixed with ideographic full stops, and tidies translated
 * text into sentences. generate draws its characters from the useCharacters ranges.
 * cleanupTranslatedRave drops any character in the stripCharacters ranges, collapses spaces, keeps
 * one mark from each run of punctuation and capitalizes the start of each sentence. Both range
 * tables and dotRatio are public fields that are read on every call.
 */
package com.briverix.raveme.utils;

import java.util.Random;

public class RaveGenerator {

    private static final char CHAR_DOT = 0x3002; // ideographic full stop

    public int[][] useCharacters = new int[][]{
            {0x4E00,  0x9FC0},
    };


    public int[][] stripCharacters = new int[][]{
            {CHAR_DOT, CHAR_DOT}, // Full stop
            {0x4E00,  0x9FC0}, // CJK Unified Ideographs
            {0x3400, 0x4DB5}, // CJK Unified Ideographs Extension A
            {0x20000, 0x2A6DF}, // CJK Unified Ideographs Extension B
            {0x2A700, 0x2B734}, // CJK Unified Ideographs Extension C
            {0x2B740, 0x2B81D}, // CJK Unified Ideographs Extension D
    };

    public float dotRatio = 0.04f;

    /**
     * Returns exactly strLength chars. A dot never comes first and never follows another dot; at
     * any other position it appears with chance dotRatio, which is about 4 in 100 at 0.04.
     */
    public String generate(int strLength) {
        Random rnd = new Random(System.currentTimeMillis());

        int rangesCount = useCharacters.length;
        char[] characters = new char[strLength];

        for(int i = 0; i < strLength; i++) {
            float rndCT = rnd.nextFloat();
            if (i > 0 && characters[i-1] != CHAR_DOT && rndCT<dotRatio) {
                characters[i] = CHAR_DOT;
            }
            else {
                int rangeIndex = rnd.nextInt(rangesCount);
                int charsRange = useCharacters[rangeIndex][1] - useCharacters[rangeIndex][0];
                // nextInt excludes its bound, so the range {0x4E00, 0x9FC0} yields codes from
                // 0x4E00 up to 0x9FBF.
                int rndCharCode = useCharacters[rangeIndex][0] + rnd.nextInt(charsRange);
                characters[i] = (char)rndCharCode;
            }
        }

        return new String(characters);
    }


    /**
     * Traced example: "hello , world" gains a trailing "." and comes out as "Hello, world.",
     * because the space before the comma is removed and only a letter after '.', '!', '?' or 0xBF
     * is made uppercase.
     */
    public String cleanupTranslatedRave(String text) {
        text = text + ".";
        int textLen = text.length();
        // Each input char gives at most one output char, so pos never goes past textLen.
        char[] characters = new char[textLen * 2];

        int pos = 0;
        char prevCh = 0;
        boolean prevIsPunctuation = false;
        boolean upperCaseNextLetter = true;
        for(int i = 0; i < textLen; i++) {
            char ch = text.charAt(i);
            if (needStripCharacter(ch)) {
                continue;
            }
            boolean isLetter = Character.isLetter(ch);
            // Any symbol counts as punctuation here, not only marks like '.'; digits are kept as
            // they are.
            boolean isPunctuation = (!isLetter && !Character.isDigit(ch) && ch != ' ');

            if (isPunctuation) {
                // Punctuation that comes before any kept char is dropped, so the result never
                // starts with one.
                if (prevCh == 0) {
                    continue;
                }
                // drop spaces written before the punctuation mark
                while (prevCh == ' ') {
                    --pos;
                    prevCh = (pos > 0 ? characters[pos - 1] : 0);
                    prevIsPunctuation = (!Character.isLetter(prevCh) && !Character.isDigit(prevCh) && prevCh != ' ');
                }
                // A punctuation mark that follows another is dropped, so only the first mark of a
                // run such as "?!" is kept.
                if (prevIsPunctuation) {
                    continue;
                }
            }
            else if (ch == ' ') {
                if (prevCh == ' ') {
                    continue;
                }
                if (prevCh == 0) {
                    continue;
                }
            }
            if (upperCaseNextLetter && isLetter) {
                ch = Character.toUpperCase(ch);
                upperCaseNextLetter = false;
            }

            characters[pos++] = ch;
            prevCh = ch;
            prevIsPunctuation = isPunctuation;
            if (ch == '.' || ch == '!' || ch == '?' || ch == 0xBF) {
                upperCaseNextLetter = true;
            }
        }

        return new String(characters, 0, pos);
    }

    private boolean needStripCharacter(char ch) {
        int rangesCount = stripCharacters.length;
        for(int i = 0; i < rangesCount; i++) {
            if (ch >= stripCharacters[i][0] && ch <= stripCharacters[i][1]) {
                return true;
            }
        }

        return false;
    }
}
