// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit;

/** Size changes set with a time in seconds happen gradually as the server ticks. */
public class WorldBorder {
    private final World world;
    private double centerX, centerZ;
    private double size = 59999968;
    private double targetSize = size;
    private long ticksLeft;
    private double damageAmount = 0.2, damageBuffer = 5;
    private int warningDistance = 5, warningTime = 15;

    WorldBorder(World world) {
        this.world = world;
    }

    public void setCenter(Location center) {
        centerX = center.getX();
        centerZ = center.getZ();
    }

    public Location getCenter() {
        return new Location(world, centerX, 0, centerZ);
    }

    public double getSize() {
        return size;
    }

    public void setSize(double newSize) {
        size = targetSize = newSize;
        ticksLeft = 0;
    }

    public void setSize(double newSize, long seconds) {
        if (seconds <= 0) {
            setSize(newSize);
            return;
        }
        targetSize = newSize;
        ticksLeft = seconds * 20;
    }

    void tick() {
        if (ticksLeft <= 0) return;
        size += (targetSize - size) / ticksLeft;
        ticksLeft--;
    }

    /**
     * These values are only stored and shown by toString; nothing here damages or warns players
     * outside the border, as the server does.
     */
    public void setDamageAmount(double damage) { damageAmount = damage; }
    public void setDamageBuffer(double blocks) { damageBuffer = blocks; }
    public void setWarningDistance(int distance) { warningDistance = distance; }
    public void setWarningTime(int seconds) { warningTime = seconds; }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "size %.1f centre (%.1f, %.1f) damage %.1f buffer %.1f warning %d blocks/%d s",
                size, centerX, centerZ, damageAmount, damageBuffer, warningDistance, warningTime);
    }
}
