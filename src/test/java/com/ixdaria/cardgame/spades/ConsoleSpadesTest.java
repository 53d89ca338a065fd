/*
 * Runs one console game of Spades with System.out captured, restoring the stream even if main
 * throws, and requires the whole output to be the two win lines for one win by either team.
 */
package com.ixdaria.cardgame.spades;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConsoleSpadesTest {

    @Test(timeout = 120000)
    public void playsOneGameToTheWinningScore() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            ConsoleSpades.main(new String[0]);
        } finally {
            System.setOut(out);
        }

        String text = buffer.toString();
        assertTrue(text, text.matches("(?s)Wins: \\[(1, 0|0, 1)\\]\\R"
                + "Wins: Team 1 -  (1, Team 2 - 0|0, Team 2 - 1)\\R"));
    }
}
