// Stand-in of Minecraft's Direction (not the real enum): the four horizontal directions.
package net.minecraft.core;

public enum Direction {
    NORTH(0, -1), EAST(1, 0), SOUTH(0, 1), WEST(-1, 0);

    private final int stepX;
    private final int stepZ;

    Direction(int stepX, int stepZ) {
        this.stepX = stepX;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepZ() {
        return stepZ;
    }

    public Direction getClockWise() {
        return values()[(ordinal() + 1) % 4];
    }

    public Direction getCounterClockWise() {
        return values()[(ordinal() + 3) % 4];
    }
}
