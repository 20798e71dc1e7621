// Stand-in for the Paper server and its API, which no registry here serves: only what BriviTor calls.
package org.bukkit;

public enum Particle {
    CLOUD, DAMAGE_INDICATOR, EXPLOSION_EMITTER, HEART, PORTAL, SWEEP_ATTACK, TRIAL_SPAWNER_DETECTION
}
