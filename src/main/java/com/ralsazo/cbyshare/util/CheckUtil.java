package com.ralsazo.cbyshare.util;

import java.util.regex.Pattern;

/**
 * Input checks of the account forms.
 */
public class CheckUtil {

    /**
     * Only the bare 11 digits pass; spaces, dashes or a country prefix fail.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Characters 0x21 to 0x7E are printable ASCII without the space. Length is checked here, and
     * the kinds are checked below.
     */
    private static final Pattern PASSWORD_CHARS = Pattern.compile("^[\\x21-\\x7E]{6,16}$");

    /** An 11-digit mainland mobile number (1, then 3-9, then nine digits). */
    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * 6 to 16 printable characters without spaces, mixing at least two of letters, digits and
     * symbols.
     */
    public static boolean checkPassword(String password) {
        if (password == null || !PASSWORD_CHARS.matcher(password).matches()) {
            return false;
        }
        int kinds = 0;
        if (password.matches(".*[A-Za-z].*")) {
            kinds++;
        }
        if (password.matches(".*\\d.*")) {
            kinds++;
        }
        // Any character that is neither a letter nor a digit counts as a symbol. "abc123" passes,
        // while "abcdef" fails.
        if (password.matches(".*[^A-Za-z\\d].*")) {
            kinds++;
        }
        return kinds >= 2;
    }
}
