/*
 * One static field, shared by every part of the program that reads it.
 */
package app.game2;

import ecs.Entity;

/**
 * The entity enemy arrows aim at when they do not pick a defender; null while none is set.
 */
public class DefaultTarget {
    public static Entity target;
}
