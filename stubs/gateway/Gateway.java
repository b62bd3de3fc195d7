/*
 * Gateway stand-in (not the real device): console, gateway and camera in one program on loopback.
 */
package gateway;

public class Gateway {
    public final Console console = new Console(this);
    public final Camera camera = new Camera(this);
}
