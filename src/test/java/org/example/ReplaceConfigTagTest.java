/*
 * Runs ReplaceConfigTag against a copy of the sample config.xml and reparses the file to check the
 * text of child elements inside named sections. The TemporaryFolder rule and the @Before method
 * give each test its own copy, so no test's edits reach another test or the resource file. Each
 * assertion goes through childText, which parses the file again from disk.
 */
package org.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReplaceConfigTagTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DocumentBuilder documentBuilder;
    private String xmlFilePath;

    @Before
    public void copySampleConfig() throws Exception {
        documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        File xmlFile = new File(folder.getRoot(), "config.xml");
        // The target is in a folder made new for this test, so it does not exist yet and the copy
        // does not fail on an existing file.
        Files.copy(Paths.get("src/test/resources/config.xml"), xmlFile.toPath());
        xmlFilePath = xmlFile.getPath();
    }

    private String childText(String xmlTag, String xmlChildNode) throws Exception {
        Document document = documentBuilder.parse(xmlFilePath);
        // Only the first matching section is read, and both tags must exist or the lookup throws a
        // NullPointerException.
        Element parent = (Element) document.getElementsByTagName(xmlTag).item(0);
        return parent.getElementsByTagName(xmlChildNode).item(0).getTextContent();
    }

    @Test
    public void mainSetsEachValueInItsSectionAndAppendsEnv() throws Exception {
        ReplaceConfigTag.main(new String[] {"host1:9092", "http://registry:8081", "http://datamanager:8080",
                xmlFilePath, "src/main/resources/format.xsl"});

        assertEquals("host1:9092", childText("reader", "kafka.bootstrap.servers"));
        assertEquals("http://registry:8081", childText("reader", "schema.registry.url"));
        assertEquals("http://datamanager:8080", childText("datamanager", "datamanager.url"));
        assertEquals("host1:9092", childText("datamanager", "kafka.bootstrap.servers"));
        // No argument passes "dev", so main supplies this env value to both sections itself.
        assertEquals("dev", childText("reader", "env"));
        assertEquals("dev", childText("datamanager", "env"));
    }

    @Test
    public void updateXmlChangesOnlyTheNamedSection() throws Exception {
        ReplaceConfigTag.updateXml(documentBuilder, xmlFilePath, "datamanager", "kafka.bootstrap.servers", "host2:9092");

        assertEquals("host2:9092", childText("datamanager", "kafka.bootstrap.servers"));
        // The reader section keeps the sample file's "localhost:9092", which shows the update
        // stayed in the datamanager section.
        assertEquals("localhost:9092", childText("reader", "kafka.bootstrap.servers"));
    }

    @Test
    public void updateXmlLeavesFileAsItWasWhenSectionIsMissing() throws Exception {
        byte[] before = Files.readAllBytes(Paths.get(xmlFilePath));

        ReplaceConfigTag.updateXml(documentBuilder, xmlFilePath, "writer", "kafka.bootstrap.servers", "host2:9092");

        // Comparing raw bytes fails the test even if the file was only rewritten or reformatted.
        assertArrayEquals(before, Files.readAllBytes(Paths.get(xmlFilePath)));
    }
}
