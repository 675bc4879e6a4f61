/*
 * Hands out one ExamplePlayer per instance id from a static map to both the bound service and its
 * broadcast Receiver, so a command that arrives by bind and one that arrives by broadcast act on
 * the same player. Players are made on first request and never removed.
 */
package com.draratro.huey.dlna;

import com.draratro.huey.dlna.dmr.player.DmrController;
import com.draratro.huey.dlna.dmr.player.DmrPlayerService;
import com.draratro.huey.dlna.dmr.player.DmrReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * The example app's player service, bound by the renderer under the component names it asks for:
 * one ExamplePlayer per instance. Its Receiver takes the request broadcasts for the same players.
 */
public class ExamplePlayerService extends DmrPlayerService {

    /**
     * Static and guarded by its own monitor, so it is shared across every service and receiver
     * instance.
     */
    private static final Map<Integer, ExamplePlayer> sPlayers = new HashMap<Integer, ExamplePlayer>();

    public static ExamplePlayer player(int iid) {
        synchronized (sPlayers) {
            ExamplePlayer p = sPlayers.get(iid);
            // The first request for an id creates and keeps the player; later requests return that
            // same object.
            if (p == null) {
                p = new ExamplePlayer(iid);
                sPlayers.put(iid, p);
            }
            return p;
        }
    }

    @Override
    protected DmrController getController(int iid) {
        return player(iid);
    }

    /** The app's receiver of DmrController.ACTION_REQUEST broadcasts. */
    public static class Receiver extends DmrReceiver {
        @Override
        protected DmrController getController(int iid) {
            return player(iid);
        }
    }
}
