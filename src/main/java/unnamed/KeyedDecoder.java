package unnamed;

public final class KeyedDecoder extends CodeVerifier {

    /**
     * Decodes each pair of characters in book into one character. A running sum, seeded with the
     * character sums of tree, "TIL" and user (when given), and a key from call that repeats every
     * six characters are subtracted from each decoded value.
     */
    public final String assemble(String user, char[] book, String tree, char[] call) {
        // Two input characters give one output character.
        StringBuffer buf = new StringBuffer(book.length / 2);

        int digitIndex = 0;
        int fixed;
        int encoded;
        // The seed depends on tree, the fixed "TIL" and user, so decoding fails if any of them
        // differs.
        int field = sumChars(tree) + sumChars("TIL");
        if (user != null) {
            field += sumChars(user);
        }

        for (int i = 0; i < book.length; i += 2) {
            encoded = alphabetIndex(book[i]);
            // The first character gives the low four bits and the second the high four bits.
            encoded += alphabetIndex(book[i + 1]) << 4;

            // call must hold at least six entries, because its index cycles 0 to 5.
            fixed = encoded - field - call[digitIndex];

            // Wraps the result into 0..255.
            while (fixed < 0) {
                fixed += 256;
            }
            // The running sum adds each encoded value before the subtraction, so every output
            // depends on all earlier pairs.
            field += encoded;
            buf.append((char) fixed);
            digitIndex++;
            if (digitIndex >= 6) {
                digitIndex = 0;
            }
        }
        return buf.toString();
    }
}
