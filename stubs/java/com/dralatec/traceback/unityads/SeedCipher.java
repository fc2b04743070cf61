// Stand-in for the traceback SDK's SeedCipher: decodes nothing; answers a copy of the input (empty for none).
package com.dralatec.traceback.unityads;

public final class SeedCipher {
    private SeedCipher() {
    }

    public static char[] decrypt(long seed, char[] chars) {
        return chars == null ? new char[0] : chars.clone();
    }
}
