/*
 * Contract for a paintable widget that exposes its left edge, size, visibility, refresh and event
 * handling.
 */
package unnamed;

public interface Component2 {
    int getLeft();

    int getWidth();

    int getHeight();

    void paint(Graphics2 g);

    boolean isVisible();

    void refresh();

    void handleEvent(Event event);
}
