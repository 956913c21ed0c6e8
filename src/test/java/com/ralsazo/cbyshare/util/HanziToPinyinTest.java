/*
 * Checks, under Robolectric, that the shared HanziToPinyin instance splits mixed text into tokens.
 * Each Chinese character becomes its own upper-case PINYIN token, while a run of letters and
 * digits stays whole as one LATIN token.
 */
package com.ralsazo.cbyshare.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HanziToPinyinTest {

    @Test
    public void chineseCharactersGetTheirPinyinAndLatinRunsStayWhole() {
        // The space between "A4L" and the last character yields no token, so four are expected:
        // two syllables, the Latin run, then one more syllable.
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get("奥迪A4L 宝");
        assertEquals(4, tokens.size());
        assertEquals("AO", tokens.get(0).target);
        assertEquals(HanziToPinyin.Token.PINYIN, tokens.get(0).type);
        assertEquals("DI", tokens.get(1).target);
        assertEquals("A4L", tokens.get(2).target);
        assertEquals(HanziToPinyin.Token.LATIN, tokens.get(2).type);
        assertEquals("BAO", tokens.get(3).target);
        // A lone symbol comes back unchanged as the target of the first token.
        assertEquals("#", HanziToPinyin.getInstance().get("#").get(0).target);
    }
}
