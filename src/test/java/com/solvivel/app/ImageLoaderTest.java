package com.solvivel.app;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solvivel.app.base.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest extends BackendTestBase {

    /** Glide is a singleton; each test has a new application with its own cache folder. */
    @Before
    public void tearDownGlide() {
        Glide.tearDown();
    }

    private static int cachedFiles(File dir) {
        String[] names = dir.list();
        int count = 0;
        // list() returns null while the folder does not exist yet; that case counts as zero files.
        for (String name : names == null ? new String[0] : names) {
            // Only names ending in .0 are counted; any other files in the folder are ignored.
            if (name.endsWith(".0")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void loadsIntoViewsAndClearsTheDiskCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = backend.url() + "static/placeholder.png";
        ImageView plain = new ImageView(app);
        ImageView circle = new ImageView(app);
        ImageView round = new ImageView(app);
        ImageLoader.Companion.getInstance().loadImage(app, url, plain);
        ImageLoader.Companion.getInstance().loadCircleImage(app, url, circle);
        ImageLoader.Companion.getInstance().loadRoundImage(app, url, 8, round, R.mipmap.emoji_01_smile, R.mipmap.emoji_01_smile, R.mipmap.emoji_01_smile);
        // All three views must have a drawable before the cache is examined.
        waitUntil(() -> plain.getDrawable() != null && circle.getDrawable() != null && round.getDrawable() != null);

        ImageView failing = new ImageView(app);
        ImageLoader.Companion.getInstance().loadImage(app, backend.url() + "static/missing.png", failing, R.mipmap.emoji_01_smile);
        // Checked right after the call without waiting, so the drawable is one that ImageLoader
        // put on the view before the missing file's request finished.
        assertNotNull(failing.getDrawable());

        File cache = new File(app.getCacheDir(), "image_manager_disk_cache");
        // The source image and one transformed copy per view; Glide writes the copies after it
        // shows them, so clearing earlier would race with those writes.
        waitUntil(() -> cachedFiles(cache) == 4);
        ImageLoader.Companion.getInstance().clearMemory(app);
        ImageLoader.Companion.getInstance().clearDiskCache(app);
        // The folder is polled because the files are not assumed to be gone by the time
        // clearDiskCache returns.
        waitUntil(() -> cachedFiles(cache) == 0);
    }
}
