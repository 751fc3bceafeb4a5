package com.oblanex.monstertruck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartUpTest {
    @Test
    public void splashThenCoverThenLanguageChoice() throws Exception {
        RunningGame game = RunningGame.start();
        try {
            game.await(2);
            assertEquals("English", ((String[]) game.get("stringfile"))[49]);
            game.await(3);
            game.await(22);
            assertNotNull(RunningGame.read(game.get("renderer"), "logoImage"));
        } finally {
            game.stop();
        }
    }
}
