package com.welrovel.android.memoryfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithItsLayout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView pair = activity.findViewById(R.id.imageView_OptionPair);
        assertNotNull(pair.getDrawable());
        assertNotNull(activity.findViewById(R.id.adView));
    }
}
