package org.example.denis.chestorganiser;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gives each test a world folder, the chest position the tests use, and closes the test's game afterwards.
 */
abstract class GameTest {

    static final BlockPos CHEST = new BlockPos(2, 64, 0);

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
