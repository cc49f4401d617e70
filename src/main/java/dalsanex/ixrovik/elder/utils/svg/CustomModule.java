/*
 * Lets Glide load SVG images: an InputStream is decoded into an SVG object, which the registered
 * transcoder then turns into a PictureDrawable for display.
 */
package dalsanex.ixrovik.elder.utils.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

import svgcodec.SvgDecoder;
import svgcodec.SvgDrawableTranscoder;

import com.bumptech.glide.module.AppGlideModule;

public class CustomModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgDecoder());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from loading any modules declared in the app manifest.
        return false;
    }
}
