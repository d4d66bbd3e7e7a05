// Stand-in for multipicker (com.kbeanie.multipicker): a picked video as a local file, with its preview image.
package com.kbeanie.multipicker.api.entity;

public class ChosenVideo {
    private final String originalPath;
    private final String previewThumbnail;

    public ChosenVideo(String originalPath, String previewThumbnail) {
        this.originalPath = originalPath;
        this.previewThumbnail = previewThumbnail;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getPreviewThumbnail() {
        return previewThumbnail;
    }
}
