package isi.technology.navigator.SKOfflineMaps.database;

/**
 * A map package of the SDK's catalogue: its name, type ("country", "state", "city") and the sizes
 * in bytes of its two files, the SKM map and the TXG texture file.
 */
public class MapDownloadResource extends DownloadResource {

    private String name;
    private String type;
    /**
     * Sizes are in bytes and held as long, so a file over 2147483647 bytes still fits.
     */
    private long skmFileSize;
    private long txgFileSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getSkmFileSize() {
        return skmFileSize;
    }

    public void setSkmFileSize(long skmFileSize) {
        this.skmFileSize = skmFileSize;
    }

    public long getTXGFileSize() {
        return txgFileSize;
    }

    public void setTXGFileSize(long txgFileSize) {
        this.txgFileSize = txgFileSize;
    }
}
