/*
 * Decodes base64 image strings and picks the most frequent colour in an image's top fifth.
 * findDominantColor asks collectColorCounts for a colour-to-count map. collectColorCounts reads
 * the top rows into a pixel array and lets countColors tally opaque RGB values while skipping pure
 * white and black. The colour with the highest count wins.
 */
package dalsanex.ixrovik.elder.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import common.Base64Codec;

/**
 * 图片解码与主导色提取工具。
 *
 * 对图片顶部区域采样统计，选出出现次数最多的颜色。
 */
public class BitmapColorUtils {

    private static boolean debugEnabled = false;

    /**
     * 将Base64编码的字符串解码为Bitmap
     *
     * @param base64Str Base64字符串
     * @return 解码后的Bitmap对象，如果输入无效则返回null
     */
    public static Bitmap decodeBase64Bitmap(String base64Str) {
        if (base64Str == null) {
            return null;
        }
        // 查找逗号分隔符
        int commaIndex = base64Str.indexOf(",");
        // Expects a prefix ending in a comma, such as a data URL header, and decodes only the text
        // after the first comma. A missing comma, or one at index 0, returns null, as does
        // BitmapFactory when the bytes are not an image.
        if (base64Str.length() <= 0 || commaIndex <= 0) {
            return null;
        }

        // 提取Base64编码部分
        String base64Content = base64Str.substring(commaIndex + 1);
        // 解码Base64数据
        byte[] decodedBytes = Base64Codec.decode(base64Content.getBytes());
        // 将字节数组解码为Bitmap
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * 照片取色：抓取照片中比较多的颜色出来
     */
    public static int findDominantColor(Bitmap photoPicture) {
        try {
            // 获取照片图样的颜色与数量的表
            HashMap<Integer, Integer> pixelMap = collectColorCounts(photoPicture);

            // -1 is the same int as Color.WHITE, which is never counted, so -1 means no colour was
            // found, for example for a null or too-short bitmap.
            int dominantColor = -1;
            int maxFrequency = 0;
            // 找出出现次数最多的颜色
            for (Map.Entry<Integer, Integer> entry : pixelMap.entrySet()) {
                final int value = entry.getValue();
                // Strict > keeps the first entry that reaches the top count, so ties are decided
                // by HashMap iteration order.
                if (value > maxFrequency) {
                    maxFrequency = value;
                    dominantColor = entry.getKey();
                }
            }
            return dominantColor;
        } catch (Exception exp) {
            if (debugEnabled) {
                exp.printStackTrace();
            }
            return -1;
        }
    }

    /**
     * 统计图片顶部五分之一区域中各颜色出现的次数
     */
    private static HashMap<Integer, Integer> collectColorCounts(Bitmap bitmap) {
        HashMap<Integer, Integer> colorFrequency = new HashMap<>();

        if (bitmap == null || bitmap.isRecycled()) {
            return colorFrequency;
        }

        // 检查图片大小
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();

        // 检查图片尺寸是否有效
        if (imageWidth <= 0 || imageHeight <= 0) {
            return colorFrequency;
        }

        // Only the top fifth, rounded down, is sampled: a 100x250 image reads 100x50 = 5000
        // pixels, and anything under 5 pixels high yields an empty map.
        int sampleHeight = imageHeight / 5;
        if (sampleHeight <= 0) {
            return colorFrequency;
        }

        int[] pixelBuffer = new int[imageWidth * sampleHeight];

        bitmap.getPixels(pixelBuffer, 0, imageWidth, 0, 0, imageWidth, sampleHeight);

        countColors(colorFrequency, pixelBuffer);

        return colorFrequency;
    }

    /**
     * 统计像素颜色出现的次数
     */
    private static void countColors(HashMap<Integer, Integer> colorFrequency,
            final int[] pixelBuffer) {
        for (int i = 0; i < pixelBuffer.length; i++) {
            final int pixel = pixelBuffer[i];
            // Alpha is dropped and Color.rgb rebuilds the pixel as opaque, so pixels differing
            // only in transparency count as one colour.
            final int red = (pixel & 0x00ff0000) >> 16;
            final int green = (pixel & 0x0000ff00) >> 8;
            final int blue = pixel & 0x000000ff;

            int mixedColor = Color.rgb(red, green, blue);

            // 过滤透明、纯白、纯黑等颜色
            if (mixedColor == Color.TRANSPARENT ||
                    mixedColor == Color.WHITE ||
                    mixedColor == Color.BLACK) {
                continue;
            }

            if (colorFrequency.containsKey(mixedColor)) {
                colorFrequency.put(mixedColor, colorFrequency.get(mixedColor) + 1);
            } else {
                colorFrequency.put(mixedColor, 1);
            }
        }
    }
}
