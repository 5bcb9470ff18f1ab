/*
 * Rewrites an XML config file in place from command-line arguments. It sets the text of named
 * child elements under the first "reader" and "datamanager" elements, then appends an "env"
 * element to each and writes the result through an XSL stylesheet. Every step re-parses the file
 * from disk and writes it back, so each call in main sees the previous call's output. One
 * DocumentBuilder is shared by all steps.
 */
package org.example;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ReplaceConfigTag {

    public static void main(String[] args) throws ParserConfigurationException, IOException, SAXException, TransformerException {

        // Expects five positional arguments; with fewer, an ArrayIndexOutOfBoundsException is
        // thrown before any file is read or written.
        String KAFKA_BOOTSTRAP_SERVERS = args[0];
        String SCHEMA_REGISTRY_URL = args[1];
        String DATAMANAGER_URL = args[2];
        String xmlFilePath = args[3];
        String xslFilePath = args[4];

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities while parsing the config file
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();

        updateXml(documentBuilder, xmlFilePath, "reader", "kafka.bootstrap.servers", KAFKA_BOOTSTRAP_SERVERS);
        updateXml(documentBuilder, xmlFilePath, "reader", "schema.registry.url", SCHEMA_REGISTRY_URL);
        updateXml(documentBuilder, xmlFilePath, "datamanager", "datamanager.url", DATAMANAGER_URL);
        // The same bootstrap servers value is written under both parents.
        updateXml(documentBuilder, xmlFilePath, "datamanager", "kafka.bootstrap.servers", KAFKA_BOOTSTRAP_SERVERS);

        // Runs after all text updates; a new env element is appended on each run without checking
        // for an existing one.
        createElementInChild(documentBuilder, "reader", xmlFilePath, xslFilePath, "env", "dev");
        createElementInChild(documentBuilder, "datamanager", xmlFilePath, xslFilePath, "env", "dev");

        System.out.println("Done");
    }

    public static void updateXml(DocumentBuilder documentBuilder, String xmlFilePath,
                                 String xmlTag, String xmlChildNode, String xmlContent)
            throws IOException, SAXException, TransformerException {

        try {
            Document document = documentBuilder.parse(xmlFilePath);

            // Only the first element with this tag is used; if none exists, item(0) returns null,
            // getChildNodes throws NullPointerException, and the catch below skips writing the
            // file.
            Node parentNode = document.getElementsByTagName(xmlTag).item(0);

            NodeList nodes = parentNode.getChildNodes();

            // Only direct children are checked, not deeper descendants; every matching child,
            // duplicates included, receives the new text.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node element = nodes.item(i);
                updateContentInXml(element, xmlChildNode, xmlContent);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A transformer built without a stylesheet copies the DOM unchanged when serializing
            // it.
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource domSource = new DOMSource(document);

            StreamResult streamResult = new StreamResult(new File(xmlFilePath));
            transformer.transform(domSource, streamResult);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void updateContentInXml(Node element, String xmlTagName, String xmlContent) {
        // Matching on node name means text and comment nodes never match; setTextContent replaces
        // all of the element's existing children with a single text node.
        if (xmlTagName.equals(element.getNodeName())) {
            element.setTextContent(xmlContent);
        }
    }

    public static void createElementInChild(DocumentBuilder documentBuilder, String parentTag,
                                            String xmlFilePath, String xslFilePath,
                                            String xmlTagName, String xmlContent)
            throws IOException, SAXException, TransformerException {

        Document document = documentBuilder.parse(xmlFilePath);
        // Here a missing parent tag is not caught, so the NullPointerException propagates out of
        // main.
        Node parentNode = document.getElementsByTagName(parentTag).item(0);
        Element env = document.createElement(xmlTagName);
        env.appendChild(document.createTextNode(xmlContent));
        parentNode.appendChild(env);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();

        // The file written is the stylesheet's output, not the raw DOM.
        Transformer transformer = transformerFactory.newTransformer(new StreamSource(xslFilePath));
        DOMSource domSource = new DOMSource(document);

        StreamResult streamResult = new StreamResult(new File(xmlFilePath));
        transformer.transform(domSource, streamResult);

    }
}
