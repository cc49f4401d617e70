/*
 * Tests single bits of a flag word: each hasFlagN masks with its constant through hasFlag, and
 * hasAnyKnownFlag combines four of them.
 */
package dalsanex.ixrovik.elder.utils;

/**
 * 位标记工具：判断标识位是否被设置。
 */
public final class FlagBitUtils {

    public static final FlagBitUtils INSTANCE = new FlagBitUtils();

    private static long FLAG_1 = 0x1L;
    private static long FLAG_2 = 0x2L;
    private static long FLAG_4 = 0x4L;
    private static long FLAG_8 = 0x8L;
    private static long FLAG_16 = 0x10L;

    private FlagBitUtils() {
    }

    public boolean hasFlag(long flags, long targetFlag) {
        // True when any bit of targetFlag is set in flags; for example, 0x12 masked with 0x10
        // gives 0x10.
        return (flags & targetFlag) > 0;
    }

    public boolean hasFlag16(long serializableFlags) {
        return hasFlag(serializableFlags, FLAG_16);
    }

    public boolean hasFlag1(long serializableFlags) {
        return hasFlag(serializableFlags, FLAG_1);
    }

    public static boolean hasAnyKnownFlag(long serializableFlags) {
        // Only bits 1, 2, 4 and 8 are checked, so 0x10 alone gives false while 0x12 gives true
        // through bit 2.
        return INSTANCE.hasFlag8(serializableFlags) || INSTANCE.hasFlag4(serializableFlags)
                || INSTANCE.hasFlag1(serializableFlags) || INSTANCE.hasFlag2(serializableFlags);
    }

    public boolean hasFlag8(long serializableFlags) {
        return hasFlag(serializableFlags, FLAG_8);
    }

    public boolean hasFlag2(long serializableFlags) {
        return hasFlag(serializableFlags, FLAG_2);
    }

    public boolean hasFlag4(long serializableFlags) {
        return hasFlag(serializableFlags, FLAG_4);
    }
}
