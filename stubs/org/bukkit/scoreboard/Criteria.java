// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit.scoreboard;

public final class Criteria {
    public static final Criteria DUMMY = new Criteria();

    private Criteria() {
    }
}
