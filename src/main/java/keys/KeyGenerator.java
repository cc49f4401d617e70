package keys;

import java.security.SecureRandom;

/** Picks the 6-character key that names a device-info file ("lr_" + key). */
public final class KeyGenerator {
    private static final KeyGenerator INSTANCE = new KeyGenerator();
    private final SecureRandom random = new SecureRandom();

    public static KeyGenerator getInstance() {
        return INSTANCE;
    }

    public String generateKey() {
        return SerialRepository.KEYS[random.nextInt(SerialRepository.KEYS.length)];
    }
}
