/*
 * Hides the given progress bar as soon as a Glide image request ends, whether the load failed or
 * produced a drawable. Both callbacks return false, so Glide still does its normal work
 * afterwards: it delivers the drawable to the target, or applies the error handling.
 */
package com.mibetro.customerportal.ui.attachment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class HideProgressListener implements RequestListener<Drawable> {
    private final ProgressBar _progressBar;

    public HideProgressListener(ProgressBar progressBar) {
        _progressBar = progressBar;
    }

    @Override
    public boolean onLoadFailed(final GlideException exception, Object model,
                                Target target, final boolean isFirstResource) {
        // GONE rather than INVISIBLE also gives the bar's layout space back to the image view's
        // parent.
        _progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(final Drawable resource, final Object model,
        final Target<Drawable> target, final DataSource dataSource,
        final boolean isFirstResource) {
        _progressBar.setVisibility(View.GONE);
        return false;
    }
}
