/*
 * A single Robolectric test of Home's tile grid. It builds HomeActivity, reads the title of each
 * laid-out tile in order, and compares the list with eight string resources, from My Bus through
 * More. Only children the RecyclerView has laid out are read, which is why the class runs on a
 * tall screen qualifier. A missing or reordered tile fails the list comparison.
 */
package com.cytario.elpasosunmetro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.elpasosunmetro.stubs.StubServers;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class HomeActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // The servers are started because Home contacts them while it opens.
        StubServers.start();
    }

    @Test
    public void showsTheEightTiles() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            labels.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.title_my_bus), activity.getString(R.string.title_my_lift),
                activity.getString(R.string.buy_tickets), activity.getString(R.string.text_my_tickets),
                activity.getString(R.string.title_my_street_car), activity.getString(R.string.chat),
                activity.getString(R.string.my_account), activity.getString(R.string.title_more)), labels);
    }
}
