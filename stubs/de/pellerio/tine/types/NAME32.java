/*
 * Stand-in for the outside control-system client library de.pellerio.tine (not available here):
 * only what this project uses.
 */
package de.pellerio.tine.types;

/**
 * A name of at most 32 characters; the project only allocates arrays of it.
 */
public class NAME32 {
}
