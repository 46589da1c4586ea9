/*
 * Limits a Swing text document to at most maxLength digits by rejecting unsuitable inserts as a
 * whole.
 */
package com.jalvelio.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** Accepts digits only, at most maxLength of them. */
public class NumberDocument extends PlainDocument {

    private static final long serialVersionUID = 1L;

    private final int maxLength;

    public NumberDocument(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
        // An insert is dropped whole, not trimmed: with maxLength 4 and "12" present, "345" is
        // refused because 2 + 3 > 4. Any non-digit refuses the whole paste, while isDigit also
        // lets through non-ASCII Unicode digits.
        if (str == null || !str.chars().allMatch(Character::isDigit) || getLength() + str.length() > maxLength) {
            return;
        }
        super.insertString(offset, str, attr);
    }
}
