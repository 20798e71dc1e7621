package com.brivitor;

/**
 * Represents the current state of the game
 */
public enum GameState {
    /**
     * WAITING and COUNTDOWN show the lobby board, ACTIVE shows the game board, and ENDED triggers
     * no rebuild.
     */
    WAITING,    // Waiting for players in lobby
    COUNTDOWN,  // Countdown before game starts
    ACTIVE,     // Game is running
    ENDED       // Game has ended
}
