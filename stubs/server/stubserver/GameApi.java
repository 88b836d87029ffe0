/* Replacement server (stand-in): endpoints of one area. See StubServer. */
package stubserver;

public final class GameApi implements StubServer.Api {
    @Override
    public void register(StubServer s) {
    }
}
