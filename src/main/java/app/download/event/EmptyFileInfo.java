/*
 * Holds no data; toString always returns the same fixed text.
 */
package app.download.event;

public final class EmptyFileInfo {

    @Override
    public String toString() {
        return "id = 0: name=null url=null";
    }
}
