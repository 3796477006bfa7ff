// Stand-in for Cobblemon's CobblemonClient (a Kotlin object): the client's current battle.
package com.cobblemon.mod.common.client;

public final class CobblemonClient {
    public static final CobblemonClient INSTANCE = new CobblemonClient();

    /** The battle the client is in, null outside one (host). */
    public Object battle;

    private CobblemonClient() {}

    public Object getBattle() {
        return battle;
    }
}
