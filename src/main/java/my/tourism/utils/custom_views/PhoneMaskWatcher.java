/*
 * Keeps an EditText's text shaped to a fixed pattern. In the pattern, 9 marks a digit slot, a
 * marks a letter slot, * accepts either, and every other character is fixed and shown as is; empty
 * slots show the placeholder. beforeTextChanged and onTextChanged record each edit's old text,
 * position, and replaced and inserted counts in fields, which afterTextChanged then uses. Text
 * that still fits is kept. A single typed character overwrites the slot at the cursor. A single
 * deletion puts the placeholder back in the nearest slot at or before it. Any other change is
 * refitted with applyMask. Each rewrite re-enters the watcher and passes as acceptable, which ends
 * the cycle.
 */
package my.tourism.utils.custom_views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public class PhoneMaskWatcher implements TextWatcher {

    /**
     * Inserted and replaced character counts of the latest edit; compareCursor turns them into
     * single insert, single delete or anything else.
     */
    private int changeLength;
    private int changeCount;
    /**
     * Edit start, and the index just past the inserted text; afterTextChanged uses them as cursor
     * positions.
     */
    private int selectionStart;
    private int selectionEnd;
    private String insertedText;
    private char placeholder;
    private String previousText;
    private String currentText;

    private OnMaskChangedListener listener;
    private EditText editText;
    private String pattern;
    private int letterSlots = 0;
    private int digitSlots = 0;
    private int asteriskSlots = 0;
    /**
     * Whether the last accepted text filled every slot; the listener gets changed true on the edit
     * where this flips.
     */
    private boolean complete;
    /**
     * The pattern with each slot shown as the placeholder, e.g. +_ (___) ___-__-__ for the phone
     * pattern.
     */
    private String filledMask;

    /**
     * Constructs a text watcher instance.
     *
     * @param pattern     to apply to the text field
     * @param placeholder char that will be used to fill not yet entered characters
     */
    public PhoneMaskWatcher(String pattern, char placeholder, EditText editText) {

        this.pattern = pattern;

        for (int i = 0; i < this.pattern.length(); ++i) {
            isSlot(i);
        }
        setPlaceholder(placeholder);

        // Slot counts used by fitToMask, counted before attachTo reformats the existing text; the
        // phone pattern gives 11 digit slots and no others.
        for (int i = 0; i < this.pattern.length(); ++i) {
            switch (this.pattern.charAt(i)) {
                case 'a':
                    ++letterSlots;
                    break;
                case '9':
                    ++digitSlots;
                    break;
                case '*':
                    ++asteriskSlots;
                    break;
            }
        }
        // Runs last: attaching passes the field's current text through afterTextChanged, which
        // also reads filledMask.
        attachTo(editText);
    }

    /**
     * Returns an empty slot index or if there aren't any returns the last index.
     */
    protected int findFirstEmptySlot() {
        // Compares text positions with pattern positions; for +7 (9__) ___-__-__ it returns 5, and
        // a full field gives the text length.
        String text = editText.getText().toString();
        for (int i = 0; i < text.length(); ++i) {
            if (isSlot(i) && text.charAt(i) == placeholder) {
                return i;
            }
        }

        return text.length();
    }

    private boolean isDigit(char sym) {
        return sym >= '0' && sym <= '9';
    }

    private boolean isLetter(char sym) {
        return (sym >= 'a' && sym <= 'z') || (sym >= 'A' && sym <= 'Z');
    }

    private boolean isMaskPlaceholder(char sym) {
        return sym == '9' || sym == '*' || sym == 'a';
    }

    /**
     * Fixed positions never count, which is how getRawValue drops the +, spaces, brackets and
     * dashes.
     */
    private boolean isFilledChar(char sym, char mask) {
        if (!isMaskPlaceholder(mask))
            return false;
        return sym != placeholder;
    }

    private boolean matchesPatternChar(char sym, char mask) {
        if (mask == '*')
            return isDigit(sym) || isLetter(sym) || sym == placeholder;
        else if (mask == '9')
            return isDigit(sym) || sym == placeholder;
        else if (mask == 'a')
            return isLetter(sym) || sym == placeholder;
        return sym == mask;
    }

    private boolean matchesMaskChar(char sym, char mask) {
        if (mask == '*')
            return isDigit(sym) || isLetter(sym);
        else if (mask == '9')
            return isDigit(sym);
        else if (mask == 'a')
            return isLetter(sym);
        return sym == mask;
    }

    /**
     * Check whether the text fully matches the mask
     */
    private boolean matchesMask(String text) {
        if (pattern == null || pattern.length() < 1) {
            return true;
        }
        if (text == null || text.length() != pattern.length()) {
            return false;
        }

        for (int i = 0; i < text.length(); i++) {
            if (!matchesMaskChar(text.charAt(i), pattern.charAt(i)))
                return false;
        }

        return true;
    }

    /**
     * Check whether the given masked text is an acceptable part of the text owned by the edit text field.
     */
    private boolean isAcceptable(String maskedText) {
        // Besides a full match, accepts text of the pattern's length whose slots hold fitting
        // characters or the placeholder and whose fixed characters sit in place; +7 (9__)
        // ___-__-__ passes, +7 (9__)___-__-__ does not.
        if (matchesMask(maskedText))
            return true;
        if (maskedText.length() != pattern.length())
            return false;
        for (int i = 0; i < maskedText.length(); i++) {
            if (!matchesPatternChar(maskedText.charAt(i), pattern.charAt(i)))
                return false;
        }
        return true;
    }

    private void notifyListener(String masked, boolean completed, boolean changed) {
        if (listener != null) {
            listener.onMaskChanged(masked, completed, changed);
        }
    }

    /**
     * Apply the mask to a string, inserting the mask's fixed characters
     */
    private String applyMask(String string) {

        // Walks the input with i and the pattern with j. A character fitting position j is copied.
        // At a fixed position, the fixed characters up to the next slot are inserted and the same
        // input character is retried. A character fitting neither is dropped. So 79161234567
        // becomes +7 (916) 123-45-67, and +79 becomes +7 (9__) ___-__-__.
        StringBuilder resultBuilder = new StringBuilder();

        // j always equals the builder's length, because each append advances it by one, so the
        // tail copy pads the result to the pattern's length; empty input yields the whole
        // filledMask.
        int j = 0;

        for (int i = 0; i < string.length(); i++) {
            final char currentStringChar = string.charAt(i);
            if (matchesMaskChar(currentStringChar, pattern.charAt(j))) {
                resultBuilder.append(currentStringChar);
                if (++j >= pattern.length())
                    return resultBuilder.toString();
            } else if (!isMaskPlaceholder(pattern.charAt(j))) {
                // Insert the mask's fixed characters
                while (!isMaskPlaceholder(pattern.charAt(j))) {
                    resultBuilder.append(filledMask.charAt(j));
                    if (++j >= pattern.length())
                        return resultBuilder.toString();
                }
                i--;
            }
        }
        // Fill up the rest of placeholders in the pattern
        resultBuilder.append(filledMask, resultBuilder.length(), filledMask.length());
        return resultBuilder.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String content = s.toString();
        // Fitting text is kept as is; this also ends the re-entrant call that each rewrite below
        // causes.
        if (isAcceptable(content)) {
            if (complete != matchesMask(content))
                notifyListener(content, complete = !complete, true);
            else
                notifyListener(content, complete, false);

            return;
        }

        int newPos = selectionEnd, pos = selectionStart;
        int lengthFlag = compareCursor(changeLength, changeCount); //single insert: 1; single delete: -1; otherwise: 0
        String newText = previousText;
        String numerics = currentText;


        StringBuilder builder = new StringBuilder(newText);
        switch (lengthFlag) {
            // Single insert: starting from previousText, the typed character overwrites the slot
            // at the cursor rather than shifting text. Typing 1 at index 5 of +7 (9__) ___-__-__
            // gives +7 (91_) ___-__-__ with the cursor at 6. Typing at 6 then moves the cursor
            // past the ) and the space to 9.
            case 1:
                builder.replace(pos, pos + 1, Character.toString(numerics.charAt(pos)));
                final String result = builder.toString();
                // A rejected overwrite, such as a digit over the ) at index 7, leaves previousText
                // in place; the cursor moves to the next slot only when it sat on a filled slot.
                if (isAcceptable(result)) {
                    newText = result;
                    pos = nextSlotFrom(newPos);
                } else if (pos < newText.length() && matchesMaskChar(newText.charAt(pos), '*'))
                    pos = nextSlotFrom(newPos);
                s.replace(0, s.length(), newText);
                editText.setSelection(pos);
                break;
            // Single deletion: the nearest slot at or left of the deleted index gets the
            // placeholder back. Deleting the ) at 7 in +7 (916) ___-__-__ clears the 6 at index 6
            // and puts the cursor there.
            case -1:
                newPos = previousSlotFrom(newPos);
                if (newPos <= selectionEnd) {
                    builder.replace(newPos, newPos + 1, Character.toString(placeholder));
                    newText = builder.toString();
                } else {
                    // No slot lies at or left of the deleted index, as when the leading + is
                    // deleted; previousText comes back unchanged and the cursor goes to index 1.
                    newPos = previousSlotFrom(selectionEnd);
                }
                s.replace(0, s.length(), newText);
                editText.setSelection(newPos);
                break;
            // Any other change, such as a paste: the inserted text is used when fitToMask finds
            // enough characters in it, otherwise the whole new content is refitted.
            case 0:
                final String filled = fitToMask(insertedText);
                if (filled == null) {
                    // Pasting 123 after the + gives +123_ (___) ___-__-__, which applyMask turns
                    // into +1 (23_) ___-__-__, dropping the placeholders and fixed characters that
                    // no longer line up.
                    editText.setText(applyMask(content));
                } else {
                    editText.setText(applyMask(filled));
                }

                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Android calls this, then onTextChanged, then afterTextChanged for each edit;
        // afterTextChanged depends on the values these two store.
        changeCount = count;
        previousText = s.toString();
        selectionStart = start;
    }

    /**
     * Fill up the masked character string from the passed char sequence.
     */
    private String fitToMask(String string) {
        // Returns null unless the input has at least as many letters and digits as the pattern has
        // slots, with each kind's own slots covered; for the phone pattern that means 11 digits.
        // Scanning from the end keeps the last ones, so tel: +7 916 123-45-67 yields 79161234567.
        if (string == null)
            return null;
        int charCount = 0; int digitCount = 0;
        for (int i = 0; i < string.length(); i++) {
            final char c = string.charAt(i);
            if (isDigit(c))
                ++digitCount;
            if (isLetter(c))
                ++charCount;
        }

        int asteriskSlots = this.asteriskSlots;
        int letterSlots = this.letterSlots;
        int digitSlots = this.digitSlots;

        if (digitCount + charCount < asteriskSlots + letterSlots + digitSlots)
            return null;

        int missingLetters = letterSlots - charCount;
        int missingDigits = digitSlots - digitCount;

        if (missingLetters <= 0 && missingDigits <= 0
                && missingDigits + asteriskSlots <= 0 && missingLetters + asteriskSlots <= 0) {
            String result = "";

            for (int i = string.length() - 1; i >= 0; --i) {
                final char current = string.charAt(i);

                // Characters that are not letters or digits are skipped; letters and digits count
                // against their own slot kind first, then against asterisk slots.
                if (matchesMaskChar(current, '*')) {
                    result = current + result;

                    if (isDigit(current)) {
                        if (digitSlots > 0)
                            --digitSlots;
                        else
                            --asteriskSlots;
                    } else if (letterSlots > 0) {
                        --letterSlots;
                    } else {
                        --asteriskSlots;
                    }

                    if (asteriskSlots < 1 && digitSlots < 1 && letterSlots < 1)
                        return result;
                }
            }
        }

        return null;
    }

    /**
     * Return the nearest and inclusive slot index to the right.
     */
    private int nextSlotFrom(int index) {
        // Returns the first slot at or after index, or the position just past the last slot when
        // none follows; for the phone pattern, nextSlotFrom(7) is 9 and nextSlotFrom(18) is 18.
        int length = filledMask.length();
        if (index > length)
            return length;

        for (int i = index; i < length; ++i) {
            final char current = pattern.charAt(i);
            if (current == '*' || current == '9' || current == 'a')
                return i;
        }

        for (int i = index; i > 0; --i) {
            final char current = pattern.charAt(i - 1);
            if (current == '*' || current == '9' || current == 'a')
                return i;
        }
        return 0;
    }

    /**
     * Return the nearest and inclusive slot index to the left.
     */
    private int previousSlotFrom(int index) {
        // Returns the last slot at or before index, else the first slot after it; index must be
        // below the pattern's length. previousSlotFrom(7) is 6 and previousSlotFrom(0) is 1.
        int length = filledMask.length();

        for (int i = index; i >= 0; --i) {
            final char current = pattern.charAt(i);
            if (current == '*' || current == '9' || current == 'a')
                return i;
        }

        for (int i = index; i < length; ++i) {
            final char current = pattern.charAt(i);
            if (current == '*' || current == '9' || current == 'a')
                return i;
        }
        return 0;
    }

    public boolean isSlot(int index) {
        if (pattern == null || index >= pattern.length() || index < 0)
            return false;
        final char current = pattern.charAt(index);
        return current == '9' || current == 'a' || current == '*';
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        changeLength = count;
        currentText = s.toString();
        selectionEnd = start + count;
        if (count > 0)
            insertedText = s.toString().substring(start, selectionEnd);
        else
            insertedText = "";

    }

    /**
     * The click listener set here replaces any earlier one and puts the cursor on the first empty
     * slot at each tap.
     */
    public void attachTo(EditText editText) {

        this.editText = editText;

        final String currentString = this.editText.getText().toString();
        this.editText.addTextChangedListener(this);
        // Setting the same text runs it through this watcher, so existing content is reformatted;
        // an empty field then shows the full placeholder mask.
        this.editText.setText(currentString);
        this.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneMaskWatcher.this.editText.setSelection(findFirstEmptySlot());
            }
        });

        final View.OnFocusChangeListener existingListener = this.editText.getOnFocusChangeListener();
        this.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (existingListener != null)
                    existingListener.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    PhoneMaskWatcher.this.editText.post(new Runnable() {
                        @Override
                        public void run() {
                            PhoneMaskWatcher.this.editText.setSelection(findFirstEmptySlot());
                        }
                    });
                }
            }
        });
    }

    public void setPlaceholder(char placeholder) {
        this.placeholder = placeholder;
        if (pattern == null) {
            filledMask = null;
            return;
        }
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < pattern.length(); i++) {
            final char current = pattern.charAt(i);
            if (current == '*' || current == '9' || current == 'a') {
                builder.append(this.placeholder);
            } else
                builder.append(pattern.charAt(i));
        }
        filledMask = builder.toString();
    }

    /**
     * Returns 1 when exactly one more character was inserted than replaced, -1 for exactly one
     * fewer, else 0. Typing gives (1, 0) and 1, a backspace gives (0, 1) and -1, and overwriting a
     * selected character gives (1, 1) and 0.
     */
    private int compareCursor(int a, int b) {
        if (a == b + 1)
            return 1;
        if (b == a + 1)
            return -1;
        return 0;

    }

    /**
     * Returns the filled slot characters in order, e.g. 791612 for +7 (916) 12_-__-__. Text of
     * another length gives an empty string, and a null pattern returns the text unchanged.
     */
    public String getRawValue() {
        String value = editText.getText().toString();

        if (pattern == null) {
            return value;
        }

        if (value.length() != pattern.length()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < pattern.length(); i++) {
            char c = value.charAt(i);
            if (isFilledChar(c, pattern.charAt(i))) {
                builder.append(c);
            }
        }

        return builder.toString();
    }

    /**
     * Receives the accepted text, whether every slot is filled, and whether that state changed on
     * this edit.
     */
    public interface OnMaskChangedListener {
        void onMaskChanged(String maskedValue, boolean maskFilled, boolean fixed);
    }

}
