/*
 * Base Glide decoder for ImageDecoder sources. decode reads the decode format, the downsample
 * strategy, the hardware-bitmap permission and the preferred color space from Options. It then
 * passes a header listener to the subclass's decodeBitmap, and that listener sets up the
 * ImageDecoder once the image size is known. These settings take effect only if the subclass
 * passes the listener to the platform decode call. handles accepts every source.
 */
package image.decode;

import android.annotation.SuppressLint;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.PreferredColorSpace;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.bitmap.HardwareConfigState;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

/**
 * Base class for decoders that decode an {@link ImageDecoder.Source}, requires API 28+.
 */
@RequiresApi(api = 28)
public abstract class ImageDecoderResourceDecoder<T> implements ResourceDecoder<ImageDecoder.Source, T> {

    /**
     * Shared HardwareConfigState that decides whether a hardware bitmap is allowed for the
     * requested size.
     */
    final HardwareConfigState downsampler = HardwareConfigState.getInstance();

    /**
     * Subclasses decode the source and must hand listener to ImageDecoder so that allocator, size
     * and color space get applied.
     */
    protected abstract Resource<T> decodeBitmap(ImageDecoder.Source source, int width, int height, ImageDecoder.OnHeaderDecodedListener listener) throws IOException;

    @Override
    @Nullable
    public final Resource<T> decode(@NonNull final ImageDecoder.Source source, final int width, final int height, @NonNull Options options) throws IOException {
        final DecodeFormat decodeFormat = options.get(Downsampler.DECODE_FORMAT);
        final DownsampleStrategy strategy = options.get(DownsampleStrategy.OPTION);
        // A missing option counts as false, which avoids unboxing a null Boolean.
        final boolean allowHardwareCaptured = options.get(Downsampler.ALLOW_HARDWARE_CONFIG) != null && options.get(Downsampler.ALLOW_HARDWARE_CONFIG);
        // Wide gamut is considered only when Display P3 was explicitly preferred.
        final boolean isWideGamut = options.get(Downsampler.PREFERRED_COLOR_SPACE) == PreferredColorSpace.DISPLAY_P3;

        return decodeBitmap(source, width, height, new ImageDecoder.OnHeaderDecodedListener() {
            @SuppressLint("Override")
            @Override
            public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {

                // Hardware allocation is used when the shared state approves it for width and
                // height; otherwise the decode uses ordinary software memory.
                if (downsampler.isHardwareConfigAllowed(width, height, allowHardwareCaptured, false)) {
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
                } else {
                    decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                }
                // Only PREFER_RGB_565 changes the memory policy, to the low-RAM setting; every
                // other format keeps the decoder default.
                if (decodeFormat == DecodeFormat.PREFER_RGB_565) {
                    decoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM);
                }
                decoder.setOnPartialImageListener(new ImageDecoder.OnPartialImageListener() {
                    @Override
                    public boolean onPartialImage(@NonNull ImageDecoder.DecodeException e) {
                        // Incomplete images fail the decode instead of producing a partial image.
                        return false;
                    }
                });

                Size size = info.getSize();

                // A requested dimension of Integer.MIN_VALUE falls back to the image's own
                // dimension; e.g. width MIN_VALUE and height 500 on a 2000x1000 image give a
                // target of 2000x500.
                int targetWidth = width == Integer.MIN_VALUE ? size.getWidth() : width;
                int targetHeight = height == Integer.MIN_VALUE  ? size.getHeight() : height;

                // The strategy compares the source and target sizes to pick one factor that is
                // applied to both axes, which keeps the aspect ratio.
                float scaleFactor = strategy.getScaleFactor(size.getWidth(), size.getHeight(), targetWidth, targetHeight);

                // Math.round rounds halves up; e.g. factor 0.5 turns 2000x1000 into 1000x500, and
                // a width of 333 becomes 167.
                int resizeWidth = Math.round(size.getWidth() * scaleFactor);
                int resizeHeight = Math.round(size.getHeight() * scaleFactor);

                if (Log.isLoggable("ImageDecoder", Log.VERBOSE)) {
                    Log.v(
                            "ImageDecoder",
                            "Resizing from "
                                    + "[" + size.getWidth() + "x" + size.getHeight() + "]"
                                    + " to "
                                    + "[" + resizeWidth + "x" + resizeHeight + "]"
                                    + " scaleFactor: "
                                    + scaleFactor);
                }

                decoder.setTargetSize(resizeWidth, resizeHeight);
                ColorSpace.Named colorSpaceName;
                // From API 28, DISPLAY_P3 is chosen only when it was requested and the image's own
                // color space is wide gamut; otherwise SRGB.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    colorSpaceName =
                            isWideGamut && info.getColorSpace() != null && info.getColorSpace().isWideGamut()
                                    ? ColorSpace.Named.DISPLAY_P3 : ColorSpace.Named.SRGB;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    colorSpaceName = ColorSpace.Named.SRGB;
                } else {
                    // Below API 26 the decoder's default color space is left unchanged.
                    return;
                }

                decoder.setTargetColorSpace(ColorSpace.get(colorSpaceName));
            }
        });
    }

    @Override
    public final boolean handles(@NonNull ImageDecoder.Source source, @NonNull Options options) {
        return true;
    }
}
