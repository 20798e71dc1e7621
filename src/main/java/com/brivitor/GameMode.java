package com.brivitor;

/**
 * The three game modes available in Cinderscape.
 * Players vote on which mode to play at the start of each round.
 */
public enum GameMode {
    NAKED("Naked", "§c☠ No Items", "Pure survival - craft your way up!"),
    DIAMOND("Diamond", "§b♦ Diamond Kit", "Diamond armor, tools & supplies!"),
    FULL_KIT("Full Kit", "§6★ Full Kit", "Netherite gear, elytra & more!");

    private final String displayName;
    private final String coloredName;
    private final String description;

    GameMode(String displayName, String coloredName, String description) {
        this.displayName = displayName;
        this.coloredName = coloredName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getColoredName() {
        return coloredName;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Parse a mode from user input (supports flexible matching)
     */
    public static GameMode fromString(String name) {
        if (name == null) return null;
        // Upper-cases the input and turns dashes and spaces into underscores, so "full kit" and
        // "full-kit" both become FULL_KIT.
        name = name.toUpperCase().replace("-", "_").replace(" ", "_");
        // "fullkit" has no separator to replace, so it is mapped by hand.
        if (name.equals("FULLKIT")) name = "FULL_KIT";
        
        // Unknown names give null instead of throwing, so callers must check for null.
        try {
            return GameMode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
