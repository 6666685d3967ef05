/*
 * Stand-in for jeus.websocket.property.WebSocketProperties, the system properties of the web
 * container's WebSocket support, which is not in this tree. CommonProcessInitializer calls
 * initSystemProperty by name, and it reads nothing.
 */
package jeus.websocket.property;

public class WebSocketProperties {
    public static void initSystemProperty() {
    }
}
