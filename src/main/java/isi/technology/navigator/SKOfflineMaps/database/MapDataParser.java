package isi.technology.navigator.SKOfflineMaps.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;

/**
 * Reads the SDK's map package catalogue: {"version": n, "packages": [{"code", "name", "type",
 * "skm_size", "txg_size", "image", "key_image"}]}.
 */
public class MapDataParser {

    /**
     * Adds one resource per package to maps, and each package's preview image and key (legend)
     * image, by package code, to mapImages and keyImages.
     */
    public void parseMapJsonData(List<MapDownloadResource> maps, Map<String, String> mapImages, Map<String, String> keyImages, InputStream inputStream) throws IOException {
        // Try-with-resources closes the reader and with it the caller's stream, even when parsing
        // throws.
        try (Reader reader = new InputStreamReader(inputStream, "UTF-8")) {
            JsonObject catalogue = JsonParser.parseReader(reader).getAsJsonObject();
            // A missing "packages" array makes getAsJsonArray return null, and the loop then
            // throws.
            for (JsonElement element : catalogue.getAsJsonArray("packages")) {
                JsonObject item = element.getAsJsonObject();
                MapDownloadResource resource = new MapDownloadResource();
                // A package without code, name, type or a size throws here. The packages before it
                // are already in maps.
                resource.setCode(item.get("code").getAsString());
                resource.setName(item.get("name").getAsString());
                resource.setType(item.get("type").getAsString());
                resource.setSkmFileSize(item.get("skm_size").getAsLong());
                resource.setTXGFileSize(item.get("txg_size").getAsLong());
                maps.add(resource);
                // Images are optional: a package without one gets no map entry, and MapsDAO stores
                // null for it.
                if (item.has("image")) {
                    mapImages.put(resource.getCode(), item.get("image").getAsString());
                }
                if (item.has("key_image")) {
                    keyImages.put(resource.getCode(), item.get("key_image").getAsString());
                }
            }
        }
    }
}
