package net.sollano.mojo.pegdown;

import java.io.File;

/**
 * One document of the generate goal: its Markdown sources, where the HTML goes and how it is attached.
 */
public class MDDoc {

    /**
     * Defaults to an empty array, so a document with no sources configured yields none rather than
     * null.
     */
    private File[] sources = new File[0];

    private File destination;

    private String classifier;

    /**
     * Boxed, so null means unset, which stays distinct from false.
     */
    private Boolean attach;

    public File[] getSources() {
        return sources;
    }

    public File getDestination() {
        return destination;
    }

    public String getClassifier() {
        return classifier;
    }

    public Boolean getAttach() {
        return attach;
    }
}
