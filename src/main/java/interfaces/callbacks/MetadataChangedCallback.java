package interfaces.callbacks;

/**
 * Receives the artist and title of the playing stream in both languages; the long form also carries
 * the station (sent to the download manager only).
 */
public interface MetadataChangedCallback {
    void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn);

    void updateMetadata(String artistRu, String titleRu, String artistEn, String titleEn, String logoUrl,
                        String streamUrl, String nameRu, String nameEn, String genresRu, String genresEn);
}
