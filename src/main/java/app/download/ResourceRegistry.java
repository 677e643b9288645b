/*
 * Keeps one shared, insertion-ordered map from string keys to the latest download event, and
 * counts the entries whose download has not finished.
 */
package app.download;

import app.download.event.DownloadEvent;
import app.download.event.PauseDownloadEvent;
import app.download.event.ProgressDownloadEvent;
import app.download.event.StartDownloadEvent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResourceRegistry {
    public static final ResourceRegistry instance = null;
    public static final Map<String, DownloadEvent> resources = new LinkedHashMap<>();

    /**
     * Copies every entry whose value is a start, pause or progress event into a new map and
     * returns its size. Any other event type is not counted. A null value is not counted either,
     * because instanceof is false for null. An empty registry gives zero.
     */
    public static final int countUnknownResources() {
        Map $this$filterValues$iv = resources;
        Map destination$iv$iv = new LinkedHashMap();
        for (Map.Entry element$iv$iv : (Iterable<Map.Entry>) $this$filterValues$iv.entrySet()) {
            Object it = element$iv$iv.getValue();
            if ((it instanceof StartDownloadEvent) || (it instanceof PauseDownloadEvent) || (it instanceof ProgressDownloadEvent)) {
                destination$iv$iv.put(element$iv$iv.getKey(), element$iv$iv.getValue());
            }
        }
        return destination$iv$iv.size();
    }
}
