package com.ralsazo.cbyshare.util;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.ArrayList;

/**
 * Splits a text into tokens: runs of Latin letters and digits, one token per Chinese character with
 * its pinyin (upper case, no tones) as target, and other characters. The pinyin comes from the
 * platform's ICU Han-Latin transliterator (API 29+); where it is missing a Chinese character's
 * target is the character itself.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin instance;
    private Transliterator transliterator;

    private HanziToPinyin() {
        if (Build.VERSION.SDK_INT >= 29) {
            // Han to Latin with name readings, then Latin-ASCII drops tone marks and Any-Upper
            // capitalises: 张 gives "ZHANG".
            transliterator = Transliterator.getInstance("Han-Latin/Names; Latin-ASCII; Any-Upper");
        }
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // Only ASCII letters and digits build a LATIN run: "ab1张" gives LATIN "ab1", then
            // PINYIN 张. "é" becomes a one-char UNKNOWN.
            if (c < 0x80 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            // Whitespace ends a run but makes no token, so "a b" gives two LATIN tokens.
            if (Character.isWhitespace(c)) {
                continue;
            }
            String s = String.valueOf(c);
            // Tested per char, so ideographs outside the BMP arrive as two surrogates and become
            // two UNKNOWN tokens.
            if ((c >= 0x3400 && c <= 0x9FFF) || (c >= 0xF900 && c <= 0xFAFF)) {
                String pinyin = transliterator == null ? s : transliterator.transliterate(s).trim();
                tokens.add(new Token(Token.PINYIN, s, pinyin));
            } else {
                tokens.add(new Token(Token.UNKNOWN, s, s));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
