/*
 * Replacement for StompProtocolAndroid's Stomp factory (ua.naiksoftware.stomp, published only on
 * JitPack, which no registry here serves). It makes a StompClient that speaks STOMP 1.2 over an
 * OkHttp WebSocket.
 */
package ua.naiksoftware.stomp;

public class Stomp {

    public static StompClient over(ConnectionProvider connectionProvider, String uri) {
        return new StompClient(uri);
    }

    public enum ConnectionProvider {
        OKHTTP
    }
}
