package com.cyvalix.gatosoft.cyvalix;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SavedMusicTest extends AppTest {

    @Test
    public void launcherListsSavedTitlesAlphabetically() throws Exception {
        save("b song", 3000);
        save("A song", 1000);
        save("c song", 2000);

        assertEquals(Arrays.asList("A song", "b song", "c song"), titles(launch()));
    }

    @Test
    public void missingFolderGivesAnEmptyList() throws Exception {
        assertEquals(Collections.emptyList(), titles(launch()));
    }
}
