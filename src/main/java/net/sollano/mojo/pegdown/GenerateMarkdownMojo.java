/*
 * Maven goal, bound by default to the package phase, that turns each configured document's
 * Markdown sources into one HTML file and may attach that file to the project as an artifact.
 * execute first sets the shared charset from the build encoding, then for each document calls
 * generateDocument and, if the document is attached, registers the path that getGeneratedFile
 * computes. generateDocument builds a pegdown processor whose verbatim blocks can be routed to
 * extra serializers and writes the converted sources one after another.
 */
package net.sollano.mojo.pegdown;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import net.sollano.pegdown.uml.PlantUMLVerbatimSerializer;
import net.sollano.pegdown.uml.VerbatimSerializer;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.project.MavenProjectHelper;
import org.parboiled.common.FileUtils;
import org.parboiled.errors.ParserRuntimeException;
import org.pegdown.Extensions;
import org.pegdown.LinkRenderer;
import org.pegdown.ParsingTimeoutException;
import org.pegdown.PegDownProcessor;
import org.pegdown.ToHtmlSerializer;
import org.pegdown.ast.RootNode;
import org.pegdown.ast.VerbatimNode;

@Mojo(name = "generate", defaultPhase = LifecyclePhase.PACKAGE)
public class GenerateMarkdownMojo extends AbstractMojo {

    /**
     * Defaults to an empty array, so with no documents configured execute writes and attaches
     * nothing.
     */
    @Parameter
    private MDDoc[] docs = new MDDoc[0];

    @Parameter
    private boolean allowUmlContent = true;

    @Parameter(defaultValue = "${project}", readonly = true)
    private MavenProject project;

    @Component
    private MavenProjectHelper projectHelper;

    @Parameter(defaultValue = "${project.build.sourceEncoding}")
    private String encoding;

    /**
     * Null until execute sets it; generateDocument reads it, so it must not run before execute.
     */
    private Charset charset;

    @Override
    public void execute() throws MojoExecutionException {
        // Charset.forName rejects a null or unknown name, so a missing source encoding fails the
        // goal before any file is written.
        this.charset = Charset.forName(encoding);
        for( MDDoc doc : docs ) {
            generateDocument(doc);
            if (isAttached(doc)) {
                String classifier = getClassifier(doc);
                if (classifier != null) {
                    // The path is computed again here and matches the file just written as long as
                    // the document's settings are unchanged.
                    projectHelper.attachArtifact(project, "html", classifier, getGeneratedFile(doc));
                } else {
                    projectHelper.attachArtifact(project, "html", getGeneratedFile(doc));
                }
            }
        }
    }

    private void generateDocument(final MDDoc doc) throws MojoExecutionException {

        // A new map per document, filled only when UML content is allowed; otherwise every
        // verbatim block takes the default rendering.
        final Map<String, VerbatimSerializer> serializers = new HashMap<String, VerbatimSerializer>();
        if( allowUmlContent ) {
            PlantUMLVerbatimSerializer.addToMap(serializers);
        }

        // Verbatim blocks whose type has a registered serializer are rendered by it instead of the default
        PegDownProcessor pegDown = new PegDownProcessor(Extensions.ALL) {
            public String markdownToHtml(char[] markdownSource, LinkRenderer linkRenderer) {
                    try {
                        RootNode astRoot = parseMarkdown(markdownSource);
                        return new ToHtmlSerializer(linkRenderer) {
                            @Override
                            public void visit(VerbatimNode node) {
                                // The block's type string is the lookup key, so only types present
                                // in the map get custom output.
                                if (serializers.containsKey(node.getType())) {
                                    serializers.get(node.getType()).serialize(node, printer);
                                } else {
                                    super.visit(node);
                                }
                            }
                        }.toHtml(astRoot);
                    } catch (ParserRuntimeException e) {
                        // A parse timeout, which parboiled hands on wrapped, yields an empty string,
                        // so that source contributes nothing rather than failing the build.
                        if (!(e.getCause() instanceof ParsingTimeoutException)) {
                            throw e;
                        }
                        getLog().warn("Markdown parsing timed out; that source is left out");
                        return "";
                    }
                }
        };

        final File generatedFile = getGeneratedFile(doc);
        final File generatedFileDirectory = generatedFile.getParentFile();
        // mkdirs also returns false when the directory already exists, so failure is reported only
        // if it is still absent.
        final boolean mkdirsSucceeded = generatedFileDirectory.mkdirs();
        if(!mkdirsSucceeded && !generatedFileDirectory.exists()) {
            throw new MojoExecutionException("Could not create generated directory " + generatedFileDirectory.getAbsolutePath());
        }
        // The output file is overwritten, and try-with-resources closes the writer even when a
        // source fails.
        try (final Writer output = new OutputStreamWriter(new FileOutputStream(generatedFile), charset)) {
            for(File mdFile : doc.getSources()) {
                final String md = FileUtils.readAllText(mdFile, charset);
                // A null result is reported with the source's path instead of being passed to the
                // processor.
                if (md == null) {
                    throw new MojoExecutionException("Could not read " + mdFile.getAbsolutePath());
                }
                // Each source's HTML is appended in the order of getSources, with no separator
                // between them.
                output.write(pegDown.markdownToHtml(md));
            }
            // Any IOException aborts the whole goal.
        } catch (IOException e) {
            throw new MojoExecutionException("Failed to generated document " + generatedFile.getAbsolutePath(), e);
        }
    }

    /**
     * An explicit attach setting wins; otherwise a document is attached only when it has a
     * classifier, so attach false with a classifier still leaves it unattached.
     */
    private boolean isAttached(MDDoc doc) {
        if( doc.getAttach() != null ) {
            return doc.getAttach();
        }
        return doc.getClassifier() != null;
    }

    /**
     * A configured destination is used as is, and the classifier then affects only how the
     * artifact is attached.
     */
    private File getGeneratedFile(MDDoc doc) {
        if( doc.getDestination() != null ) {
            return doc.getDestination();
        }

        // With build directory target, final name app-1.0 and classifier manual, this yields
        // target/app-1.0-manual.html; without a classifier, target/app-1.0.html.
        File targetDir = new File(project.getBuild().getDirectory());
        String finalName = project.getBuild().getFinalName();
        String classifier = getClassifier(doc);
        if( classifier != null ) {
            finalName = finalName + "-" + classifier;
        }
        finalName = finalName + ".html";
        return new File(targetDir, finalName);
    }

    private String getClassifier(MDDoc doc) {
        return doc.getClassifier();
    }
}
