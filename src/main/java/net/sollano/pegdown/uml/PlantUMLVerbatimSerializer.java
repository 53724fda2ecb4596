/*
 * Registers an instance under the "uml" key of a serializer map, then for each such block builds
 * PlantUML source from the block text, renders it to SVG in memory and prints that markup straight
 * into the HTML output.
 */
package net.sollano.pegdown.uml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.sourceforge.plantuml.FileFormat;
import net.sourceforge.plantuml.FileFormatOption;
import net.sourceforge.plantuml.SourceStringReader;

import org.pegdown.Printer;
import org.pegdown.ast.VerbatimNode;

/**
 * Draws a "uml" verbatim block with PlantUML and prints the diagram inline as SVG.
 */
public class PlantUMLVerbatimSerializer implements VerbatimSerializer {

    public static void addToMap(Map<String, VerbatimSerializer> serializers) {
        serializers.put("uml", new PlantUMLVerbatimSerializer());
    }

    @Override
    public void serialize(VerbatimNode node, Printer printer) {
        // The block text is wrapped in @startuml and @enduml, so the block holds only the diagram
        // body.
        final SourceStringReader reader = new SourceStringReader("@startuml\n" + node.getText() + "\n@enduml\n");
        final ByteArrayOutputStream svg = new ByteArrayOutputStream();
        try {
            reader.outputImage(svg, new FileFormatOption(FileFormat.SVG));
        } catch (IOException e) {
            // A drawing failure is rethrown unchecked with its cause kept.
            throw new IllegalStateException("Could not draw uml block", e);
        }
        printer.print(new String(svg.toByteArray(), StandardCharsets.UTF_8));
    }
}
