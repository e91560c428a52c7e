package isi.technology.navigator.SKOfflineMaps.database;

/**
 * Something the map SDK can download, known by its package code (for example "USNY").
 */
public class DownloadResource {

    /**
     * Primary key of the maps table, so two packages with the same code replace each other there.
     */
    protected String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
