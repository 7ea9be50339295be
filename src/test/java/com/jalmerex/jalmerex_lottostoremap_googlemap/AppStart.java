package com.jalmerex.jalmerex_lottostoremap_googlemap;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The app's start (README): runs the SQL file named by -Dstores into the app's database, starts
 * MainActivity under Robolectric and prints what both pages show.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        String stores = System.getProperty("stores");
        if (stores != null) {
            try (DataBaseHelper helper = new DataBaseHelper(org.robolectric.RuntimeEnvironment.getApplication())) {
                for (String sql : new String(Files.readAllBytes(Paths.get(stores)), StandardCharsets.UTF_8).split(";\\s*\n")) {
                    if (!sql.trim().isEmpty()) {
                        helper.getWritableDatabase().execSQL(sql);
                    }
                }
            }
        }
        launch();
        System.out.println("[" + activity.getString(R.string.title_section1) + "] " + texts(fragment(PlaceholderFragment1.class).getView()));
        System.out.println("  markers: " + map.getMarkers().size() + " " + map.getCameraPosition());
        System.out.println("[" + activity.getString(R.string.title_section2) + "] " + texts(fragment(PlaceholderFragment2.class).getView()));
    }
}
