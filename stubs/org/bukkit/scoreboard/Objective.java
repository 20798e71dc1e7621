// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

public class Objective {
    private final Component displayName;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private DisplaySlot slot;

    Objective(Component displayName) {
        this.displayName = displayName;
    }

    public Component displayName() {
        return displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        this.slot = slot;
    }

    public DisplaySlot getDisplaySlot() {
        return slot;
    }

    /** One entry per text: the same text twice is one line. */
    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, e -> new Score());
    }

    /** The entries as the sidebar shows them, highest score first. */
    public List<String> getLines() {
        List<String> lines = new ArrayList<>(scores.keySet());
        lines.sort((a, b) -> scores.get(b).getScore() - scores.get(a).getScore());
        return lines;
    }
}
