// Stand-in for NeoForge's event (not served here): posted when the server has stopped.
package net.neoforged.neoforge.event.server;

/**
 * NeoForge's event also gives the server; this one carries nothing.
 */
public class ServerStoppedEvent {
}
