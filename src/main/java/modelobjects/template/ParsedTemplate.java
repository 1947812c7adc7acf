package modelobjects.template;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A template read from a class path resource and parsed once, ready to be run by any number
 * of TemplateProcessors.
 */
public class ParsedTemplate {

    /**
     * Loads the UTF-8 resource through this class's class loader and parses it with the default
     * tag parsers.
     *
     * @param classpathResourcePath resource path, for example "a/b/C.template"
     * @throws IOException if the resource is missing or cannot be read
     */
    public ParsedTemplate(String classpathResourcePath) throws IOException {
        try (InputStream in = ParsedTemplate.class.getClassLoader().getResourceAsStream(classpathResourcePath)) {
            if (in == null)
                throw new FileNotFoundException("template resource not found: "+classpathResourcePath);
            this.templateSource = new String(in.readAllBytes(),StandardCharsets.UTF_8).toCharArray();
        }
        this.templateFragments = TemplateParser.defaultParseTemplateSource(this.templateSource);
        this.templateSourceFileName = classpathResourcePath;
    }

    char[] getTemplateSource() {
        return this.templateSource;
    }

    TemplateFragment[] getTemplateFragments() {
        return this.templateFragments;
    }

    /**
     * @return the resource path, used as the label in error messages
     */
    String getTemplateSourceFileName() {
        return this.templateSourceFileName;
    }

    private char[] templateSource;
    private TemplateFragment[] templateFragments;
    private String templateSourceFileName;
}
