/*
 * Shows a swipeable full-screen gallery of images given as a string list, which Picasso loads into
 * zoomable pages. The list comes from saved state when the activity is recreated, otherwise from
 * the launching intent. onSaveInstanceState writes it back under the same key. Each page view is
 * created on demand and discarded when the pager releases it, and one screen-view hit is sent to
 * analytics on each creation.
 */
package sk.ixrenex.android.groupin.core.ui.post;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import roboguice.activity.RoboAppCompatActivity;

import sk.ixrenex.android.groupin.R;

public class GalleryActivity extends RoboAppCompatActivity {

    public static final String INTENT_PARAM_IMAGES = "intent_param_images";
    private ArrayList<String> images;

    @Inject
    private Picasso picasso;
    @Inject
    private Tracker tracker;

    private ExtendedViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before super.onCreate and setContentView, or the
        // title would not be hidden.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent so the list survives recreation such as rotation.
        if (savedInstanceState != null) {
            images = savedInstanceState.getStringArrayList(INTENT_PARAM_IMAGES);
        } else {
            images = getIntent().getStringArrayListExtra(INTENT_PARAM_IMAGES);
        }

        setContentView(R.layout.activity_gallery);

        viewPager = (ExtendedViewPager) findViewById(R.id.evpGalleryPager);
        viewPager.setAdapter(new TouchImageAdapter(images, picasso));

        tracker.setScreenName("ImageGallery");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList(INTENT_PARAM_IMAGES, images);
        super.onSaveInstanceState(outState);
    }

    /**
     * Static, so it holds no reference to the activity; it gets the image list and the Picasso
     * instance through its constructor.
     */
    static class TouchImageAdapter extends PagerAdapter {

        private List<String> images;
        private final Picasso picasso;

        public TouchImageAdapter(List<String> images,
                                 Picasso picasso) {
            super();
            this.images = images;
            this.picasso = picasso;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A fresh view is built for every page with no recycling, so destroyItem must remove
            // it from the container.
            TouchImageView img = new TouchImageView(container.getContext());
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            picasso.load(images.get(position)).into(img);

            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TouchImageView img = (TouchImageView) object;
            container.removeView(img);
            // Clearing the image drops the view's reference to the loaded bitmap once the page
            // leaves the pager.
            img.setImageDrawable(null);
            img.setImageBitmap(null);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a page to its view.
            return view == object;
        }
    }

}
