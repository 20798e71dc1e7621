package com.brivitor;

/**
 * The team modes players vote on in the lobby.
 */
public enum TeamMode {
    SOLO("§aSolo"),
    DUOS("§bDuos");

    private final String coloredName;

    TeamMode(String coloredName) {
        this.coloredName = coloredName;
    }

    public String getColoredName() {
        return coloredName;
    }
}
