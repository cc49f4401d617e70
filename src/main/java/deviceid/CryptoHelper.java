/*
 * Gives FileDeviceInfoProvider one shared helper for its file store. It fetches the current key
 * from KeyGenerator and turns it into an "lr_"-prefixed file name and back. It looks up the serial
 * used to cipher a file's contents and passes cipher calls straight to DesCrypto.
 */
package deviceid;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import common.DesCrypto;
import keys.KeyGenerator;
import keys.SerialRepository;

public class CryptoHelper {
    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static CryptoHelper INSTANCE = new CryptoHelper();

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        return INSTANCE;
    }

    public String encrypt(String key, String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return DesCrypto.decrypt(key, data);
    }

    public String decrypt(String key, String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return DesCrypto.encrypt(key, data);
    }

    public String getEncryptKey() throws Exception {
        return KeyGenerator.getInstance().generateKey();
    }

    public String toFileName(String userKey) {
        return "lr_" + userKey;
    }

    /**
     * Reverses toFileName, so "lr_abc123" gives "abc123". A null name, an empty name or one
     * without the prefix gives null.
     */
    public String fromFileName(String name) {
        return !TextUtils.isEmpty(name) && name.startsWith("lr_") ? name.substring(3) : null;
    }

    public String getSerialForKey(String key) {
        return SerialRepository.getInstance().getSerial(key);
    }
}
