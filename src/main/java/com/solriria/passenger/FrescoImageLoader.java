/*
 * Loads local image files into GalleryFinal's GFImageView through a Fresco DraweeHolder instead of
 * a DraweeView. Each displayImage call builds a new hierarchy and holder. It then wires the view's
 * listener so attach and detach reach the holder, and drawing shows the hierarchy's top-level
 * drawable. Finally it gives the holder a controller for a resized file request. Because the view
 * only paints what the holder's hierarchy currently holds, the placeholder, the progress bar, the
 * image and the failure image all appear through onDraw.
 */
package com.solriria.passenger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoImageLoader implements ImageLoader {
    /**
     * The application context handed in at construction. It supplies resources and the holder's
     * context, not the activity passed to each call.
     */
    private final Context context;

    public FrescoImageLoader(Context context) {
        this.context = context;
    }

    @Override
    public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
        Resources res = context.getResources();
        // defaultDrawable serves as both the placeholder and the failure image, and results fade
        // in over 300 ms.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(res)
                .setFadeDuration(300)
                .setPlaceholderImage(defaultDrawable)
                .setFailureImage(defaultDrawable)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        // A fresh holder is made on every call. The listener below captures it, so each new call
        // replaces the one the view forwards to.
        final DraweeHolder<GenericDraweeHierarchy> draweeHolder = DraweeHolder.create(hierarchy, context);
        // Forward the GFImageView lifecycle callbacks to the DraweeHolder
        imageView.setOnImageViewListener(new GFImageView.OnImageViewListener() {
            @Override
            public void onDetach() {
                draweeHolder.onDetach();
            }

            @Override
            public void onAttach() {
                draweeHolder.onAttach();
            }

            @Override
            public boolean verifyDrawable(Drawable drawable) {
                GenericDraweeHierarchy gdh = draweeHolder.getHierarchy();
                // Only the hierarchy's top-level drawable is claimed as the view's own. This lets
                // that drawable's invalidations trigger redraws of the view.
                if (drawable == gdh.getTopLevelDrawable()) {
                    return true;
                }
                return false;
            }

            @Override
            public void onDraw(Canvas canvas) {
                GenericDraweeHierarchy gdh = draweeHolder.getHierarchy();
                Drawable drawable = gdh.getTopLevelDrawable();
                // Until the hierarchy has a top-level drawable, the default drawable is shown
                // instead.
                if (drawable == null) {
                    imageView.setImageDrawable(defaultDrawable);
                    return;
                }
                imageView.setImageDrawable(drawable);
            }
        });

        Uri uri = new Uri.Builder().scheme("file").path(path).build();
        // ResizeOptions has Fresco decode near width x height instead of full size, which keeps
        // thumbnail memory down.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height));
        ImageRequest request = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(draweeHolder.getController());

        builder.setImageRequest(request);
        DraweeController controller = builder.build();
        // Setting the controller on the holder starts the load. The result then reaches the view
        // through the forwarded callbacks.
        draweeHolder.setController(controller);
    }

    @Override
    public void clearMemoryCache() {

    }
}
