/*
 * Glide request listener for PictureDrawable loads that switches the target ImageView's layer
 * type. A successful load puts the view on a software layer, so the picture is drawn by a software
 * canvas. A failed load takes the view back off any layer. Both callbacks return false, so Glide
 * still applies the resource or the error handling to the target itself.
 */
package app.picture;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

public class PictureLayerListener implements RequestListener<PictureDrawable> {

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<PictureDrawable> target, boolean isFirstResource) {
        // The target must be an ImageViewTarget and its view an ImageView, or the casts throw
        // ClassCastException.
        ImageView imageView = (ImageView) ((ImageViewTarget<?>) target).getView();
        imageView.setLayerType(View.LAYER_TYPE_NONE, null);
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, Object model, Target<PictureDrawable> target, DataSource dataSource, boolean isFirstResource) {
        ImageView imageView = (ImageView) ((ImageViewTarget<?>) target).getView();
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return false;
    }
}
