/*
 * Names three play goals: take tricks, avoid tricks, or avoid them to make a nil bid.
 */
package com.ixdaria.cardgame.spades;

public enum SpadesStrategy {
    TakeTricks,
    AvoidTricks,
    AvoidTricksForNilBid,
}
