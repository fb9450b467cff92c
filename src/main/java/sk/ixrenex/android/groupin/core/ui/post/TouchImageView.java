package sk.ixrenex.android.groupin.core.ui.post;

import android.content.Context;
import android.widget.ImageView;

/**
 * One page of {@link GalleryActivity}: an image view that Picasso fills.
 */
public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        super(context);
    }
}
