// Stand-in for the traceback SDK's PairCipher: decodes nothing; the pair is left as it came.
package com.dralatec.traceback.unityads;

public final class PairCipher {
    private PairCipher() {
    }

    public static void decrypt(char[] pair, char key1, char key2, char key3, char key4) {
        // Decodes nothing: the hidden strings stay hidden.
    }
}
