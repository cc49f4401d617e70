package common;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {

    public static String decrypt(String secretKey, String data) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("utf-8"), "DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, keySpec);

        byte[] decoded = Base64Codec.decodeBase64(data.getBytes());
        byte[] original = cipher.doFinal(decoded);

        return new String(original, "utf-8");
    }


    public static String encrypt(String secretKey, String data) throws UnsupportedEncodingException, InvalidKeyException,
                                                NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{

        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("utf-8"), "DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        byte[] encoded = cipher.doFinal(data.getBytes("utf-8"));
        byte[] decoded = Base64Codec.encode(encoded);

        return new String(decoded);
    }


    public static String randomString(int length) {
        String originalString = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new SecureRandom();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(originalString.length());
            stringBuffer.append(originalString.charAt(number));
        }

        return stringBuffer.toString();
    }
}
