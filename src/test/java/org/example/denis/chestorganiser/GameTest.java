package org.example.denis.chestorganiser;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gives each test a world folder and closes the test's game afterwards.
 */
abstract class GameTest {

    @TempDir
    Path dir;
    Game g;

    @AfterEach
    void end() {
        if (g != null) {
            g.end();
        }
    }
}
