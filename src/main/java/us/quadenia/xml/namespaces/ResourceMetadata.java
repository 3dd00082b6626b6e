package us.quadenia.xml.namespaces;

/**
 * The metadata of a resource, folder, map or file.
 */
public class ResourceMetadata extends SimpleMetadata {
}
