package common;

public class Base64Codec {

    static final byte[] CHUNK_SEPARATOR = "\r\n".getBytes();

    /**
     * this array is a lookup table that translates 6-bit positive integer index values
     * into their "Base64 Alphabet" equivalents.
     */
    private static byte[] encodeTable = new byte[64];

    /**
     * this array is a lookup table that translates characters drawn from the
     * "Base64 Alphabet" into their 6-bit positive integer equivalents. Characters
     * that are not in the Base64 alphabet but fall within the bounds of the array
     * are translated to -1.
     */
    private static byte[] decodeTable = new byte[255];

    static {
        for (int i = 0; i < 255; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte)(i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte)(i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte)(i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (byte)('A' + i);
        }

        for (int i = 0, j = 26; i <= 25; i++, j++) {
            encodeTable[j] = (byte)('a' + i);
        }

        for (int i = 0, j = 52; i <= 9; i++, j++) {
            encodeTable[j] = (byte)('0' + i);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';


    }

    public static byte[] decodeBase64(byte[] base64Data) {
        return decode(base64Data);
    }

    public static byte[] decode(byte[] base64Data) {
        byte[] data = Base64Codec.stripInvalid(base64Data);

        if (data.length == 0) {
            return new byte[0];
        }

        int numberQuadruple = (data.length / 4);
        int dataLength = data.length;
        // 去掉末尾的等于号，全部是等于号时返回空数组
        while ((data[dataLength- 1]) == '=') {
            if (--dataLength== 0) {
                return new byte[0];
            }
        }

        byte[] decodedData = new byte[dataLength - numberQuadruple];
        int last ;

        //把原本3的倍为n，变为了4倍为n，同时有填充位数
        for (int i = 0, x = 0; i < numberQuadruple; i++, x += 3) {
            last = 4 * i;

            int c3 = data[last + 2];
            int c4 = data[last + 3];

            int b1 = decodeTable[data[last]];
            int b2 = decodeTable[data[last + 1]];

            if (c3 != '=' && c4 != '=') {
                //没有填充
                int b3 = decodeTable[c3];
                int b4 = decodeTable[c4];
                //把一组四个字符解码为三个byte
                decodedData[x] = (byte)((b1 << 2) | (b2 >> 4));
                decodedData[x + 1] = (byte)(((b2 & 0x0f) << 4) | (((b3 >> 2) & 0xf)));
                decodedData[x + 2] = (byte)((b3 << 6) | b4);
            } else if (c3 == '=') {
                //两位填充位数
                decodedData[x] = (byte)((b1 << 2) | (b2 >> 4));
            } else if (c4 == '=') {
                //一位填充位数
                int b3 = decodeTable[c3];
                decodedData[x] = (byte)((b1 << 2) | (b2 >> 4));
                decodedData[x + 1] = (byte)(((b2 & 0x0f) << 4) | (((b3 >> 2) & 0xf)));
            }

        }

        return decodedData;
    }

    /**
     * Strips all possible invalid (for Base64) characters.
     */
    public static byte[] stripInvalid(byte[] originalData) {
        byte[] dataTemp = new byte[originalData.length];
        int j = 0;
        for (int i = 0; i < originalData.length; ++i) {
            if (isValidChar(originalData[i])) {
                dataTemp[j] = originalData[i];
                j++;
            }
        }
        byte[] cleanedData = new byte[j];
        System.arraycopy(dataTemp, 0, cleanedData, 0, j);

        return cleanedData;
    }


    public static byte[] encode(byte[] data) {
        return encodeBytes(data, false);
    }

    public static String encode(String text) {
        return new String(encode(text.getBytes(java.nio.charset.StandardCharsets.UTF_8)), java.nio.charset.StandardCharsets.UTF_8);
    }


    public static byte[] encodeBytes(byte[] data, boolean addChunk) {
        int lengthDataBits = data.length * 8;
        int fewerThan24bits = lengthDataBits % 24;
        int numberTriplets = lengthDataBits / 24;
        byte[] encodedData = null;
        int encodedDataLength = 0;
        int nbrChunks = 0;
        // 不足三个byte的部分也占四个字符
        if (fewerThan24bits != 0) {
            encodedDataLength = (numberTriplets + 1) * 4;
        } else {
            encodedDataLength = numberTriplets * 4;
        }

        if (addChunk) {
            // 每76个字符加一个分隔符
            nbrChunks =
                    CHUNK_SEPARATOR.length == 0 ? 0 : (int) Math
                            .ceil((float) encodedDataLength / 76);
            encodedDataLength += nbrChunks * CHUNK_SEPARATOR.length;
        }

        encodedData = new byte[encodedDataLength];
        byte k, l, b1, b2, b3;

        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;
        int nextSeparatorIndex = 76;
        int chunksSoFar = 0;
        //base64本质上就是对二进制数据进行处理 64==2^6,所以使用6位二进制数据进行表示
        //原本是8位二进制数据表示一个数

        //Take 3 bytes and turn it into 4 bytes.
        //3*8 = 4*6

        for (i = 0; i < numberTriplets; i++) {

            dataIndex = i * 3;
            b1 = data[dataIndex];
            b2 = data[dataIndex + 1];
            b3 = data[dataIndex + 2];

            l = (byte)(b2 & 0x0f);
            k = (byte)(b1 & 0x03);

            byte val1 = ((b1 & 0xff & 0x80) == 0) ? (byte)(b1 >> 2) : (byte)((b1) >> 2 ^ 0xc0);
            byte val2 = ((b2 & 0xff & 0x80) == 0) ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xf0);
            byte val3 = ((b3 & 0xff & 0x80) == 0) ? (byte)(b3 >> 6) : (byte)((b3) >> 6 ^ 0xfc);

            encodedData[encodedIndex] = encodeTable[val1];
            encodedData[encodedIndex + 1] = encodeTable[(k << 4) | val2];
            encodedData[encodedIndex + 2] = encodeTable[(l << 2) | val3];
            encodedData[encodedIndex + 3] = encodeTable[b3 & 0x3f];

            encodedIndex += 4;

            //We need a new line.
            if (addChunk && encodedIndex == nextSeparatorIndex) {
                System.arraycopy(
                        CHUNK_SEPARATOR, 0,
                        encodedData, encodedIndex,
                        CHUNK_SEPARATOR.length
                );

                chunksSoFar++;
                nextSeparatorIndex = (76 * (chunksSoFar + 1))
                        + (chunksSoFar * CHUNK_SEPARATOR.length);
                encodedIndex += CHUNK_SEPARATOR.length;
            }
        }

        // Pad the data if needed.
        i = numberTriplets * 3;
        if (fewerThan24bits == 8) {
            //std base64等号
            b1 = data[i];
            k = (byte)(b1 & 0x03);
            byte val1= ((b1 & 0xff & 0x80) == 0) ? (byte)(b1 >> 2) : (byte)((b1) >> 2 ^ 0xc0);

            encodedData[encodedIndex] = encodeTable[val1];
            encodedData[encodedIndex + 1] = encodeTable[k << 4];
            encodedData[encodedIndex + 2] = 61;
            encodedData[encodedIndex + 3] = 61;
        } else if (fewerThan24bits == 16) {
            //std base64等号
            b1 = data[i];
            b2 = data[i + 1];
            l = (byte)(b2 & 0x0f);
            k = (byte)(b1 & 0x03);

            byte val1 = ((b1 & 0xff & 0x80) == 0) ? (byte)(b1 >> 2) : (byte)((b1) >> 2 ^ 0xc0);
            byte  val2 = ((b2 & 0xff & 0x80) == 0) ? (byte)(b2 >> 4) : (byte)(b2 >> 4 ^ 0xf0);

            encodedData[encodedIndex] = encodeTable[val1];
            encodedData[encodedIndex + 1] = encodeTable[val2 | (k << 4)];
            encodedData[encodedIndex + 2] = encodeTable[l << 2];
            encodedData[encodedIndex + 3] = 61;
        }


        //Add remaining chunk separator if needed.
        if (addChunk && chunksSoFar < nbrChunks) {
            System.arraycopy(
                    CHUNK_SEPARATOR, 0,
                    encodedData, encodedDataLength - CHUNK_SEPARATOR.length,
                    CHUNK_SEPARATOR.length
            );
        }
        return encodedData;
    }


    private static boolean isValidChar(byte b) {
        if (b == '=') {
            return true;
        }
        if (b < 0) {
            return false;
        }
        if (Base64Codec.decodeTable[b] == -1) {
            return false;
        }

        return true;
    }
}
