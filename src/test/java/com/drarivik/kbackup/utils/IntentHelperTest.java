/*
 * Probes IntentHelper's password, nickname and email checks and StringUtils' phone check, mostly
 * at the edges of each rule. Each assertion is one input paired with the answer the rule must
 * give.
 */
package com.drarivik.kbackup.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account input rules that the login, register, profile and phone screens check before
 * anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentHelperTest {

    /**
     * Exactly 20 characters, the upper limit, so appending one character gives 21, just over it.
     */
    private static final String TWENTY = "abcdefghij0123456789";

    @Test
    public void passwordIsSixToTwentyPrintableCharactersWithoutSpaces() {
        assertFalse(IntentHelper.isValidPassword(null));
        // Five characters fails and six passes, which fixes the lower bound at six.
        assertFalse(IntentHelper.isValidPassword("12345"));
        assertTrue(IntentHelper.isValidPassword("123456"));
        assertTrue(IntentHelper.isValidPassword(TWENTY));
        assertFalse(IntentHelper.isValidPassword(TWENTY + "x"));
        // Twenty punctuation characters: every symbol is accepted, and the string also sits on the
        // upper length limit.
        assertTrue(IntentHelper.isValidPassword("~!@#$%^&*()_+{}|:<>?"));
        assertFalse(IntentHelper.isValidPassword("abc def1"));
        assertFalse(IntentHelper.isValidPassword("abc\tdef1"));
        // Spaces, tabs and the non-ASCII letter are each refused, so only printable ASCII without
        // whitespace passes.
        assertFalse(IntentHelper.isValidPassword("pässwort"));
        // The login screen checks the length alone; the server judges the rest.
        assertTrue(IntentHelper.isPasswordLengthValid("abc def"));
        // Even the length-only check keeps the 20-character ceiling.
        assertFalse(IntentHelper.isPasswordLengthValid(TWENTY + "x"));
    }

    @Test
    public void nicknameIsNotBlankAndAtMostTwentyCharacters() {
        assertFalse(IntentHelper.isNicknameValid(null));
        assertFalse(IntentHelper.isNicknameValid(""));
        // Only spaces counts as blank, so the check looks past whitespace.
        assertFalse(IntentHelper.isNicknameValid("   "));
        assertTrue(IntentHelper.isNicknameValid("Ann"));
        assertTrue(IntentHelper.isNicknameValid(TWENTY));
        assertFalse(IntentHelper.isNicknameValid(TWENTY + "x"));
        // The name offered for editing is trimmed and cut to what the rule allows.
        assertEquals("Ann Lee", IntentHelper.formatNickname("  Ann Lee "));
        // Over-long input is cut to its first 20 characters.
        assertEquals(TWENTY, IntentHelper.formatNickname(TWENTY + "xyz"));
        // Trimming happens before cutting: one leading space plus 23 characters still yields a
        // valid 20-character name.
        assertTrue(IntentHelper.isNicknameValid(IntentHelper.formatNickname(" " + TWENTY + "xyz")));
        // Null formats to an empty string, not to null.
        assertEquals("", IntentHelper.formatNickname(null));
    }

    @Test
    public void phoneNumberIsDigitsWithAnOptionalPlusAndIsNoEmail() {
        assertTrue(StringUtils.isPhoneNumber("+8613800000000"));
        assertTrue(StringUtils.isPhoneNumber("13800000000"));
        assertFalse(StringUtils.isPhoneNumber(null));
        assertFalse(StringUtils.isPhoneNumber(""));
        assertFalse(StringUtils.isPhoneNumber("+"));
        assertFalse(StringUtils.isPhoneNumber("138-0000-0000"));
        // A plus is allowed only in front, and at least one digit must follow it.
        assertFalse(StringUtils.isPhoneNumber("86+138"));
        assertFalse(IntentHelper.isValidEmail("13800000000"));
        // Surrounding spaces do not make an address invalid.
        assertTrue(IntentHelper.isValidEmail(" someone.else@example.com "));
        assertFalse(IntentHelper.isValidEmail(null));
    }
}
